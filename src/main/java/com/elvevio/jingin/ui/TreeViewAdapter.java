package com.elvevio.jingin.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TreeViewAdapter extends BaseAdapter {

	private ArrayList<Element> roots;
	private ArrayList<Element> elementsData;
	private ArrayList<Element> elements = new ArrayList<Element>();
	private LayoutInflater inflater;

	public TreeViewAdapter(ArrayList<Element> roots, ArrayList<Element> elementsData,
			LayoutInflater inflater) {
		this.roots = roots;
		this.elementsData = elementsData;
		this.inflater = inflater;
		refresh();
	}

	private void refresh() {
		elements.clear();
		for (Element root : roots) {
			addVisible(root);
		}
	}

	private void addVisible(Element element) {
		elements.add(element);
		if (element.isExpanded()) {
			for (Element child : elementsData) {
				if (child.getParendId() == element.getId()) {
					addVisible(child);
				}
			}
		}
	}

	private boolean hasChild(Element element) {
		if (!element.isHasChildren()) {
			return false;
		}
		for (Element child : elementsData) {
			if (child.getParendId() == element.getId()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Element element = elements.get(position);
		float density = parent.getResources().getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(parent.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding((int) (density * (10 + 20 * element.getLevel())), 0, 0, 0);
		TextView indicator = new TextView(parent.getContext());
		indicator.setWidth((int) (density * 32));
		indicator.setTextSize(20);
		indicator.setGravity(Gravity.CENTER);
		row.addView(indicator, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		if (hasChild(element)) {
			indicator.setText(element.isExpanded() ? "-" : "+");
			indicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					element.setExpanded(!element.isExpanded());
					refresh();
					notifyDataSetChanged();
				}
			});
		}
		TextView text = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, row, false);
		text.setText(element.getContentText());
		row.addView(text);
		return row;
	}
}
