/*
 * Feeds a grid of Plate buttons. The constructor's type picks the button text: the plate name when
 * type is 0, or its label when type is 1.
 */
package com.jalderen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jalderen.app.R;
import com.jalderen.app.entity.Plate;

import java.util.ArrayList;
import java.util.List;

public class PlateGridAdapter extends BaseAdapter {
	
	Context context=null;
	
	List<Plate> plateList=null;
	
	private LayoutInflater listContainer = null; // 视图容器

	
	private int type=-1;
	
	public  PlateGridAdapter(Context context,List<Plate> plate,int type){
		this.context=context;
		this.plateList=plate;
		this.listContainer=LayoutInflater.from(context);
		this.type=type;
	}

	@Override
	public int getCount() {
		// plateList must be non-null, both here and after refresh, or this call throws
		// NullPointerException.
		return plateList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Plate; read plateList to get the item.
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// 自定义视图
		ListItemView listItemView = null;

		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.search_gridview_item, null);
			// 获取自定义控件对象
			listItemView.btn=(Button)convertView.findViewById(R.id.gv_btn);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		
		Plate plate=plateList.get(position);
		
		// With any other type the text is not set, so a recycled button keeps its previous text.
		if(type==0){
			listItemView.btn.setText(plate.getPlateName());
		}else if(type==1){
			listItemView.btn.setText(plate.getLabel());
		}
		return convertView;
	}
	
	static class ListItemView {
		Button btn;
	}

	public void refresh(ArrayList<Plate> mydataArray) {
		// Swaps the list by reference and redraws.
		this.plateList = mydataArray;
		notifyDataSetChanged();
	}
}
