/*
 * Binds a list of Motif records to list rows, and sends follow and like taps to the server.
 * getView inflates a row once, caches its child views in a ListItemView stored as the view's tag,
 * and reuses it when the row is recycled. Each bind first resets which sections are shown, then
 * the constructor's type picks the sections to make visible, then values, colours, icon states and
 * counters are filled in. Tapping follow or like starts a thread that calls ApiClient. The thread
 * posts the returned code to an ItemHandler, which updates the in-memory Motif and calls refresh
 * so the rows redraw from listItems.
 */
package com.jalderen.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.Constants;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.common.UIHelper;
import com.jalderen.app.entity.Motif;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用九段详情适配器
 */
// Silences the lint warnings for inflating without a holder check and for a locale-free
// SimpleDateFormat.
@SuppressLint({ "ViewHolder", "SimpleDateFormat" })
public class FivemotifAdapter extends BaseAdapter {

	// Used to inflate rows, load the icon font, resolve colours, show toasts and pass to ApiClient
	// calls.
	private Context context;// 页面句柄

	private LayoutInflater listContainer;// 视图容器

	private int itemViewResource;// 自定义项视图源

	private List<Motif> listItems;// 数据集合
	// 颜色
	private int[] colors = new int[] { 0x30FF0000, 0x300000FF };
	// Formats today's date as yyyy-MM-dd in the constructor; the result is passed through
	// StringUtils.timeFormate into date.
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private String date;// 获取时间
	// Compared in getView against Constants values to choose which sections of a row are shown.
	private int type = 0;// 导入资产类型
	// Loaded once in the constructor and applied to the four icon text views of every row, so
	// their text draws glyphs from that font.
	Typeface iconfont = null;

	// The passed list is kept by reference, so the removals below and later updates to Motif
	// fields change the caller's list too.
	public FivemotifAdapter(Context context, List<Motif> data,
			int resource, int type) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;

	
		if (data != null) {
			this.listItems = data;
			// When the first title equals the fixed index name, the first three entries are
			// dropped. Each remove(0) shifts the list left, so three calls remove the original
			// items 0, 1 and 2. The list must then hold at least three entries.
			if (listItems.size()>0&&listItems.get(0).getTitle().equals("深证指数")) {
				listItems.remove(0);
				listItems.remove(0);
				listItems.remove(0);
			}
		} else {
			this.listItems = new ArrayList<Motif>();
		}
		date = StringUtils.timeFormate(df.format(new Date()));
		this.type = type;

		iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont/icomoon.ttf");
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

	// Reuses convertView when one is given. The whole bind runs inside one try block, so a failure
	// part way through is printed and the row is returned with only the fields set before it.
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		// 自定义视图
		final ListItemView holder;

		if (convertView == null) {

			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			holder = new ListItemView();

			// 获取叶名
			holder.tvMotif = ((TextView) convertView
					.findViewById(R.id.widget_niurrinfo_tv_motif));
			// 获取 介绍
			holder.tvUser = ((TextView) convertView
					.findViewById(R.id.widget_niurrinfo_tv_user));
			// 更新
			holder.btnUpdate = ((Button) convertView
					.findViewById(R.id.widget_niurrinfo_btn_update));
			// 模拟
			holder.linearIncome = convertView
					.findViewById(R.id.niurrinfo_linear_income);
			// 理财
			holder.linearFive = convertView
					.findViewById(R.id.niurrinfo_linear_five);
			// 担保
			holder.linearNow = convertView
					.findViewById(R.id.niurrinfo_linear_now);

			// 波动率
			holder.linearBd = convertView.findViewById(R.id.niurrinfo_linear_bd);
			// 排名
			holder.linearRank = convertView
					.findViewById(R.id.niurrinfo_linear_rank);
			// 时间
			holder.linearTime = convertView
					.findViewById(R.id.widget_niurrinfo_time);
			// 投顾
			holder.linearAttend = convertView
					.findViewById(R.id.niurrinfo_btn_attend);
			// 赞
			holder.linearPraise = convertView
					.findViewById(R.id.niurrinfo_btn_parise);
			// 评论
			holder.linearComment = convertView
					.findViewById(R.id.niurrinfo_btn_comment);
			// 模拟
			holder.tvImcome = (TextView) convertView
					.findViewById(R.id.niurrinfo_tv_income);
			// 获理财
			holder.tvFive = (TextView) convertView
					.findViewById(R.id.niurrinfo_tv_five);
			// 获理财
			holder.tvNow = (TextView) convertView
					.findViewById(R.id.niurrinfo_tv_now);
			// 波动率
			holder.tvBd = (TextView) convertView
					.findViewById(R.id.niurrinfo_tv_bd);
			// 排名
			holder.tvRank = (TextView) convertView
					.findViewById(R.id.niurrinfo_tv_rank);
			// 时间
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.widget_niurrinfo_tvtime);
			// 关注人数
			holder.tvAttendNum = (TextView) convertView
					.findViewById(R.id.niurrinfo_attend_num);
			// 赞人数
			holder.tvPraiseNum = (TextView) convertView
					.findViewById(R.id.niurrinfo_parise_num);
			// 评论人数
			holder.tvCommentNum = (TextView) convertView
					.findViewById(R.id.niurrinfo_comment_num);

			// 关注icon
			holder.tvAttendImg = (TextView) convertView
					.findViewById(R.id.niurrinfo_view_attend);
			// 评论icon
			holder.tvCommentImg = (TextView) convertView
					.findViewById(R.id.niurrinfo_view_comment);
			// 点赞icon
			holder.tvPariseImg = (TextView) convertView
					.findViewById(R.id.niurrinfo_view_parise);
			// 时间icon
			holder.tvTimeImg = (TextView) convertView.findViewById(R.id.widget_tvtime_img);


			// Caching the holder in the tag lets a recycled row skip every findViewById call on
			// later binds.
			convertView.setTag(holder);
		} else {
			holder = (ListItemView) convertView.getTag();
		}
		// A recycled row keeps the visibility it had for its last item, so every optional section
		// is reset first. Volatility starts visible and the rest start hidden, and the type branch
		// below then turns sections back on.
		holder.linearIncome.setVisibility(View.GONE);
		holder.linearFive.setVisibility(View.GONE);
		holder.linearNow.setVisibility(View.GONE);
		holder.linearBd.setVisibility(View.VISIBLE);
		holder.linearRank.setVisibility(View.GONE);
		holder.linearAttend.setVisibility(View.GONE);
		holder.linearPraise.setVisibility(View.GONE);
		holder.linearComment.setVisibility(View.GONE);
		Motif item = listItems.get(position);
		try {
			String time;

			String motif = item.getTitle();
			String user = item.getUserName();
			// Titles longer than 10 characters are cut to the first 10 plus "...", so a
			// 12-character title shows as 13 characters. User names follow the same rule with a
			// limit of 8.
			holder.tvMotif.setText(motif.length() > 10 ? motif.substring(0, 10)
					+ "..." : motif);
			if (user != null) {
				holder.tvUser.setText(user.length() > 8 ? user.substring(0, 8)
						+ "..." : user);
			} else {
				holder.tvUser.setText("");
			}
			// Keeps the first 10 characters of the creation time, the yyyy-MM-dd part. A shorter
			// string throws, and the catch below ends the bind.
			time = item.getCreateTime().substring(0, 10);

			// Type 0 shows yield, 4 the five value, 3 the current yield with volatility, 5 yield,
			// five value and rank without volatility, 6 yield, five value and volatility.
			// MY_ATTEND and OTHERS are both 6, so the MY_ATTEND branch with the update badge never runs.
			if (type == Constants.TOP_CONDI_TYPE_TOTAL) {
				holder.linearIncome.setVisibility(View.VISIBLE);
				holder.linearTime.setVisibility(View.VISIBLE);
				holder.tvTime.setText(time);

				holder.linearAttend.setVisibility(View.VISIBLE);
				holder.linearPraise.setVisibility(View.VISIBLE);
				holder.tvImcome.setText(item.getYield()
						+ "");

			} else if (type == Constants.TOP_CONDI_TYPE_FIVE) {
				holder.linearFive.setVisibility(View.VISIBLE);
				holder.linearAttend.setVisibility(View.VISIBLE);
				holder.linearPraise.setVisibility(View.VISIBLE);
				holder.linearTime.setVisibility(View.VISIBLE);
				holder.tvTime.setText(time);
				holder.tvFive.setText(item.getFiveYield()
						+ "");

			} else if (type == Constants.TOP_CONDI_TYPE_CURRENT) {
				holder.linearNow.setVisibility(View.VISIBLE);
				holder.linearBd.setVisibility(View.VISIBLE);
				holder.linearTime.setVisibility(View.VISIBLE);
				holder.tvTime.setText(time);
				holder.linearAttend.setVisibility(View.VISIBLE);
				holder.linearPraise.setVisibility(View.VISIBLE);
				holder.tvNow.setText(item.getCurrentYield()
						+ "");
			} else if (type == Constants.MY_MOTIF) {
				holder.linearIncome.setVisibility(View.VISIBLE);
				holder.linearRank.setVisibility(View.VISIBLE);
				holder.linearFive.setVisibility(View.VISIBLE);
				// This is the only branch that hides volatility, and the only one that shows rank
				// and the comment section.
				holder.linearBd.setVisibility(View.GONE);
				holder.linearTime.setVisibility(View.VISIBLE);
				holder.linearAttend.setVisibility(View.VISIBLE);
				holder.linearPraise.setVisibility(View.VISIBLE);
				holder.linearComment.setVisibility(View.VISIBLE);

				holder.tvImcome.setText(item.getYield()
						+ "");
				holder.tvFive.setText(item.getFiveYield()
						+ "");
				holder.tvRank.setText(item.getRank()
						+ "");
				holder.tvTime.setText(time);
			} else if (type == Constants.OTHERS) {
				holder.linearTime.setVisibility(View.VISIBLE);
				holder.linearIncome.setVisibility(View.VISIBLE);
				holder.linearBd.setVisibility(View.VISIBLE);
				holder.linearFive.setVisibility(View.VISIBLE);
				holder.linearAttend.setVisibility(View.VISIBLE);
				holder.linearPraise.setVisibility(View.VISIBLE);
				holder.tvTime.setText(time);
				holder.tvImcome.setText(item.getYield()
						+ "");
				holder.tvFive.setText(item.getFiveYield()
						+ "");

			} else if (type == Constants.MY_ATTEND) {
				holder.linearIncome.setVisibility(View.VISIBLE);
				holder.linearBd.setVisibility(View.VISIBLE);
				holder.linearFive.setVisibility(View.VISIBLE);
				holder.linearAttend.setVisibility(View.VISIBLE);
				holder.linearPraise.setVisibility(View.VISIBLE);

				holder.tvImcome.setText(item.getYield()
						+ "");
				holder.tvFive.setText(item.getFiveYield()
						+ "");

				// btnUpdate's visibility is set only in this branch. A change status of 1 shows
				// it; any other value makes it invisible but keeps its space.
				if (item.getChangeStatus() == 1) {
					holder.btnUpdate.setVisibility(View.VISIBLE);
				} else {
					holder.btnUpdate.setVisibility(View.INVISIBLE);
				}

			}
			// Volatility text and colour are set for every type, whether or not the section is
			// visible.
			holder.tvBd.setText(item.getVolatility()
					+ "");
			holder.tvTimeImg.setTypeface(iconfont);
			holder.tvAttendImg.setTypeface(iconfont);
			holder.tvCommentImg.setTypeface(iconfont);
			holder.tvPariseImg.setTypeface(iconfont);
			// The same sign rule colours yield, five value and current yield: above zero is red,
			// below zero is green, and exactly zero is black. The colour is set even when the
			// section is hidden.
			if (item.getYield() > 0) {
				holder.tvImcome.setTextColor(context.getResources().getColor(
						R.color.main_num_red));
			} else if (item.getYield() < 0) {
				holder.tvImcome.setTextColor(context.getResources().getColor(
						R.color.main_num_green));
			} else {
				holder.tvImcome.setTextColor(context.getResources().getColor(
						R.color.black));
			}
			if (item.getFiveYield() > 0) {
				holder.tvFive.setTextColor(context.getResources().getColor(
						R.color.main_num_red));
			} else if (item.getFiveYield() < 0) {
				holder.tvFive.setTextColor(context.getResources().getColor(
						R.color.main_num_green));
			} else {
				holder.tvFive.setTextColor(context.getResources().getColor(
						R.color.black));
			}

			if (item.getCurrentYield() > 0) {
				holder.tvNow.setTextColor(context.getResources().getColor(
						R.color.main_num_red));
			} else if (item.getCurrentYield() < 0) {
				holder.tvNow.setTextColor(context.getResources().getColor(
						R.color.main_num_green));
			} else {
				holder.tvNow.setTextColor(context.getResources().getColor(
						R.color.black));
			}
			holder.tvBd.setTextColor(context.getResources().getColor(
					R.color.volity_blue));

			// An isFollow of 0 shows the unfollowed glyph. Any other value shows the followed
			// glyph, which matches updatMotif treating every non-"0" state as followed.
			if (item.getIsFollow() == 0) {
				holder.tvAttendImg.setText(R.string.main_unattend);

			} else {
				holder.tvAttendImg.setText(R.string.main_attend);
			}
			// The like icon is white once the user has liked the item, and the divider colour
			// otherwise.
			if (item.getIsSupport() == 0) {
				holder.tvPariseImg.setTextColor(context.getResources()
						.getColor(R.color.main_divider_color));

			} else {
				holder.tvPariseImg.setTextColor(context.getResources()
						.getColor(R.color.white));

			}
			if (item.getCommentNum() >= 0) {
				holder.tvCommentImg.setTextColor(context.getResources()
						.getColor(R.color.white));
			} else {
				holder.tvCommentImg.setTextColor(context.getResources()
						.getColor(R.color.black));
			}
			// 获取关注人数
			int attendNum = item.getAllFansNum();
			// Counts above 99 are capped for display: 150 shows "99+" and 99 shows "99". The same
			// cap applies to likes and comments below.
			if (attendNum > 99) {
				holder.tvAttendNum.setText("99+");
			} else {
				holder.tvAttendNum.setText(attendNum + "");
			}
			// 获取点赞总数
			int praiseNum = item.getSupportNum();
			if (praiseNum > 99) {
				holder.tvPraiseNum.setText("99+");
			} else {
				holder.tvPraiseNum.setText(praiseNum + "");
			}
			// 获取评论总数
			int commentNum = item.getCommentNum();
			if (commentNum > 99) {
				holder.tvCommentNum.setText("99+");
			} else {
				holder.tvCommentNum.setText(commentNum + "");
			}

			// 关注叶子
			holder.linearAttend.setOnClickListener(new View.OnClickListener() {
				// Listeners are reassigned on every bind, so a recycled row's click always uses
				// the position it currently shows.
				public void onClick(View attentViewTmp) {
					// 获取被点击的叶片
					updatMotif(position);

				}
			});
			// 点击点赞
			holder.linearPraise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View praiseView) {
					updatMotifPoint(position);
				}
			});

			// 点击评论
			holder.linearComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View commentView) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 更新点赞
	 * 
	 * @param position
	 */
	public void updatMotifPoint(int position) {

		// The worker and its reply use this tap's own motif and row.
		Motif motif = listItems.get(position);
		// The id is turned into a string on the UI thread before the worker starts, so the worker
		// does not read listItems.
		final String motifId = "" + motif.getId();
		final int viewId = position;
		// 更新投顾状态
		final ItemHandler lHandler = new ItemHandler(context) {
			public void handleMessage(Message msg) {

				// Code 0 means the like succeeded: supportNum goes up by one (for example 5
				// becomes 6) and the item is marked as liked. Codes -2 and -3 only show a message.
				// Code -1, set when the worker throws, and any other code show nothing.
				if (msg.what == 0) {
					Motif motif = listItems.get(viewId);
					listItems.get(viewId).setSupportNum(
							motif.getSupportNum() + 1);
					UIHelper.ToastMessage(context, R.string.point_success);
					motif.setIsSupport(1);
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(context,
							R.string.point_notexist);
				} else if (msg.what == -3) {
					UIHelper.ToastMessage(context, R.string.point_have);
				}
				// Runs for every result code, so the row is redrawn even when the like failed.
				refresh();
			}

		};
		// The API call runs off the calling thread, and msg.what carries the server's code back to
		// the handler, or -1 if the call threw.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ApiClient api = new ApiClient();
					int num = api.pointMotif(motifId, context);
					msg.what = num;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				lHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * 关注叶子
	 * 
	 * @param position
	 */
	public void updatMotif(final int position) {

		Motif motif = listItems.get(position);
		// The follow state is captured at tap time, so the worker picks follow or cancel, and the
		// handler applies the opposite state, from the same snapshot even if the item changes
		// meanwhile.
		final String attentType = motif.getIsFollow() + "";
		final String motifId = "" + motif.getId();
		// 更新投顾状态
		final ItemHandler lHandler = new ItemHandler(context) {
			public void handleMessage(Message msg) {
				// On code 0 the follow state is toggled: following adds one to the fee fan count
				// (3 becomes 4) and sets isFollow to 1, while cancelling subtracts one and sets it
				// to 0. Code -5 shows an error toast. Other codes do nothing and do not redraw.
				if (msg.what == 0) {
					Motif motif = listItems.get(position);
					if ("0".equals(attentType)) {
						motif.setFeeFansNum(motif.getFeeFansNum() + 1);

						motif.setIsFollow(1);
						UIHelper.ToastMessage(context,
								R.string.attent_success);
						refresh();
					} else {
						motif.setFeeFansNum(motif.getFeeFansNum() - 1);
						motif.setIsFollow(0);
						UIHelper.ToastMessage(context,
								R.string.attent_cancel_success);
						refresh();
					}
					refresh();
				} else if (msg.what == -5) {
					UIHelper.ToastMessage(context, R.string.error_attent);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ApiClient api = new ApiClient();
					int num;
					// A state of "0" calls the follow endpoint; any other value calls the cancel
					// endpoint.
					if ("0".equals(attentType)) {
						num = api.attentMotif(motifId, context);
					} else {
						num = api.cancelAttentMotif(motifId, context);
					}
					msg.what = num;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				lHandler.sendMessage(msg);
			}
		}.start();

	}

	// 刷新
	public void refresh() {
		// Redraws all visible rows from the current contents of listItems.
		this.notifyDataSetChanged();
	}

	// 初始化赋值
	public void refresh(List<Motif> data) {
		// Replaces the backing list by reference. The constructor's null substitution and
		// leading-row trimming are not applied here.
		this.listItems = data;
		this.notifyDataSetChanged();

	}

	// Holds one row's child views. It is created only when a row is inflated and is read back from
	// the view's tag on reuse.
	static class ListItemView { // 自定义控件集合
		public TextView tvMotif;
		public TextView tvUser;
		public Button btnUpdate;
		public View linearIncome;
		public View linearFive;
		public View linearNow;
		public View linearBd;
		public View linearRank;
		public View linearTime;
		public View linearAttend;
		public View linearPraise;
		public View linearComment;

		public TextView tvImcome;
		public TextView tvFive;
		public TextView tvNow;
		public TextView tvAttendNum;
		public TextView tvPraiseNum;
		public TextView tvCommentNum;
		public TextView tvBd;
		public TextView tvRank;
		public TextView tvTime;
		public TextView tvAttendImg;
		public TextView tvCommentImg;
		public TextView tvPariseImg;
		public TextView tvTimeImg;
	}

}
