/*
 * Renders comment rows from CommentEntity items, showing avatar, username, content and a shortened
 * creation date on alternating backgrounds. The constructor keeps the given list itself, not a
 * copy, so removeItem and the caller's own changes act on the same list. The static flag and
 * isOperate are shared by every instance, and constructing any adapter resets flag to false. The
 * display updates through notifyDataSetChanged after the list has been replaced or edited.
 */
package com.jalderen.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.entity.CommentEntity;

import java.util.ArrayList;
import java.util.List;

public class MotifDetailCommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<CommentEntity> listItems;

	public int rest = 0;
	public int remain = 0;
	public int total = 0;
	public static boolean flag = false;
	// 是否正在操作
	public static boolean isOperate = false;
	boolean isClick = true;

	boolean isStop = false;

	public boolean isOnLongClick;

	// 构造函数
	public MotifDetailCommentAdapter(Context context,
			List<CommentEntity> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		if (data == null) {
			this.listItems = new ArrayList<CommentEntity>();
		} else {
			this.listItems = data;
		}
		MotifDetailCommentAdapter.flag = false;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public List<CommentEntity> getListItems() {
		return listItems;
	}

	public void setListItems(List<CommentEntity> listItems) {
		this.listItems = listItems;
	}

	public static boolean isFlag() {
		return flag;
	}

	public static void setFlag(boolean flag) {
		MotifDetailCommentAdapter.flag = flag;
	}

	/**
	 * 判断是否正在操作
	 * 
	 * @return isOperate
	 */
	public static boolean isOperate() {
		return isOperate;
	}

	/**
	 * 设置是否正在操作
	 * 
	 * @param isOperate
	 */
	public static void setOperate(boolean isOperate) {
		MotifDetailCommentAdapter.isOperate = isOperate;
	}

	// ListView Item设置
	@SuppressWarnings("unused")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();

			// 获取控件对象
			listItemView.ivCommentUser = (ImageView) convertView
					.findViewById(R.id.iv_comment_user);
			listItemView.tvCommentUsername = (TextView) convertView
					.findViewById(R.id.tv_comment_username);
			listItemView.tvCommentContent = (TextView) convertView
					.findViewById(R.id.tv_comment_content);
			listItemView.tvCommentTitle = (TextView) convertView
					.findViewById(R.id.tv_comment_title);
			listItemView.tvCommentDate = (TextView) convertView
					.findViewById(R.id.tv_comment_date);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final CommentEntity commentEntity = listItems.get(position);

		int itemBackgroundColor;
		// Even positions take add_stock_item2 and odd ones add_stock_item1. The colour is set on
		// every bind so a recycled row does not keep its old colour.
		if (position % 2 == 0) {
			itemBackgroundColor = context.getResources().getColor(
					R.color.add_stock_item2);
		} else {
			itemBackgroundColor = context.getResources().getColor(
					R.color.add_stock_item1);
		}
		convertView.setBackgroundColor(itemBackgroundColor);

		// A null entry gets its stripe but leaves the row's text and avatar as they were.
		if (commentEntity != null) {
			// 设置用户名等基本信息
			listItemView.tvCommentUsername.setText(commentEntity.getUserName());
			listItemView.tvCommentContent.setText(commentEntity.getContent());
			listItemView.tvCommentTitle.setText("");
			// 发布时间
			String dateTime = commentEntity.getCreateTime();
			// For a value shaped like yyyy-MM-dd..., characters 5 to 9 keep the MM-dd part.
			// Shorter or null values are passed to setText unchanged.
			if (dateTime != null && dateTime.length() >= 10) {
				dateTime = dateTime.substring(5, 10);
			}
			listItemView.tvCommentDate.setText(dateTime);
			// 设置评论者头像
			if (commentEntity.getUserHeadPic() != null) {
				listItemView.ivCommentUser.setImageBitmap(commentEntity
						.getUserHeadPic());
			} else {
				listItemView.ivCommentUser.setImageResource(R.drawable.tmp);
			}
		}

		return convertView;
	}

	public void removeItem(int position) {
		// Only edits the list; the view updates after a later refresh or notifyDataSetChanged.
		// Throws for an index outside the list.
		listItems.remove(position);
	}

	private void refresh() {
		// Broadcasts the "updatePoint" action so registered receivers can react, then redraws this
		// list.
		Intent intent = new Intent();
		intent.setAction("updatePoint");
		context.sendBroadcast(intent);
		notifyDataSetChanged();
	}

	public void refresh(List<CommentEntity> comments) {
		// Swaps in the given list without copying or null-checking it.
		listItems = comments;
		notifyDataSetChanged();
	}

	static class ListItemView {
		ImageView ivCommentUser;
		TextView tvCommentUsername;
		TextView tvCommentContent;
		TextView tvCommentTitle;
		TextView tvCommentDate;
	}
}
