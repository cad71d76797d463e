/*
 * Feeds a spinner from a list of DataEntity items and shows each item's data text. Callers fill
 * the list returned by getDataSet, then look entries up by id or by text to find the position to
 * select.
 */
package com.dorvivia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvivia.model.DataEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉框（省、市、年、月、日、性别）的适配器，每项显示DataEntity的data
 */
public class AdapterStyleSeventeen extends BaseAdapter {

	private List<DataEntity> mData = new ArrayList<DataEntity>();
	private LayoutInflater mInflater;

	public AdapterStyleSeventeen(Context c) {
		mInflater = LayoutInflater.from(c);
	}

	/**
	 * Returns the adapter's own list, not a copy, so items added here appear once
	 * notifyDataSetChanged is called.
	 */
	public List<DataEntity> getDataSet() {
		return mData;
	}

	/** 按id查找所在位置，没有返回-1 */
	public int getPosition(Integer id) {
		// Linear scan where the first match wins, so with ids 3, 7, 7 a lookup of 7 gives 1.
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/** 按显示的文字查找所在位置，没有返回-1 */
	public int getPosition(String data) {
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).getData().equals(data)) {
				return i;
			}
		}
		return -1;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift whenever the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return getTextView(android.R.layout.simple_spinner_item, position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getTextView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
	}

	private View getTextView(int layout, int position, View convertView, ViewGroup parent) {
		// A recycled view is reused and only its text is reset; the cast holds because both
		// framework spinner layouts are a single TextView.
		TextView view = (TextView) (convertView == null ? mInflater.inflate(layout, parent, false) : convertView);
		view.setText(mData.get(position).getData());
		return view;
	}
}
