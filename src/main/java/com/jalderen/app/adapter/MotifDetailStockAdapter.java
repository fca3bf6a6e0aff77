/*
 * Binds a list of Stock rows for a motif detail screen. Each row shows code, name, rise percentage
 * and weight, plus a two-part bar whose split follows the weight. A Stock whose code is null is
 * drawn as a cash row, with no rise and no links. Outside operate mode, tapping a stock's name or
 * code builds a quote page address from its security type and opens StockDetailActivity through
 * the owning MotifDetailActivity. The static flag and isOperate are shared by every instance, and
 * getView reads isOperate on each bind, so a change only shows once the rows are rebound.
 */
package com.jalderen.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.entity.Stock;
import com.jalderen.app.ui.MotifDetailActivity;
import com.jalderen.app.ui.StockDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MotifDetailStockAdapter extends BaseAdapter {

	private Context context;
	private List<Stock> listItems;
	/**
	 * Each bind stores false for the row's position, so entries exist only for positions that have
	 * been drawn.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	private LayoutInflater listContainer;
	private int itemViewResource;// 列表布局文件
	/**
	 * Used to start StockDetailActivity from row clicks; context is used for resources and
	 * broadcasts.
	 */
	private MotifDetailActivity motifContext;
	/**
	 * Static, so shared by all instances; each constructor call resets it to false.
	 */
	public static boolean flag;
	/**
	 * Static and read in getView: while it is true, stock rows get no name, code or row click
	 * handlers.
	 */
	public static boolean isOperate;
	public int mRightWidth = 300;
	/**
	 * Loop condition for PlusThread and MiusThread; clearing it ends their loops after the current
	 * 200 ms sleep.
	 */
	public boolean isOnLongClick;
	public int rest = 0;
	public int remain = 0;
	public int total = 0;
	boolean isClick = true;
	boolean isStop = false;

	static class ListItemView { // 自定义控件集合

		LinearLayout main;
		LinearLayout mainBgl;
		LinearLayout mainBgr;
		TextView tvCode;
		TextView tvName;
		TextView tvPoint;
		TextView tvStatus;

	}

	/**
	 * 实例化Adapter
	 * 
	 * @param activity
	 * @param context
	 * @param data
	 * @param resource
	 */
	public MotifDetailStockAdapter(MotifDetailActivity activity, Context context, List<Stock> data, int resource) {
		this.motifContext = activity;
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		// A null list becomes an empty one, so getCount returns 0. A non-null list is kept by
		// reference, so outside changes to it show after notifyDataSetChanged.
		if (data == null)
			this.listItems = new ArrayList<Stock>();
		else
			this.listItems = data;
		flag = false;
	}

	public int getCount() {

		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int id) {
		return 0;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public List<Stock> getListItems() {
		return listItems;
	}

	public void setListItems(List<Stock> listItems) {
		// Replaces the list without notifying; call notifyDataSetChanged or use refresh(List) so
		// the rows redraw.
		this.listItems = listItems;
	}

	public Map<Integer, Boolean> getIsCheckMap() {
		return isCheckMap;
	}

	public void setIsCheckMap(Map<Integer, Boolean> isCheckMap) {
		this.isCheckMap = isCheckMap;
	}

	public static boolean isFlag() {
		return flag;
	}

	public static void setFlag(boolean flag) {
		MotifDetailStockAdapter.flag = flag;
	}

	public static boolean isOperate() {
		return isOperate;
	}

	public static void setOperate(boolean isOperate) {
		MotifDetailStockAdapter.isOperate = isOperate;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		final ListItemView listItemView;

		// Child views are looked up once per new view and cached in a ListItemView tag. Recycled
		// views reuse that tag, so every field set below must be set on each path or it carries
		// over from the previous row.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();

			// 获取控件对象
			listItemView.main = (LinearLayout) convertView.findViewById(R.id.ll_stock_main);
			listItemView.mainBgl = (LinearLayout) convertView.findViewById(R.id.ll_bgl);
			listItemView.mainBgr = (LinearLayout) convertView.findViewById(R.id.ll_bgr);
			listItemView.tvCode = (TextView) convertView.findViewById(R.id.tv_stock_code);
			listItemView.tvName = (TextView) convertView.findViewById(R.id.tv_stock_name);
			listItemView.tvStatus = (TextView) convertView.findViewById(R.id.tv_stock_status);
			listItemView.tvPoint = (TextView) convertView.findViewById(R.id.tv_stock_point);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final Stock stock = listItems.get(position);

		final String tmpUrl = "http://finance.sina.com.cn/realstock/company/";
		final String tmpUrl2 = "http://stock.finance.sina.com.cn/hkstock/quotes/";

		int itemBackgroundColor = 0;
		// Rows alternate colours: even positions use add_stock_item2 and odd positions use
		// add_stock_item1. The cash branch overrides this.
		if (position % 2 == 0) {
			itemBackgroundColor = context.getResources().getColor(R.color.add_stock_item2);
		} else {
			itemBackgroundColor = context.getResources().getColor(R.color.add_stock_item1);
		}
		convertView.setBackgroundColor(itemBackgroundColor);

		boolean isCash = false;
		isCheckMap.put(position, false);
		// A null code marks the cash row; every other row is a stock.
		if (stock.getCode() != null) {

			listItemView.tvCode.setText(stock.getCode().toString());
			listItemView.tvName.setText(stock.getName().toString());

			String rises = "";
			double riseNum = stock.getRises();
			// Only positive values need an explicit plus, because a negative number already
			// carries its minus sign. For example, 1.5 shows "+1.5%" and -2.0 shows "-2.0%".
			if (riseNum < 0) {
				rises = stock.getRises() + "%";
			} else if (riseNum > 0) {
				rises = "+" + stock.getRises() + "%";
			} else {
				rises = stock.getRises() + "%";
			}
			listItemView.tvStatus.setText(rises);
			// The weight is cast to int before formatting, so 12.7 shows as 12%.
			listItemView.tvPoint.setText(StringUtils.toString((int) stock.getWeight()) + "%");

			// The two bars share the row by layout weight: the left bar gets the stock's weight
			// and the right bar gets 100 minus it, so a weight of 30 fills 30 of 100 parts. These
			// params are set on every bind because recycled views keep their last ones.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT, stock.getWeight());
			listItemView.mainBgl.setLayoutParams(lp);

			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT, 100 - stock.getWeight());
			listItemView.mainBgr.setLayoutParams(lp2);

			// The status background picks one of three colours by the sign of the rise.
			if (stock.getRises() > 0) {
				listItemView.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.detail_stock_us_bg));
			} else if (stock.getRises() == 0) {
				listItemView.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.detail_stock_st_bg));
			} else {
				listItemView.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.detail_stock_ds_bg));
			}

		} else {
			// Marks the row so the click setup below gives it only the row click.
			isCash = true;
			convertView.setBackgroundColor(context.getResources().getColor(R.color.detail_stock_all_bg));
			listItemView.tvCode.setText("");
			listItemView.tvName.setText(stock.getName().toString());
			listItemView.tvStatus.setText("-");
			listItemView.tvPoint.setText(StringUtils.toString((int) stock.getWeight()) + "%");
			// A recycled stock row leaves its status colour and bar weights, which the cash row does not have.
			listItemView.tvStatus.setBackgroundResource(0);
			listItemView.mainBgl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			listItemView.mainBgr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT));
		}

		// Click handlers are attached only outside operate mode, and the name and code links only
		// for stock rows; the links a recycled view still carries are dropped first.
		listItemView.tvName.setOnClickListener(null);
		listItemView.tvCode.setOnClickListener(null);
		// Stock rows outside operate mode get name, code and row clicks. Cash rows get the row
		// click in both modes.
		if (!isOperate && !isCash) {
			listItemView.tvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is read at click time, not at bind time, so the address uses
					// whatever Stock sits at this position when the row is tapped.
					Stock item = listItems.get(position);
					String code = item.getCode();
					String name = item.getName();
					String type = item.getSecurityType();
					String urls;

					// Type "1" adds the "sh" prefix and type "2" adds the "sz" prefix to the first
					// base address. Any other type uses the second base address with the bare
					// code.
					if (type.equals("1")) {
						// 1上海
						urls = tmpUrl + "sh" + code + "/nc.shtml";
					} else if (type.equals("2")) {
						// 2深圳
						urls = tmpUrl + "sz" + code + "/nc.shtml";
					} else {
						// 港股
						urls = tmpUrl2 + code + ".html";
					}

					// Passes the built address and the stock name as the extras "url" and "name".
					Intent intent = new Intent(motifContext, StockDetailActivity.class);
					intent.putExtra("url", urls);
					intent.putExtra("name", name);
					motifContext.startActivity(intent);
				}
			});

			// Builds the address and launches the same way as the name link, so a tap on either
			// view opens the same page.
			listItemView.tvCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Stock item = listItems.get(position);
					String code = item.getCode();
					String name = item.getName();
					String type = item.getSecurityType();
					String urls;

					if (type.equals("1")) {
						// 1上海
						urls = tmpUrl + "sh" + code + "/nc.shtml";
					} else if (type.equals("2")) {
						// 2深圳
						urls = tmpUrl + "sz" + code + "/nc.shtml";
					} else {
						// 港股
						urls = tmpUrl2 + code + ".html";
					}

					Intent intent = new Intent(motifContext, StockDetailActivity.class);
					intent.putExtra("url", urls);
					intent.putExtra("name", name);
					motifContext.startActivity(intent);
				}
			});

			// Row taps go to openSet with the position that was bound.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					openSet(position);
				}
			});
		} else if (isCash) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					openSet(position);
				}
			});
		}

		return convertView;
	}

	private void openSet(int position) {
	}

	// 外界调用接口，根据传递的itemPosition，删除选中的该item
	public void removeItem(int itemPosition) {
		// Removes by index without notifying, so the caller must call notifyDataSetChanged or
		// refresh to redraw. An index outside the list throws IndexOutOfBoundsException.
		this.listItems.remove(itemPosition);
	}

	/**
	 * Sends the "updatePoint" action through the context, so any receiver registered for it hears
	 * of the change, and then rebinds the rows.
	 */
	private void refresh() {
		Intent intent = new Intent();
		intent.setAction("updatePoint");
		context.sendBroadcast(intent);
		notifyDataSetChanged();
	}

	public void refresh(List<Stock> mydataArray) {// 刷新
		// Swaps the backing list by reference and redraws.
		this.listItems = mydataArray;
		notifyDataSetChanged();
	}

	/**
	 * While isOnLongClick is true, sends message 1 to the handler every 200 ms. An interrupt only
	 * prints its trace and the loop goes on, so clearing the flag is the only way to stop it.
	 */
	class PlusThread extends Thread {
		ItemHandler handler;

		public PlusThread(ItemHandler h) {
			handler = h;
		}

		public void run() {
			while (isOnLongClick) {
				try {
					Thread.sleep(200);
					handler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			}
		}
	}

	/**
	 * Runs the same loop as PlusThread but sends message 2, so the handler can tell the two
	 * threads apart by message code.
	 */
	class MiusThread extends Thread {
		ItemHandler handler;

		public MiusThread(ItemHandler h) {
			handler = h;
		}

		public void run() {
			while (isOnLongClick) {
				try {
					Thread.sleep(200);
					handler.sendEmptyMessage(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			}
		}
	}

}
