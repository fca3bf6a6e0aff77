/*
 * Shows stocks for AddStockActivity in one of two modes chosen by type_from: 1 lists the chosen
 * stocks with a remove control, and 2 lists candidates with an add control and a status tag.
 * Selection state lives in AddStockActivity's static chosedStocks list, which getView reads to
 * mark chosen candidates and which the add handler extends before calling initChosedStocks. The
 * click handlers cast the context to AddStockActivity, so the adapter must be created with that
 * activity. Adding refuses stocks whose transStatus is 2, 4 or 5, a full list of 10 and a code
 * already chosen.
 */
package com.jalderen.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.common.UIHelper;
import com.jalderen.app.entity.Stock;
import com.jalderen.app.ui.AddStockActivity;

import java.util.ArrayList;
import java.util.List;

public class StocksAdapter extends BaseAdapter {

  @SuppressWarnings("unused")
  private int[] bgColor = {};
  /**
   * With a value other than 1 or 2, getView leaves the add, remove and chosen controls as the
   * layout inflated them.
   */
  private int type_from = 0;
  private int itemViewResource;
  private Context context;
  private LayoutInflater listContainer;

  public StocksAdapter(Context context, List<Stock> dataList, int type_from) {
    this.context = context;
    this.listContainer = LayoutInflater.from(context);
    
    if (dataList == null) {
      listItems = new ArrayList<Stock>();
      this.size = 0;
    } else {
      listItems = dataList;
    }
    this.type_from = type_from;
    // flag is static, so constructing any StocksAdapter resets it for every instance.
    StocksAdapter.flag = false;
    // The icon font is loaded from assets on each construction and applied to the three glyph
    // TextViews in every getView.
    iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont/icomoon.ttf");
  }

  @Override
  public int getCount() {
    return listItems.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  static class ListItemView { // 自定义控件集合
    View operate;
    TextView chosedTag;
    TextView tag;
    TextView code;
    TextView name;
    TextView remove;
    TextView add;
  }

  public void refresh() {
    notifyDataSetChanged();
  }
  
  public void refresh(List<Stock> newList){
    // The remove handler in mode 1 also publishes this adapter's list as
    // AddStockActivity.chosedStocks.
    listItems = newList;
    notifyDataSetChanged();
  }

  private static boolean flag = false;
  private List<Stock> listItems;
  Typeface iconfont = null;
  private int size = -99;

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ListItemView listItemView = null;

    if (convertView == null) {
      // The layout is fixed to add_stocks_item rather than passed to the constructor.
      convertView = listContainer.inflate(R.layout.add_stocks_item, null);

      listItemView = new ListItemView();
      listItemView.chosedTag = (TextView) convertView.findViewById(R.id.add_item_ok);
      listItemView.operate = convertView.findViewById(R.id.add_item_operate);
      listItemView.tag = (TextView) convertView.findViewById(R.id.add_item_tag);
      listItemView.code = (TextView) convertView.findViewById(R.id.add_item_code);
      listItemView.name = (TextView) convertView.findViewById(R.id.add_item_name);

      listItemView.add = (TextView) convertView.findViewById(R.id.add_tv_add);
      listItemView.remove = (TextView) convertView.findViewById(R.id.add_tv_minus);

      // 设置控件集到convertView
      convertView.setTag(listItemView);
    } else {
      listItemView = (ListItemView) convertView.getTag();
    }

    listItemView.remove.setTypeface(iconfont);
    listItemView.add.setTypeface(iconfont);
    listItemView.chosedTag.setTypeface(iconfont);

    final Stock stock = listItems.get(position);
    int transStatus = stock.getTransStatus();

    if (type_from == 1) { // 已选列表：显示移除按钮
      listItemView.chosedTag.setVisibility(View.VISIBLE);
      listItemView.remove.setVisibility(View.VISIBLE);
      listItemView.add.setVisibility(View.GONE);
    } else if (type_from == 2) { // 候选列表：显示添加按钮
      listItemView.chosedTag.setVisibility(View.GONE);
      listItemView.remove.setVisibility(View.GONE);
      listItemView.add.setVisibility(View.VISIBLE);
      listItemView.tag.setVisibility(View.VISIBLE);
      // A recycled row may still carry a limit-up background; the other tags use the stop style.
      listItemView.tag.setBackground(context.getResources().getDrawable(R.drawable.bg_tag_stop_style));
      // Status 2 shows the up-style tag, 4 the stop-style tag, and 5 only changes the text,
      // keeping the stop background set just above; any other status hides the tag.
      boolean isUp = transStatus == 2 ? true : false; // 表示涨停
      boolean isStop = transStatus == 4 ? true : false; // 表示停盘
      boolean isDel = transStatus == 5 ? true : false; // 表示退市
      if (isUp || isStop || isDel) {// 此情况不可购买
        listItemView.tag.setVisibility(View.VISIBLE);
        if (isUp) {// 涨停
          listItemView.tag.setText("涨停");
          listItemView.tag.setBackground(context.getResources().getDrawable(
              R.drawable.bg_tag_up_style));
        }
        if (isStop) {// 停牌
          listItemView.tag.setText("停盘");
          listItemView.tag.setBackground(context.getResources().getDrawable(
              R.drawable.bg_tag_stop_style));
        }
        if (isDel) {// 退市
          listItemView.tag.setText("退市");
        }
      } else {
        listItemView.tag.setVisibility(View.GONE);
      }

      // A candidate whose code matches any chosen stock gets its add button made INVISIBLE, so it
      // keeps its space, and its tag text replaced by the chosen label, overriding any status
      // text.
      List<Stock> tmpList = AddStockActivity.chosedStocks;
      if (tmpList != null) {
        int tmpNum = tmpList.size();
        if (tmpNum > 0) {
          for (Stock s : tmpList) {
            if (s.getCode().equals(stock.getCode())) {
              listItemView.add.setVisibility(View.INVISIBLE);
              listItemView.tag.setVisibility(View.VISIBLE);
              listItemView.tag.setText("已 选");
            }
          }
        }
      }
    }

    listItemView.name.setText("" + stock.getName());
    listItemView.code.setText("" + stock.getCode());
    // The position is stored in the button's tag and read back in onClick, instead of relying on
    // the captured position.
    listItemView.add.setTag(position);

    listItemView.add.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        boolean isHave = false;
        AddStockActivity activity = (AddStockActivity) context;
        int position = Integer.parseInt(v.getTag().toString());
        Stock chosedStock = listItems.get(position);
        int tmpNum = 0;
        // If the static list is null, tmpNum stays 0 and no duplicate can be found.
        List<Stock> tmpList = AddStockActivity.chosedStocks;
        if (tmpList != null) {
          tmpNum = tmpList.size();
          if (tmpNum > 0) {
            for (Stock s : tmpList) {
              if (s.getCode().equals(chosedStock.getCode())) {
                isHave = true;
              }
            }
          }
        }

        // Checks run in a fixed order: status first, then a count of exactly 10, then a duplicate
        // code; a suspended stock already chosen therefore gets the status message.
        int stockType = chosedStock.getTransStatus();
        String tmpName = chosedStock.getName();
        boolean isUp = stockType == 2 ? true : false; // 表示涨停
        boolean isStop = stockType == 4 ? true : false; // 表示停盘
        boolean isDel = stockType == 5 ? true : false; // 表示退市
        if (isUp) {
          UIHelper.ToastMessage(context, "股票 " + tmpName + " 涨停，不能调入！");
        } else {
          if (isStop) {
            UIHelper.ToastMessage(context, "股票 " + tmpName + " 已停牌 ，不能买调入！");
          } else {
            if (isDel) {
              UIHelper.ToastMessage(context, "股票 " + tmpName + " 已退市 ，不能买调入！");
            } else {
              if (tmpNum == 10) {
                UIHelper.ToastMessage(context, R.string.add_stock_num_over);
              } else if (isHave) {
                UIHelper.ToastMessage(context, R.string.add_stock_code_contain);
              } else {
                if ((tmpNum < 10) && (!isHave) && (!isUp) && (!isStop) && (!isDel)) {
                  // The stock goes into the static list first, then the activity is told to show
                  // it.
                  AddStockActivity.chosedStocks.add(listItems.get(position));
                  activity.initChosedStocks(listItems.get(position));
                }
              }
            }
          }
        }

      }

    });

    // Only mode 1 reacts: it removes the row at the bound position from this list, removes that
    // same Stock from the activity's choseStocks, then makes this list the static chosen list and
    // redraws, which rebinds positions.
    listItemView.operate.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (type_from == 1) {
          AddStockActivity activity = (AddStockActivity) context;
          activity.choseStocks.remove(listItems.remove(position));
          AddStockActivity.chosedStocks = listItems;
          refresh();
        }

      }
    });

    return convertView;
  }

}
