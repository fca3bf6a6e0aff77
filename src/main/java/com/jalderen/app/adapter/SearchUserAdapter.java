/*
 * Binds a list of Person search results to list rows, each showing a 1-based rank and the user's
 * name on a white background. Row widgets are looked up once per inflated view and cached in its
 * tag. refresh(List) swaps the backing list, while refresh() redraws after the caller has changed
 * the same list in place.
 */
package com.jalderen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.entity.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchUserAdapter extends BaseAdapter {

  private LayoutInflater listContainer;// 视图容器
  private int itemViewResource;// 自定义项视图源
  private List<Person> listItems = null;
  private Map<Integer, Integer> itemKeyMap = new HashMap<Integer, Integer>();
  private Context context;

  static class ListItemView {
    public TextView header;
    public TextView name;
  }

  public SearchUserAdapter(Context context, List<Person> data, int resource) {
    this.context = context;
    this.listContainer = LayoutInflater.from(context);
    this.itemViewResource = resource;
    // A null list becomes an empty one so that getCount can call size without a check.
    if (data != null) {
      this.listItems = data;
    } else {
      listItems = new ArrayList<Person>();
    }
  }

  @Override
  public int getCount() {
    return listItems.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns null for every position; row data is read from listItems only inside getView.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // 自定义视图
    ListItemView listItemView = null;

    // A new view gets its two TextViews found once and stored as a ListItemView tag; a recycled
    // view reuses that tag, so the layout must contain both ids.
    if (convertView == null) {
      // 获取list_item布局文件的视图
      convertView = listContainer.inflate(this.itemViewResource, null);

      listItemView = new ListItemView();
      // 获取控件对象
      listItemView.header = (TextView) convertView.findViewById(R.id.search_user_header);
      listItemView.name = (TextView) convertView.findViewById(R.id.search_user_name);

      // 设置控件集到convertView
      convertView.setTag(listItemView);
    } else {
      listItemView = (ListItemView) convertView.getTag();
    }

    // Any exception while filling the row is printed, and the view is returned as it stands.
    try {
      Person person = listItems.get(position);
      // 设置文字
      listItemView.header.setText(StringUtils.toString(position + 1));
      listItemView.name.setText(person.getUser_Name());

      int bgColor = context.getResources().getColor(R.color.white);
      convertView.setBackgroundColor(bgColor);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return convertView;
  }

  public void refresh(List<Person> persons) {
    // The new list must not be null, because getCount calls size on it.
    listItems = persons;
    notifyDataSetChanged();
  }
  
  public void refresh(){
    notifyDataSetChanged();
  }
}
