/*
 * Shows a list of motifs fetched through ApiClient, with a count, an average yield and an average
 * five-yield above it, and header buttons that open the message and search screens. Loading runs
 * once, on whichever of onResume or setUserVisibleHint first finds the fragment visible with its
 * view built: initView binds the widgets, then DateLoading shows a loading overlay and fetches on
 * a background thread. Each fetch sends its result to an ItemHandler, which removes the overlay
 * and rebuilds the adapter from the shared motifData field. Pull-to-refresh reloads the list, and
 * a confirmed long press deletes an item and then loads the list again.
 */
package com.jalderen.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.adapter.FivemotifAdapter;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.Constants;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.context.AppConfig;
import com.jalderen.app.entity.Motif;
import com.jalderen.app.entity.MyComment;
import com.jalderen.app.widget.PullToRefreshListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMotifFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	// 消息和搜索
	private TextView tvMessage, tvBack, tvSearch, tvTitle;
	// 图标
	private ImageView redDot;
	/**
	 * Inflated root, set in onCreateView; setUserVisibleHint checks it for null to know whether
	 * the widgets can be bound yet.
	 */
	private View view;
	// 上下文
	Context context = null;
	// 最上面的动态栏,联网标识
	private View headView;
	// motif收益率
	private View viewInfo;
	// motif总数/收益率现在排名/五连收益
	private TextView tvMotifNum, tvIncome, tvFive;
	// listView容器
	private PullToRefreshListView mListView;

	// 标识刷新的type
	private static int type = Constants.MY_MOTIF;
	// 标识刷新时间
	private int freshTime = 0;
	// 加载过渡和动画
	private FrameLayout frame;
	/**
	 * The progress view's background, cast to an animation and started by DateLoading.
	 */
	private AnimationDrawable loadingAnimation;
	/**
	 * Loading overlay, added to frame by DateLoading and removed by every handler branch, so a
	 * later DateLoading call can add it again.
	 */
	private View refreshView;
	private View progress;
	// 长按点击事件的触发
	private AlertDialog myDialog;
	// 删除的id
	String motifId;
	// 接口
	ApiClient api = new ApiClient();
	/**
	 * Created by DateLoading; loadLvData's worker thread sends to it, so DateLoading must have run
	 * before loadLvData.
	 */
	ItemHandler mHandler;
	// 图标字体
	Typeface iconfont = null;
	/**
	 * Written by worker threads and handlers, and read by caculate, the click listeners and
	 * delItem; list positions map to indexes in it minus one.
	 */
	private List<Motif> motifData;
	private FivemotifAdapter mAdapter;

	/*
	 * 建立界面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mymotif_fragment, container, false);
		context = getActivity();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// freshTime gates the first load, so initView and DateLoading run once even though both
		// this method and setUserVisibleHint can trigger them.
		if (getUserVisibleHint()) {
			if (freshTime == 0) {
				initView();
				DateLoading();
				freshTime++;
			}// end if
		}// end if
	}

	/**
	 * This can be called before onCreateView, while view is still null; in that case onResume does
	 * the first load instead.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 视图还没建好时由onResume加载
		if (isVisibleToUser && view != null) {
			if (freshTime == 0) {
				initView();
				DateLoading();
				freshTime++;
			}// end if
		}// end if
	}

	private void initView() {
		{
			// 图标存储
			iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont/icomoon.ttf");
			// 绑定头部
			headView = view.findViewById(R.id.main_head_linear);
			// 绑定头部空间
			tvMessage = (TextView) headView.findViewById(R.id.head_message);
			tvBack = (TextView) headView.findViewById(R.id.head_login);
			tvSearch = (TextView) headView.findViewById(R.id.head_search);
			tvTitle = (TextView) headView.findViewById(R.id.head_title);
			// 从本地config获取动态记录,获取
			redDot = (ImageView) headView.findViewById(R.id.rdot);
			// 获取是否有新动态
			if ("0".equals(AppConfig.getAppConfig(context).get("isHave"))) {
				// Visible only when the stored "isHave" value is exactly "0"; any other value,
				// including a missing one, hides the dot.
				redDot.setVisibility(View.VISIBLE);
			} else {
				redDot.setVisibility(View.GONE);
			}
			// 数据中心
			viewInfo = view.findViewById(R.id.mymotif_info);
			// 设置字体
			tvMessage.setVisibility(View.VISIBLE);
			tvBack.setVisibility(View.GONE);
			tvTitle.setText("我的牛栏");
			tvMessage.setTypeface(iconfont);
			tvSearch.setTypeface(iconfont);
			// 绑定点击事件
			tvMessage.setOnClickListener(this);
			tvSearch.setOnClickListener(this);
			// 下面的区域
			tvMotifNum = ((TextView) view.findViewById(R.id.mymotif_tv_num));
			tvIncome = ((TextView) view.findViewById(R.id.mymotif_tv_income));
			tvFive = ((TextView) view.findViewById(R.id.mymotif_tv_five));
			// 列表的区域
			mListView = ((PullToRefreshListView) view.findViewById(R.id.mymotif_list));
		}
		// listView下拉刷新
		refreshView = getActivity().getLayoutInflater().inflate(R.layout.refresh_linear, null);
		// Inflated with no parent so that DateLoading can attach it to frame.
		progress = refreshView.findViewById(R.id.lsv_progress);
		frame = (FrameLayout) view.findViewById(R.id.mymotif_content);
		// 长按点击点击,删除
		mListView.setOnItemLongClickListener(this);
		// 下拉刷新
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onLoad();
			}
		});// end listen
	}// end initView

	/**
	 * Sends the ids of the current motifData to getCommentsNum on a worker thread, and the handler
	 * rebuilds the list adapter from the returned comments bundle.
	 */
	public void loadCommentNum() {
		final ItemHandler chandler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				// 获取加载后的数据
				motifData = data.getParcelableArrayList("comments");
				// If this request runs without the overlay attached, the remove call does nothing.
				frame.removeView(refreshView);
				mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				FivemotifAdapter fvAdapter = new FivemotifAdapter(context, motifData, R.layout.widget_niurr_info_layer, type);
				mListView.setAdapter(fvAdapter);
			}// end hand
		};// end handler
			// 开启线程导入数据
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// 序列化ids
					String ids = "";
					// Builds a comma-joined id string; for ids 4, 7 and 9 the loop yields "4,7,9",
					// and an empty list leaves it as "".
					if (motifData.size() > 0) {
						int size = motifData.size();
						for (int i = 0; i < size; i++) {
							if (i == 0) {
								ids = StringUtils.toString(motifData.get(i).getId());
							} else {
								ids = ids + "," + StringUtils.toString(motifData.get(i).getId());
							}
						}// end for
					}
					// 网络获取数据
					List<MyComment> comments = api.getCommentsNum(context, ids);
					// 将list转为ArrayList
					ArrayList<MyComment> motifListSend = new ArrayList<MyComment>();
					motifListSend.addAll(comments);
					Bundle data = new Bundle();
					data.putParcelableArrayList("comments", motifListSend);
					msg.setData(data);
				} catch (Exception e) {
					e.printStackTrace();
				}// end try
					// 发送消息
				chandler.sendMessage(msg);
			}// end run
		}.start();
	}

	/*
	 * 下拉刷新
	 */
	public void onLoad() {
		// Pull-to-refresh reload: fetches the motif list on a worker thread and rebuilds the
		// adapter when the result arrives.
		final ItemHandler lhandler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 页面已关闭
				if (getActivity() == null) {
					// Stops before touching views or calling getString once the fragment is no
					// longer attached to an activity.
					return;
				}
				Bundle data = msg.getData();
				// 获取加载后的数据,加载失败时保留原列表
				if (msg.what == 0) {
					motifData = data.getParcelableArrayList("motifs");
				}
				frame.removeView(refreshView);
				mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				FivemotifAdapter fvAdapter = new FivemotifAdapter(context, motifData, R.layout.widget_niurr_info_layer, type);
				mListView.setAdapter(fvAdapter);
			}// end hand
		};// end handler
			// 开启线程导入数据
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					List<Motif> motifList = api.getMotifList(context);
					// 将list转为ArrayList
					ArrayList<Motif> motifListSend = new ArrayList<Motif>();
					motifListSend.addAll(motifList);
					Bundle data = new Bundle();
					data.putParcelableArrayList("motifs", motifListSend);
					msg.setData(data);
				} catch (Exception e) {
					e.printStackTrace();
					// With what set to -1 the bundle stays empty, and the handler keeps the
					// previous motifData.
					msg.what = -1;
				}// end try
					// 发送消息
				lhandler.sendMessage(msg);
			}// end run
		}.start();
	}// end onLoad

	/*
	 * loading动画界面(http请求)
	 */
	private void DateLoading() {
		// Attaches the overlay, starts its animation and replaces mHandler, then fetches the list
		// on a worker thread; success fills the summary numbers and the list and installs the item
		// click listener.
		frame.addView(refreshView);
		// 获取动画
		loadingAnimation = (AnimationDrawable) progress.getBackground();
		loadingAnimation.start();
		mHandler = new ItemHandler(this) {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == 0) {// 成功
					// A null list counts as zero items; the count is also saved to preferences
					// under "num".
					int num = motifData == null ? 0 : motifData.size();
					AppConfig.getAppConfig(getActivity()).setPreferences("num", StringUtils.toString(num));
					// 取出进度条布局,提示加载完毕
					frame.removeView(refreshView);
					// 计算动态内容数据
					Map<String, String> tmp = caculate();
					// 获取数据
					tvMotifNum.setText(num + "");
					tvIncome.setText(tmp.get("income") + "%");
					tvFive.setText(tmp.get("fiveIncome") + "%");
					mAdapter = new FivemotifAdapter(context, motifData, R.layout.widget_niurr_info_layer, type);
					mListView.setAdapter(mAdapter);
					// 绑定监听
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							Intent intent = new Intent(getActivity(), MotifDetailActivity.class);
							// List positions are offset by one, so a tap at position 1 opens
							// motifData index 0.
							Motif motif = motifData.get(arg2 - 1);
							intent.putExtra("id", StringUtils.toString(motif.getId()));
							intent.putExtra("motifName", motif.getTitle());
							// Passes only the first ten characters of the creation time.
							intent.putExtra("date", motif.getCreateTime().substring(0, 10));
							intent.putExtra("fans", motif.getAllFansNum());
							intent.putExtra("isModify", motif.isHavePortfolio());
							intent.putExtra("isFollow", StringUtils.toString(motif.getIsFollow()));
							intent.putExtra("isSupport", StringUtils.toString(motif.getIsSupport()));
							intent.putExtra("supportNum", motif.getSupportNum());
							intent.putExtra("rank", StringUtils.toString(motif.getRank()));
							intent.putExtra("fiveRank", StringUtils.toString(motif.getFiveRank()));
							intent.putExtra("yield", StringUtils.toString(motif.getYield()));
							intent.putExtra("fiveYield", StringUtils.toString(motif.getFiveYield()));
							intent.putExtra("userName", StringUtils.toString(motif.getUserName()));
							// 我的牛栏的进入标识
							intent.putExtra("isMyMotif", 1);
							getActivity().startActivity(intent);
						}
					});
				} else if (msg.what == -1) {// 没有网络
					// No network, a load error and any other code are handled the same way: the
					// overlay is removed and the old list and numbers stay.
					frame.removeView(refreshView);
				} else if (msg.what == -2) {// 加载有误
					frame.removeView(refreshView);
				} else {// 出现其他数据
					frame.removeView(refreshView);
				}// end 0
			}// end handleMessage
		};// end mHandler
			// 开启线程加载数据
		new Thread() {
			public void run() {
				// A new Message has what 0, so a null list also reaches the success branch, where
				// num falls back to 0.
				Message msg = new Message();
				try {
					api = new ApiClient();
					motifData = api.getMotifList(context);
					mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					if (motifData != null) {
						msg.what = 0;
						msg.obj = motifData;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}// end catch
				mHandler.sendMessage(msg);
			}// end run
		}.start();
	}// end dateLoading;

	/**
	 * Fetches the list the same way DateLoading does but reports to the existing mHandler; a null
	 * result is replaced by a single placeholder Motif, and msg.what keeps its default 0.
	 */
	@SuppressWarnings("unchecked")
	private void loadLvData(final int type) {
		// 子线程加载
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					api = new ApiClient();
					motifData = api.getMotifList(context);
					// 刷新标题
					mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					if (motifData == null) {
						Motif motif = new Motif();
						motif.setId(1);
						motif.setTitle("Yhlp");
						motif.setCreateTime("2015-07-07");
						motif.setAllFansNum(1);
						motif.setHavePortfolio(true);
						motif.setSupportNum(2);
						motif.setYield(20);
						motif.setFiveYield(33);
						motif.setCurrentYield(33);
						motif.setRank(33);
						motif.setIsFollow(1);
						motif.setIsSupport(33);
						motif.setCommentNum(33);
						motif.setAllFansNum(33);
						motifData = new ArrayList<Motif>();
						motifData.add(motif);
					} else {
						msg.what = 0;
						msg.obj = motifData;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}// end run
		}.start();

	}// end load lv data

	// 返回收益率map
	private Map<String, String> caculate() {
		// Averages getYield and getFiveYield over motifData, rounds both half-up to two decimals,
		// and colours viewInfo by the sign of the average yield: red above zero, the stop colour
		// at zero and green below zero.
		double income = 0, five = 0;
		Map<String, String> result = new HashMap<String, String>();
		// 总数据不为0
		if (motifData != null && motifData.size() > 0) {
			// 当前数量
			int size = motifData.size();
			// 累加收益率
			for (int i = 0; i < size; i++) {
				income += motifData.get(i).getYield();
				five += motifData.get(i).getFiveYield();
			}
			// 四舍五入计算
			if (size != 0) {
				// For yields 10, 15 and 20, income is 45 / 3 = 15.00 and the background turns red;
				// yields 1 and 2 give 1.5 / 1 rounded to 1.50.
				income = new BigDecimal(income / size).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			}
			// 根据正负,设置颜色
			if (income > 0)
				viewInfo.setBackgroundColor(context.getResources().getColor(R.color.main_num_red));
			else if (income == 0)
				viewInfo.setBackgroundColor(context.getResources().getColor(R.color.main_num_stop));
			else
				viewInfo.setBackgroundColor(context.getResources().getColor(R.color.main_num_green));

			// 五连收益率
			five = new BigDecimal(five / size).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// For three motifs "size" becomes "3/10"; DateLoading's handler reads only income and
			// fiveIncome.
			result.put("size", StringUtils.toString(size) + "/10");
			result.put("income", StringUtils.toString(size == 0 ? 0 : income));
			result.put("fiveIncome", StringUtils.toString(size == 0 ? 0 : five));

		} else if (motifData == null || motifData.size() == 0) {
			// An empty or missing list gives "0" for all three entries and the neutral colour.
			result.put("size", 0 + "");
			result.put("income", 0 + "");
			result.put("fiveIncome", 0 + "");
			viewInfo.setBackgroundColor(context.getResources().getColor(R.color.main_num_stop));
		}
		return result;
	}

	/*
	 * 前往消息和搜索界面
	 */
	@Override
	public void onClick(View v) {
		// Header taps go to the message screen or the search screen; taps on any other view do
		// nothing.
		Intent intent;
		switch (v.getId()) {
		// 消息
		case R.id.head_message:
			intent = new Intent(context, MessageActivity.class);
			startActivity(intent);
			break;
		// 搜索
		case R.id.head_search:
			intent = new Intent(context, SearchPageActivity.class);
			startActivity(intent);
			break;
		}// end switch
	}// end onClick

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
		// Opens a confirm dialog with the delete layout; the content is set on its window after
		// show().
		myDialog = new AlertDialog.Builder(context).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_delmotif);
		myDialog.getWindow().findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}// end
		});// end
		myDialog.getWindow().findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same minus-one offset as the item click, so the deleted motif matches
				// the one that was pressed.
				delItem(arg2 - 1);
				myDialog.dismiss();
			}// end
		});// end
		// Returning true consumes the long press.
		return true;
	}

	// 开启线程删除牛人
	@SuppressWarnings("unchecked")
	private void delItem(final int position) {
		// The id is read on the calling thread and kept in motifId before the worker thread
		// starts, so the request targets the item chosen at confirm time.
		motifId = StringUtils.toString(motifData.get(position).getId());
		final ItemHandler lHandler = new ItemHandler(this) {
			public void handleMessage(Message msg) {
				// Only a 0 result reloads the list. An exception gives -1; nonzero codes are not
				// acted on here.
				if (msg.what == 0) {// 成功
					DateLoading();
				}
			}// end handleMessage
		};// end mHandler
		new Thread() {
			// The message is a field of the thread object and is sent once from run().
			Message msg = new Message();

			public void run() {
				try {
					int result = api.delMotif(motifId, context);
					if (result == 0) {// 成功删除
						msg.what = 0;
					} else {
						msg.what = result;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}// end try
				lHandler.sendMessage(msg);
			}// end run
		}.start();
	}// end delItem

}
