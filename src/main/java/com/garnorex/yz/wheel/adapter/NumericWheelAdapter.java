package com.garnorex.yz.wheel.adapter;

import android.content.Context;

/**
 * Wheel adapter of the whole numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context, numbers(minValue, maxValue));
	}

	private static String[] numbers(int minValue, int maxValue) {
		// Size is maxValue - minValue + 1, so 1 to 12 gives 12 entries. A maxValue below minValue
		// - 1 gives a negative size, which throws.
		String[] numbers = new String[maxValue - minValue + 1];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = String.valueOf(minValue + i);
		}
		return numbers;
	}
}
