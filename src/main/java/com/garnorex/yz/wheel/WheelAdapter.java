/*
 * Declares a wheel's data source: item count, indexed text and maximum length.
 */
package com.garnorex.yz.wheel;

public interface WheelAdapter {
    public int getItemsCount();

    public String getItem(int index);

    public int getMaximumLength();
}
