/*
 * Binds rows for Modified entries, each showing a security code and name, a rise figure on a
 * coloured badge and a proportion drawn as a split bar. The proportion string is parsed into an
 * integer percentage. That number both labels the row and weights two side-by-side layouts, so the
 * left part fills that share of the row. Rows whose security id is null or equals the marker "一"
 * skip the code and rise and show a dash instead. The item layout id comes from the constructor,
 * and views are cached in a tag-held holder for recycling.
 */
package com.jalderen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.entity.Modified;

import java.util.ArrayList;
import java.util.List;

public class ModifyInfoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Modified> listItems;

	public ModifyInfoAdapter(Context context, List<Modified> dataList,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		if (dataList == null) {
			this.listItems = new ArrayList<Modified>();
		} else {
			this.listItems = dataList;
		}

	}

	@Override
	public int getCount() {

		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {

		return listItems.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// 新建列表项布局
			convertView = listContainer.inflate(itemViewResource, null);
			// 将控件注入
			listItemView = new ListItemView();
			listItemView.main = (LinearLayout) convertView
					.findViewById(R.id.ll_stock_main);
			listItemView.mainBgl = (LinearLayout) convertView
					.findViewById(R.id.ll_bgl);
			listItemView.mainBgr = (LinearLayout) convertView
					.findViewById(R.id.ll_bgr);
			listItemView.tvCode = (TextView) convertView
					.findViewById(R.id.tv_stock_code);
			listItemView.tvName = (TextView) convertView
					.findViewById(R.id.tv_stock_name);
			listItemView.tvStatus = (TextView) convertView
					.findViewById(R.id.tv_stock_status);
			listItemView.tvPoint = (TextView) convertView
					.findViewById(R.id.tv_stock_point);

			convertView.setTag(listItemView);
		} else {
			// 如果convertView不为null，则直接获取
			listItemView = (ListItemView) convertView.getTag();
		}
		// 获取list条目
		Modified stock = listItems.get(position);
		int itemBackgroundColor;
		// Even positions take add_stock_item2 and odd ones add_stock_item1. The colour is set on
		// every bind because a recycled row keeps its old background.
		if (position % 2 == 0) {
			itemBackgroundColor = context.getResources().getColor(
					R.color.add_stock_item2);
		} else {
			itemBackgroundColor = context.getResources().getColor(
					R.color.add_stock_item1);
		}
		convertView.setBackgroundColor(itemBackgroundColor);

		// 获取权重
		int weight = 0;
		String weightStr = stock.getProductProportion();
		// An empty or non-integer proportion leaves weight at 0. So "12.5" or "abc" shows "0%" and
		// gives the whole bar to the right part; the parse error is only printed.
		if (!StringUtils.isEmpty(weightStr)) {
			try {
				weight = Integer.parseInt(weightStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		if (stock.getSecurityId() != null
				&& !"一".equals(stock.getSecurityId())) {
			// 有证券代码
			listItemView.tvCode.setText(stock.getSecurityId().toString());
			listItemView.tvName.setText(stock.getSecurityName().toString());

			// 获取涨幅
			String riseStr = stock.getRises();
			// rise stays 0 when the text is empty or not a number, which also selects the neutral
			// badge colour below.
			double rise = 0;
			if (!StringUtils.isEmpty(riseStr)) {
				try {
					rise = Double.parseDouble(riseStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			// The text is built from the raw string, not the parsed number. "1.5" gives "+1.5%"
			// and "-2" gives "-2%". Unparseable text keeps its form with "%" added and is treated
			// as zero; a missing rise shows "0%".
			if (rise < 0) {
				riseStr = stock.getRises() + "%";
			} else if (rise > 0) {
				riseStr = "+" + stock.getRises() + "%";
			} else {
				riseStr = (StringUtils.isEmpty(riseStr) ? "0" : riseStr) + "%";
			}

			listItemView.tvStatus.setText(riseStr);
			listItemView.tvPoint.setText(weight + "%");
			// The two weights add up to 100. For example, weight 30 gives the left layout 30 and
			// the right 70, so the left fills 30% of the free width.
			listItemView.mainBgl.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, weight));
			listItemView.mainBgr.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
					100 - weight));
			// Badge colour follows the parsed sign: above zero, exactly zero (including
			// unparseable text) and below zero each have their own colour.
			if (rise > 0) {
				listItemView.tvStatus.setBackgroundColor(context.getResources()
						.getColor(R.color.detail_stock_us_bg));
			} else if (rise == 0) {
				listItemView.tvStatus.setBackgroundColor(context.getResources()
						.getColor(R.color.detail_stock_st_bg));
			} else {
				listItemView.tvStatus.setBackgroundColor(context.getResources()
						.getColor(R.color.detail_stock_ds_bg));
			}
		} else {
			// 无证券代码
			listItemView.mainBgl.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, weight));
			listItemView.mainBgr.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
					100 - weight));
			// The code is blanked and the badge background removed because a recycled row may
			// still show a previous security's values.
			listItemView.tvCode.setText("");
			listItemView.tvName.setText(stock.getSecurityName().toString());
			listItemView.tvStatus.setText("一");
			listItemView.tvStatus.setBackgroundResource(0);
			listItemView.tvPoint.setText(weight + "%");
		}

		return convertView;
	}

	public void refresh(List<Modified> stocks) {
		// The new list replaces the old one as given; a null is not turned into an empty list as
		// the constructor does.
		listItems = stocks;
		notifyDataSetChanged();
	}

	static class ListItemView {
		LinearLayout main;
		LinearLayout mainBgl;
		LinearLayout mainBgr;
		TextView tvCode;
		TextView tvName;
		TextView tvStatus;
		TextView tvPoint;
	}
}
