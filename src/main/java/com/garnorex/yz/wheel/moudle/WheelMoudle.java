package com.garnorex.yz.wheel.moudle;

/**
 * One entry of a wheel column: its text, and whether it is the selected one.
 */
public class WheelMoudle {
	public String time;
	/**
	 * Nothing here keeps selection to a single entry.
	 */
	public boolean select;
}
