/*
 * Renders Stock rows with rank, code, name, current price, price change, percent rise and an
 * integer weight, on alternating backgrounds. Price, change and rise are coloured red when the
 * rise is positive, black when it is zero and green when it is negative. Tapping the name or the
 * code builds a quote page address from the stock's security type and code, then starts
 * StockDetailActivity with that address and the name. The list is held by reference and can be
 * replaced through setListItems or refresh.
 */
package com.jalderen.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.entity.Stock;
import com.jalderen.app.ui.StockDetailActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShakeStockAdapter extends BaseAdapter {
  private Context context;
  private LayoutInflater listContainer;
  private int itemViewResource;
  /**
   * getView and both click handlers read this same list, so whatever the constructor, setListItems
   * or refresh stored is what rows and taps use.
   */
  private List<Stock> listItems;

  static class ListItemView {
    LinearLayout main;
    TextView tvCode;
    TextView tvName;
    TextView tvHead;
    TextView tvPoint;
    TextView tvprice;
    TextView tvchange;
    TextView tvgains;
  }

  public ShakeStockAdapter(Context context, List<Stock> data, int resource) {
    this.context = context;
    this.listContainer = LayoutInflater.from(context);
    this.itemViewResource = resource;
    // A null list becomes an empty one so that getCount works before any data arrives.
    if (data == null) {
      listItems = new ArrayList<Stock>();
    } else {
      listItems = data;
    }
  }

  @Override
  public int getCount() {
    return listItems.size();
  }

  @Override
  public Object getItem(int position) {
    // Unlike getItemId, which is always 0, this returns the Stock itself; a position outside the
    // list throws from List.get.
    return listItems.get(position);
  }

  @Override
  public long getItemId(int position) {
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

  /**
   * Only swaps the list; unlike refresh, it does not call notifyDataSetChanged, so the caller must
   * do that.
   */
  public void setListItems(List<Stock> listItems) {
    this.listItems = listItems;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    // 自定义视图
    ListItemView listItemView = null;

    // The seven widgets are found once per inflated view and kept in the tag; recycled views reuse
    // them, so every field below must be set again on each bind.
    if (convertView == null) {
      // 获取list_item布局文件的视图
      convertView = listContainer.inflate(this.itemViewResource, null);

      listItemView = new ListItemView();
      // 获取控件对象
      listItemView.main = (LinearLayout) convertView.findViewById(R.id.main);

      listItemView.tvHead = (TextView) convertView.findViewById(R.id.img_head);
      listItemView.tvCode = (TextView) convertView.findViewById(R.id.tv_stock_code);
      listItemView.tvName = (TextView) convertView.findViewById(R.id.tv_stock_name);
      listItemView.tvPoint = (TextView) convertView.findViewById(R.id.tv_stock_point);

      listItemView.tvprice = (TextView) convertView.findViewById(R.id.tv_stock_price);
      listItemView.tvchange = (TextView) convertView.findViewById(R.id.tv_stock_change);
      listItemView.tvgains = (TextView) convertView.findViewById(R.id.tv_stock_gains);

      // 设置控件集到convertView
      convertView.setTag(listItemView);
    } else {
      listItemView = (ListItemView) convertView.getTag();
    }

    Stock stock = listItems.get(position);

    int bgColor;
    // Even positions use add_stock_item2 and odd ones add_stock_item1; the colour is set on every
    // bind because a recycled row keeps its old background.
    if (position % 2 == 0) {
      bgColor = context.getResources().getColor(R.color.add_stock_item2);
    } else {
      bgColor = context.getResources().getColor(R.color.add_stock_item1);
    }
    convertView.setBackgroundColor(bgColor);

    // The code is shown wrapped in parentheses, for example "(ABC)".
    listItemView.tvCode.setText("(" + stock.getCode().toString() + ")");
    listItemView.tvName.setText(stock.getName().toString());

    listItemView.tvprice.setText(StringUtils.toString(stock.getNowPrice()));

    // Change is nowPrice minus yesterdayClose, rounded half-up to two decimals; for example 10.456
    // against a close of 10 gives 0.46.
    Double change = BigDecimal.valueOf(stock.getNowPrice() - stock.getYesterdayClose()).setScale(2,
        BigDecimal.ROUND_HALF_UP).doubleValue();
    listItemView.tvchange.setText(StringUtils.toString(change));
    listItemView.tvgains.setText(StringUtils.toString(stock.getRises()) + "%");

    // Every branch sets all three colours, so a recycled row never keeps the colour of the stock
    // it showed before.
    if (stock.getRises() > 0) {
      listItemView.tvgains.setTextColor(Color.rgb(255, 0, 0));
      listItemView.tvprice.setTextColor(Color.rgb(255, 0, 0));
      listItemView.tvchange.setTextColor(Color.rgb(255, 0, 0));
      // For a positive rise the text set above is replaced with a plus-signed value, for example
      // 1.5 becomes "+1.5%".
      listItemView.tvgains.setText(StringUtils.toString("+" + stock.getRises()) + "%");
      
    } else if (stock.getRises() == 0) {
      listItemView.tvprice.setTextColor(context.getResources().getColor(R.color.black));
      listItemView.tvchange.setTextColor(context.getResources().getColor(R.color.black));
      listItemView.tvgains.setTextColor(context.getResources().getColor(R.color.black));
    } else {
      listItemView.tvgains.setTextColor(Color.rgb(0, 128, 0));
      listItemView.tvprice.setTextColor(Color.rgb(0, 128, 0));
      listItemView.tvchange.setTextColor(Color.rgb(0, 128, 0));
    }

    // The cast truncates the weight, so 12.9 is shown as "12%".
    listItemView.tvPoint.setText(StringUtils.toString((int) stock.getWeight()) + "%");
    listItemView.tvHead.setText(StringUtils.toString(position + 1));

    // A new listener is attached on each bind and captures this position; it reads listItems when
    // clicked, so after a refresh it uses the stock now at that position.
    listItemView.tvName.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String tmpUrl = "http://finance.sina.com.cn/realstock/company/";// 已上市的A股
        String tmpUrl2 = "http://stock.finance.sina.com.cn/hkstock/quotes/";// 香港股市
        String urls = "";

        Stock stock = listItems.get(position);
        String name = stock.getName();
        String code = stock.getCode();
        String type = stock.getSecurityType();
        // Type "1" gives the first base plus "sh", the code and "/nc.shtml"; type "2" does the
        // same with "sz"; any other type gives the second base plus the code and ".html".
        if (type.equals("1")) {
          urls = tmpUrl + "sh" + code + "/nc.shtml";
        } else if (type.equals("2")) {
          urls = tmpUrl + "sz" + code + "/nc.shtml";
        } else {
          urls = tmpUrl2 + code + ".html";
        }
        // The detail screen receives the built address under "url" and the stock name under
        // "name".
        Intent intent = new Intent(context, StockDetailActivity.class);
        intent.putExtra("url", urls);
        intent.putExtra("name", name);
        context.startActivity(intent);
      }
    });

    // The code label opens the same detail screen as the name label, built in the same way.
    listItemView.tvCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String tmpUrl = "http://finance.sina.com.cn/realstock/company/";// 已上市的A股
        String tmpUrl2 = "http://stock.finance.sina.com.cn/hkstock/quotes/";// 香港股市
        String urls = "";

        Stock stock = listItems.get(position);
        String name = stock.getName();
        String code = stock.getCode();
        String type = stock.getSecurityType();
        if (type.equals("1")) {
          urls = tmpUrl + "sh" + code + "/nc.shtml";
        } else if (type.equals("2")) {
          urls = tmpUrl + "sz" + code + "/nc.shtml";
        } else {
          urls = tmpUrl2 + code + ".html";
        }
        Intent intent = new Intent(context, StockDetailActivity.class);
        intent.putExtra("url", urls);
        intent.putExtra("name", name);
        context.startActivity(intent);
      }
    });

    return convertView;
  }

  /**
   * Replaces the list by reference and redraws; a null list would make getCount throw.
   */
  public void refresh(List<Stock> stocks) {
    listItems = stocks;
    notifyDataSetChanged();
  }

}
