/*
 * Binds the editable stock list of CreateMotifActivity, where each stock's weight and the static
 * cash value CreateMotifActivity.property are whole-number percentages. Each row shows name, code
 * and weight, with a bar sized by the weight. Tapping the weight or the operate view opens one
 * shared dialog with tens and units pickers. Confirming moves the difference between the old and
 * new weight into or out of cash, and refuses any change that would make cash negative. Delete
 * returns the row's weight to cash and removes the row. Every edit updates the activity's cash
 * label and point view, and weight edits also broadcast "updateNum".
 */
package com.jalderen.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.common.UIHelper;
import com.jalderen.app.entity.Stock;
import com.jalderen.app.ui.CreateMotifActivity;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class MotifStocksAdapter extends BaseAdapter {

	private Context context; // 运行上下文
	private ArrayList<Stock> listItems; // 项集合
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource;
	/**
	 * One dialog is shared by every row. Each open replaces its content view, so the pickers and
	 * buttons are looked up and wired again for the tapped row.
	 */
	private AlertDialog myDialog;
	private int[] bgColor = new int[] {};

	private int type_from = 0;
	/**
	 * Loaded once in the constructor from assets and applied to the operate and delete views on
	 * each bind.
	 */
	Typeface iconfont = null;

	static class ListItemView { // 自定义控件集合

		LinearLayout main;
		LinearLayout mainBgl;
		LinearLayout mainBgr;
		TextView num;
		TextView name;
		TextView operate;
		TextView code;
		TextView point;
		TextView delete;
	}

	/**
	 * Set to 0 while the adapter has been given no list (null), so it reports zero rows until
	 * refresh(list) gives it one.
	 */
	private int size = -99;

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param list
	 */
	public MotifStocksAdapter(Context context, ArrayList<Stock> list) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		if (list != null) {
			listItems = list;
		} else {
			listItems = new ArrayList<Stock>();
			size = 0;
		}
		iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont/icomoon.ttf");
		flag = false;
	}

	@Override
	public int getCount() {
		// A size of 0 forces an empty list; -99 means the list's real size is used.
		return (size == 0) ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ListItemView listItemView = null;

		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.create_stocks_item, null);

			listItemView = new ListItemView();

			listItemView.main = (LinearLayout) convertView.findViewById(R.id.create_content);
			listItemView.mainBgl = (LinearLayout) convertView.findViewById(R.id.c_bgl);
			listItemView.mainBgr = (LinearLayout) convertView.findViewById(R.id.c_bgr);
			listItemView.operate = (TextView) convertView.findViewById(R.id.create_item_operate);
			listItemView.num = (TextView) convertView.findViewById(R.id.create_item_num);
			listItemView.code = (TextView) convertView.findViewById(R.id.create_item_code);
			listItemView.name = (TextView) convertView.findViewById(R.id.create_item_name);
			listItemView.point = (TextView) convertView.findViewById(R.id.create_item_point);
			listItemView.delete = (TextView) convertView.findViewById(R.id.create_item_delete);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.operate.setTypeface(iconfont);
		listItemView.delete.setTypeface(iconfont);

		final Stock stock = listItems.get(position);

		int itemBackgroundColor = 0;
		if (position % 2 == 0) {
			itemBackgroundColor = context.getResources().getColor(R.color.add_stock_item2);
		} else {
			itemBackgroundColor = context.getResources().getColor(R.color.add_stock_item1);
		}
		convertView.setBackgroundColor(itemBackgroundColor);

		listItemView.name.setText("" + stock.getName());
		listItemView.code.setText("" + stock.getCode());
		listItemView.point.setText(StringUtils.toString((int) stock.getWeight()) + "%");// 当前权重

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT, stock.getWeight());
		listItemView.mainBgl.setLayoutParams(lp);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT, 100 - stock.getWeight());
		listItemView.mainBgr.setLayoutParams(lp2);

		// The context must be a CreateMotifActivity; any other context makes this cast throw
		// ClassCastException while rows are bound.
		final CreateMotifActivity motif = (CreateMotifActivity) context;

		listItemView.point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 微调权重
				if (myDialog == null) {
					myDialog = new AlertDialog.Builder(context).create();
					myDialog.show();
				} else {
					myDialog.show();
				}
				myDialog.getWindow().setContentView(R.layout.create_modify_pick);

				final NumberPicker npSw = (NumberPicker) myDialog.getWindow().findViewById(R.id.np_sw);
				final NumberPicker npGw = (NumberPicker) myDialog.getWindow().findViewById(R.id.np_gw);

				// The weight is truncated to int, and max is that weight plus the current cash,
				// which is the most this row can take. For example, weight 20 and cash 15 give max
				// 35, so the tens picker ranges from 0 to 3 and starts at 2, and the units picker
				// starts at 0.
				final int weight = (int) listItems.get(position).getWeight();// 初始权重

				final int max = weight + CreateMotifActivity.property;// 最大可调权重=初始权重+现金（当前）

				npSw.setMaxValue(max / 10);
				npSw.setMinValue(0);

				npGw.setMaxValue(9);
				npGw.setMinValue(0);

				npSw.setValue(weight / 10);// 默认选中值
				npGw.setValue(weight % 10);

				npSw.setFocusable(true);
				npSw.setFocusableInTouchMode(true);
				npGw.setFocusable(true);
				npGw.setFocusableInTouchMode(true);

				myDialog.getWindow().findViewById(R.id.modify_quit).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						myDialog.dismiss();
					}
				});

				myDialog.getWindow().findViewById(R.id.modify_enter).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 更新自定义投资组合
						int result = npSw.getValue() * 10 + npGw.getValue();

						int change = weight - result;

						if (CreateMotifActivity.property + change >= 0) {
							CreateMotifActivity.property += change;

							// The new weight is written into the shared list before refreshList,
							// so the rebind draws the new bar.
							listItems.get(position).setWeight(result);
							motif.tvCash.setText(CreateMotifActivity.property + "%");
							refreshList();
							motif.updatePointView();

							myDialog.dismiss();
						} else {
							UIHelper.ToastMessage(context, R.string.create_low_zero);
						}
					}
				});

				myDialog.getWindow().findViewById(R.id.modify_max).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (max == 100) {
							npSw.setValue(9);
							npGw.setValue(9);
						}
						// Moves the pickers to max; for example, max 37 sets tens to 3 and units
						// to 7.
						npSw.setValue(max / 10);
						npGw.setValue(max % 10);
					}
				});
			}
		});

		// Opens the same dialog with the same rules as the weight view's listener.
		listItemView.operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 微调权重
				if (myDialog == null) {
					myDialog = new AlertDialog.Builder(context).create();
					myDialog.show();
				} else {
					myDialog.show();
				}
				myDialog.getWindow().setContentView(R.layout.create_modify_pick);

				final NumberPicker npSw = (NumberPicker) myDialog.getWindow().findViewById(R.id.np_sw);
				final NumberPicker npGw = (NumberPicker) myDialog.getWindow().findViewById(R.id.np_gw);

				final int weight = (int) listItems.get(position).getWeight();// 初始权重

				final int max = weight + CreateMotifActivity.property;// 最大可调权重=初始权重+现金（当前）

				npSw.setMaxValue(max / 10);
				npSw.setMinValue(0);

				npGw.setMaxValue(9);
				npGw.setMinValue(0);

				npSw.setValue(weight / 10);// 默认选中值
				npGw.setValue(weight % 10);

				npSw.setFocusable(true);
				npSw.setFocusableInTouchMode(true);
				npGw.setFocusable(true);
				npGw.setFocusableInTouchMode(true);

				myDialog.getWindow().findViewById(R.id.modify_quit).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						myDialog.dismiss();
					}
				});

				myDialog.getWindow().findViewById(R.id.modify_enter).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 更新自定义投资组合
						int result = npSw.getValue() * 10 + npGw.getValue();

						int change = weight - result;

						if (CreateMotifActivity.property + change >= 0) {
							CreateMotifActivity.property += change;

							listItems.get(position).setWeight(result);
							motif.tvCash.setText(CreateMotifActivity.property + "%");
							refreshList();
							motif.updatePointView();

							myDialog.dismiss();
						} else {
							UIHelper.ToastMessage(context, R.string.create_low_zero);
						}
					}
				});

				myDialog.getWindow().findViewById(R.id.modify_max).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (max == 100) {
							npSw.setValue(9);
							npGw.setValue(9);
						}
						npSw.setValue(max / 10);
						npGw.setValue(max % 10);
					}
				});
			}
		});

		listItemView.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float cash = CreateMotifActivity.property;
				// Returns the removed row's weight to cash, so weight 25 with cash 10 leaves cash
				// at 35. The int cast drops any fraction of the weight.
				CreateMotifActivity.property = (int) (listItems.get(position).getWeight() + cash);
				listItems.remove(position);
				// Publishes the shortened list to the activity's static stockData, which then
				// refers to this same list.
				CreateMotifActivity.stockData = listItems;
				motif.tvCash.setText(CreateMotifActivity.property + "%");
				motif.updatePointView();
				refresh();

			}
		});

		return convertView;
	}

	/**
	 * Broadcasts "updateNum" through the context before redrawing. Weight edits use this method,
	 * while delete uses refresh().
	 */
	private void refreshList() {
		Intent intent = new Intent();
		intent.setAction("updateNum");
		context.sendBroadcast(intent);
		notifyDataSetChanged();
	}

	public void refresh() {// 刷新
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list; a null list reports zero rows, as in the constructor.
	 */
	public void refresh(ArrayList<Stock> list) { // 刷新
		listItems = list;
		size = (list == null) ? 0 : -99;
		notifyDataSetChanged();
	}

	/**
	 * Static, so it is shared by every instance and reset to false by each constructor.
	 */
	private static boolean flag;

}
