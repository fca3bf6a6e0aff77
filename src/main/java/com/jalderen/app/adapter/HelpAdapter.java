/*
 * Turns a list of Help entries into list rows, each showing a title and body text on an
 * alternating background. Rows are inflated from the layout id passed to the constructor. Each
 * row's two text views are kept in a holder set as the row's tag, so a recycled row skips the view
 * lookups. Either refresh method redraws the list; one of them first swaps in a new list.
 */
package com.jalderen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.entity.Help;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Help> listItems;
	
	/**
	 * 颜色集合
	 */
	private int[] colors = new int[]{0x30FF0000, 0x300000FF};

	public HelpAdapter(Context context, List<Help> data, int resource) {
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		if (data != null) {
			this.listItems = data;
		} else {
			this.listItems = new ArrayList<Help>();
		}
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();

			listItemView.helpTitle = (TextView) convertView
					.findViewById(R.id.tv_help_title);
			listItemView.helpContent = (TextView) convertView
					.findViewById(R.id.tv_help_content);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Help helpInfo = listItems.get(position);
		listItemView.helpTitle.setText(helpInfo.getHelpTitle());
		listItemView.helpContent.setText(helpInfo.getHelpContent());
		// colors is read only for its length, 2, so odd positions take the tinted shade and even
		// ones white. Both branches set a colour because a recycled row keeps its old background.
		if(position % colors.length == 1) {
			convertView.setBackgroundColor(0xE1F3F5F9);
		}else {
			convertView.setBackgroundColor(0xE1FFFFFF);
		}

		return convertView;
	}

	public void refresh(List<Help> helpInfos) {
		// Unlike the constructor, this does not replace a null list with an empty one.
		listItems = helpInfos;
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	static class ListItemView {
		private TextView helpTitle;
		private TextView helpContent;
	}
}
