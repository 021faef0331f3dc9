package com.garnorex.yz.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter showing each element of an array as text. Each item's TextView is filled and then
 * styled by configureTextView, which subclasses override.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final Context context;
	private final T[] items;
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView; anything else gets a new one.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// String.valueOf shows a null element as "null".
		view.setText(String.valueOf(items[index]));
		configureTextView(view);
		return view;
	}

	/** The wheel draws nothing past its first and last items. */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Duplicates are kept, so an observer added twice hears each change twice. remove drops
		// one registration.
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/** Tells the wheels showing this adapter to redraw their items. */
	protected void notifyDataChangedEvent() {
		for (DataSetObserver observer : observers) {
			observer.onChanged();
		}
	}

	/**
	 * Runs on every item, new or reused. An override should set every property it changes, or
	 * reused rows keep old values.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF585858);
		view.setTextSize(18);
		view.setGravity(Gravity.CENTER);
		view.setLines(1);
	}
}
