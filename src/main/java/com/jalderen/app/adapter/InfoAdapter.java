/*
 * Feeds one list view with either personal or system messages, never both, picked once in the
 * constructor by which list argument is null. getCount and getView branch on that choice. Rows
 * reuse a tag-held holder of an icon and three text views from a fixed item layout. Personal rows
 * show a user icon, the first ten characters of the send time and the content. System rows show a
 * system icon, a fixed notice label and the content.
 */
package com.jalderen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.entity.PersonalMessage;
import com.jalderen.app.entity.SysMessage;

import java.util.ArrayList;
import java.util.List;

public class InfoAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	Context context = null;
	/**
	 * 系统消息列表
	 */
	private List<SysMessage> sysList = new ArrayList<SysMessage>();
	/**
	 * 个人消息列表
	 */
	private List<PersonalMessage> perList = new ArrayList<PersonalMessage>();

	/**
	 * 消息类型 0 为个人消息，1为系统消息，2为暂无消息
	 */
	private int type;

	/**
	 * 颜色集合
	 */
	private int[] colors = new int[] { 0x30FF0000, 0x300000FF };

	/**
	 * 列表容器
	 */
	private LayoutInflater listContainer;

	private int itemViewResource;

	/**
	 * 消息Id
	 */
	private String msgId;

	/**
	 * 构造方法
	 */
	public InfoAdapter(Context c, List<SysMessage> mList,
			List<PersonalMessage> pList) {
		context = c;
		listContainer = LayoutInflater.from(context);
		// Only a null system list selects personal messages (type 0), and only a null personal
		// list selects system messages (type 1). Both null gives type 2 with no rows. If neither
		// is null, no branch runs: type keeps its default 0 and perList stays the empty list, so
		// the list also shows no rows.
		if (mList == null && pList == null) {
			type = 2;
		} else if (mList == null && pList != null) {
			perList = pList;
			type = 0;
		} else if (pList == null && mList != null) {
			sysList = mList;
			type = 1;
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		if (type == 0) {
			count = perList.size();
		} else if (type == 1) {
			count = sysList.size();
		}
		return count;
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
	public View getView(int positon, View convertView, ViewGroup parent) {
		ListItemView items = null;
		// 当前没有缓存
		if (convertView == null) {
			// 安装布局
			convertView = listContainer.inflate(R.layout.info_item, null);
			// 将每行控件保存到ListItemView
			items = new ListItemView();
			items.tvUser = (TextView) convertView.findViewById(R.id.info_type);
			items.tvTime = (TextView) convertView.findViewById(R.id.info_time);
			items.tvContent = (TextView) convertView
					.findViewById(R.id.info_content);
			items.pic = (ImageView) convertView.findViewById(R.id.info_img);
			convertView.setTag(items);
		} else {
			// 从缓存获取
			items = (ListItemView) convertView.getTag();
		}
		// 将内容添加到行缓存
		if (type == 0) {
			PersonalMessage person = perList.get(positon);
			items.pic.setBackground(context.getResources().getDrawable(
					R.drawable.luser));
			items.tvUser.setText("");
			// Needs a send time at least ten characters long, or substring throws.
			items.tvTime.setText(person.getSendTime().substring(0, 10));
			items.tvContent.setText(person.getContent());
			// Each row bound overwrites msgId, so it holds the id of the last row drawn, not of a
			// chosen one.
			msgId = person.getMessagetId();
		} else if (type == 1) {
			SysMessage sys = sysList.get(positon);
			items.pic.setBackground(context.getResources().getDrawable(
					R.drawable.sys));
			items.tvUser.setText("系统公告");
			items.tvTime.setText("");
			items.tvContent.setText(sys.getMsgContent());
			msgId = sys.getId();
		}
		return convertView;
	}

	static class ListItemView {
		public ImageView pic;
		public TextView tvUser;
		public TextView tvTime;
		public TextView tvContent;
	}
}
