/*
 * Shows a ranked list of motifs under three tabs, with a header bar for messages, search or going
 * back, and a loading overlay until the first data arrives. initView wires the header, tabs and
 * list, then styles the current tab and starts the first load. A tab click changes the static
 * type, restyles the tabs through changeTab and calls onLoad. onLoad fetches the ranking and the
 * message state on a background thread and hands the result to a handler that updates the views.
 * The handler drops any load whose tab no longer matches the current type, so only the latest
 * tab's data replaces listItem and the list adapter.
 */
package com.jalderen.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.adapter.FivemotifAdapter;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.Constants;
import com.jalderen.app.common.DensityUtils;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.common.ResourceReader;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.context.AppConfig;
import com.jalderen.app.context.AppContext;
import com.jalderen.app.entity.Motif;
import com.jalderen.app.entity.SysMessage;
import com.jalderen.app.widget.PullToRefreshListView;
import com.jalderen.app.widget.SlideShowView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One onClick serves the three tab layers and the three header icons, switching on the clicked
 * view's id.
 */
public class MotifRankFragment extends Fragment implements View.OnClickListener {
	private Activity activity;
	AppContext app;
	private View view;// 目标view,用于inflate(填充)layout布局文件
	private View progress;// 进度条
	private View refreshView;
	private View headView;
	private ImageView redDot;
	private SlideShowView slide;
	private LinearLayout linearSlider;
	private TextView tvTitle;
	private TextView tvMessage;
	private PullToRefreshListView incomeList;
	private PullToRefreshListView fiveList;
	private PullToRefreshListView nowList;
	private LinearLayout linearNav;
	private Button btnIncome;
	private Button btnFive;
	private Button btnNow;
	private Button headBtn;
	private TextView tvSearch;
	private TextView tvBack;
	ApiClient api = new ApiClient();
	private AnimationDrawable loadingAnimation;// 加载动画
	Typeface iconfont = null;
	private View viewIncome;
	private View viewFive;
	private View viewNow;
	private View linearIncome;
	private View linearFive;
	private View linearNow;
	private Context context = null;
	/**
	 * Static and rewritten by every load that is shown. The item click handler reads whatever
	 * the last shown load delivered.
	 */
	private static ArrayList<Motif> listItem;
	private FivemotifAdapter rankAdapter = null;
	private View numView;
	private FrameLayout frame;
	private int loadType = -1;
	/**
	 * Static, so the selected tab is shared by every instance of this fragment and outlives a
	 * re-created view. A new instance opens on the last tab chosen, and the first one opens on the
	 * total tab.
	 */
	private static int type = Constants.TOP_CONDI_TYPE_TOTAL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.motif_rank_page, container, false);
		context = getActivity();
		initView();
		return view;
	}

	private void initView() {
		iconfont = Typeface.createFromAsset(context.getAssets(),"iconfont/icomoon.ttf");
		slide = (SlideShowView) view.findViewById(R.id.img_load);
		// 处理headview
		headView = view.findViewById(R.id.main_head_linear);
		tvMessage = (TextView) headView.findViewById(R.id.head_message);
		tvBack = (TextView) headView.findViewById(R.id.head_login);
		tvSearch = (TextView) headView.findViewById(R.id.head_search);
		tvTitle = (TextView) headView.findViewById(R.id.head_title);
		redDot = (ImageView) headView.findViewById(R.id.rdot);
		tvTitle.setText("金牛榜");
		tvMessage.setTypeface(iconfont);
		tvSearch.setTypeface(iconfont);
		tvBack.setTypeface(iconfont);
		tvBack.setOnClickListener(this);
		tvMessage.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		// 处理nav
		viewIncome = view.findViewById(R.id.view_income);
		viewFive = view.findViewById(R.id.view_five);
		viewNow = view.findViewById(R.id.view_nowi);
		linearIncome = view.findViewById(R.id.rank_layer_income);
		linearFive = view.findViewById(R.id.rank_layer_five);
		linearNow = view.findViewById(R.id.rank_layer_now);
		btnIncome = (Button) view.findViewById(R.id.rank_btn_income);
		btnFive = (Button) view.findViewById(R.id.rank_btn_five);
		btnNow = (Button) view.findViewById(R.id.rank_btn_now);
		linearIncome.setOnClickListener(this);
		linearFive.setOnClickListener(this);
		linearNow.setOnClickListener(this);
		linearNav = (LinearLayout) view.findViewById(R.id.rank_linear_nav);
		// 处理slider
		linearSlider = (LinearLayout) view.findViewById(R.id.rank_linear_slider);
		// 处理listview
		incomeList = (PullToRefreshListView) view.findViewById(R.id.rank_list_income);
		
		// MainActivity.type decides both the header and what a row tap does. A non-zero value
		// shows only the back icon, keeping search INVISIBLE so it still takes its space, and
		// every row tap opens LoginActivity. Zero shows the message and search icons, and a row
		// tap opens the motif detail.
		if (MainActivity.type != 0) {
			tvMessage.setVisibility(View.GONE);
			tvBack.setVisibility(View.VISIBLE);
			tvSearch.setVisibility(View.INVISIBLE);
			incomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent login = new Intent(getActivity(),LoginActivity.class);
					getActivity().startActivity(login);
				}
			});
		} else {
			tvMessage.setVisibility(View.VISIBLE);
			tvBack.setVisibility(View.GONE);
			tvSearch.setVisibility(View.VISIBLE);
			incomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent detail = new Intent(getActivity(),MotifDetailActivity.class);
					// Rows map to listItem one place back, so row 1 reads index 0. listItem holds
					// whatever the last shown load stored.
					Motif motif = listItem.get(position - 1);
					detail.putExtra("id", StringUtils.toString(motif.getId()));
					detail.putExtra("motifName", motif.getTitle());
					// Keeps the first ten characters of the creation time. A string shorter than
					// ten characters makes substring throw.
					detail.putExtra("date", motif.getCreateTime().substring(0,10));
					detail.putExtra("fans", motif.getAllFansNum());
					detail.putExtra("isModify", motif.isHavePortfolio());
					detail.putExtra("isFollow",StringUtils.toString(motif.getIsFollow()));
					detail.putExtra("isSupport", StringUtils.toString(motif.getIsSupport()));
					detail.putExtra("supportNum",motif.getSupportNum());
					detail.putExtra("rank",StringUtils.toString(motif.getRank()));
					detail.putExtra("fiveRank",StringUtils.toString(motif.getFiveRank()));
					detail.putExtra("yield", StringUtils.toString(motif.getYield()));
					detail.putExtra("fiveYield", StringUtils.toString(motif.getFiveYield()));
					detail.putExtra("userName", StringUtils.toString(motif.getUserName()));
					
					AppConfig config = AppConfig.getAppConfig(context);
					String userName = config.get("userName");
					// isMyMotif is 1 when the motif's user name equals the one saved in AppConfig.
					// Otherwise it is 2 when isFollow is 1 and 3 when isFollow is 0. Any other
					// isFollow value sends no isMyMotif extra.
					if (motif.getUserName().equals(userName)) {
						detail.putExtra("isMyMotif", 1);
					} else {
						if (motif.getIsFollow() == 1) {
							detail.putExtra("isMyMotif", 2);
						} else if (motif.getIsFollow() == 0) {
							detail.putExtra("isMyMotif", 3);
						}
					}
					getActivity().startActivity(detail);
				}

			});
		}

		// Pulling down reloads whichever tab type is current, through the same path as a tab
		// click.
		incomeList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				onLoad();
			}
		});
		// 引入刷新页面
		refreshView = getActivity().getLayoutInflater().inflate(R.layout.refresh_linear, null);
		progress = refreshView.findViewById(R.id.lsv_progress);
		frame = (FrameLayout) view.findViewById(R.id.frame_rank_list);
		frame.addView(refreshView);
		loadingAnimation = (AnimationDrawable) progress.getBackground();
		loadingAnimation.start();
		// changeTab runs before onLoad so the highlighted tab matches the stored type when the
		// first request starts.
		changeTab();
		onLoad();
	}

	/**
	 * 设置选中按钮的指示条
	 * 
	 * @param btnSelected
	 *            被选中的按钮
	 */
	private void setTabSelected(Button btnSelected) {
		// The indicator is half the screen width and 3dp high. For example, a 1080px-wide screen
		// gives a 540px bar under the selected button.
		Drawable siDrawable = ResourceReader.readDrawable(context,
				R.drawable.shape_nav_indicator);
		int screenResolution[] = DensityUtils.getScreenSize(context);
		int screenWidth = screenResolution[0];
		int drawW = screenWidth / 2;
		siDrawable.setBounds(0, 0, drawW, DensityUtils.dipTopx(context, 3));
		btnSelected.setSelected(true);
		btnSelected.setCompoundDrawables(null, null, null, siDrawable);
		int size = linearNav.getChildCount();
		// Every other child of linearNav is deselected and loses its indicator. The cast requires
		// each child of linearNav to be a Button.
		for (int i = 0; i < size; i++) {
			if (btnSelected.getId() != linearNav.getChildAt(i).getId()) {
				linearNav.getChildAt(i).setSelected(false);
				((Button) linearNav.getChildAt(i))
						.setCompoundDrawables(null, null, null, null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab sets type first, because both changeTab and onLoad read it.
		case R.id.rank_layer_income:
			type = Constants.TOP_CONDI_TYPE_TOTAL;
			changeTab();
			onLoad();
			break;
		case R.id.rank_layer_five:
			type = Constants.TOP_CONDI_TYPE_FIVE;
			changeTab();
			onLoad();
			break;
		case R.id.rank_layer_now:
			type = Constants.TOP_CONDI_TYPE_CURRENT;
			changeTab();
			onLoad();
			break;
		case R.id.head_message:// 消息
			Intent message = new Intent(context, MessageActivity.class);
			startActivity(message);
			break;
		// Opens the login screen and finishes the host activity, so back does not return to it.
		case R.id.head_login:// 返回
			Intent login = new Intent(context, LoginActivity.class);
			startActivity(login);
			getActivity().finish();
			break;
		case R.id.head_search:// 搜索
			Intent search = new Intent(context, SearchPageActivity.class);
			startActivity(search);
			break;
		}
	}
	/**
	 * 改变tab标签样式
	 */
	private void changeTab() {
		// The matching branch paints the chosen tab's marker view and text in the red colour, and
		// the other two tabs white and gray. A type matching no branch leaves every colour as it
		// was.
		if (type == Constants.TOP_CONDI_TYPE_TOTAL) {
			viewIncome.setBackgroundColor(context.getResources().getColor(
					R.color.detail_rank_red_bg));
			viewFive.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			viewNow.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			btnIncome.setTextColor(context.getResources().getColor(
					R.color.detail_rank_red_bg));
			btnFive.setTextColor(context.getResources().getColor(
					R.color.btn_gray));
			btnNow.setTextColor(context.getResources().getColor(
					R.color.btn_gray));
		} else if (type == Constants.TOP_CONDI_TYPE_FIVE) {
			viewIncome.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			viewFive.setBackgroundColor(context.getResources().getColor(
					R.color.detail_rank_red_bg));
			viewNow.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			btnIncome.setTextColor(context.getResources().getColor(
					R.color.btn_gray));
			btnFive.setTextColor(context.getResources().getColor(
					R.color.detail_rank_red_bg));
			btnNow.setTextColor(context.getResources().getColor(
					R.color.btn_gray));
		} else if (type == Constants.TOP_CONDI_TYPE_CURRENT) {
			viewIncome.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			viewFive.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			viewNow.setBackgroundColor(context.getResources().getColor(
					R.color.detail_rank_red_bg));
			btnIncome.setTextColor(context.getResources().getColor(
					R.color.btn_gray));
			btnFive.setTextColor(context.getResources().getColor(
					R.color.btn_gray));
			btnNow.setTextColor(context.getResources().getColor(
					R.color.detail_rank_red_bg));
		}
	}

	/** 开始加载数据 */
	public void onLoad() {
		// 本次加载的榜单类型
		final int loadedType = type;
		// 构建数据处理handler
		final ItemHandler handler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 页面已关闭,或已换到别的榜单(这是较早的加载)时不再处理
				if (getActivity() == null || loadedType != type) {
					return;
				}
				Bundle bundle = msg.getData();
				// 加载失败:收起加载提示,保留已显示的榜单
				if (msg.what != 0) {
					frame.removeView(refreshView);
					incomeList.onRefreshComplete(getString(R.string.pull_to_refresh_update)
									+ new Date().toLocaleString());
					return;
				}
				// Stored in the static field that the row click handler reads.
				listItem = bundle.getParcelableArrayList("motifs");
				app = (AppContext) getActivity().getApplication();
				String isHave = bundle.getString("haveMsg");
				AppContext.setIsHaveMsg(isHave);
				// "0" means there are messages: the red dot is shown and the "isHave" preference
				// is set to "0". Any other value hides the dot and leaves the preference as it
				// was.
				if ("0".equals(isHave)) {
					redDot.setVisibility(View.VISIBLE);
					AppConfig config = AppConfig.getAppConfig(context);
					config.setPreferences("isHave", "0");
				} else {
					redDot.setVisibility(View.GONE);
				}
				frame.removeView(refreshView);
				incomeList.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
				// Each success builds a new adapter with the current type, which equals loadedType
				// because of the check above.
				FivemotifAdapter fvAdapter = new FivemotifAdapter(context,listItem, R.layout.widget_niurr_info_layer, type);
				incomeList.setAdapter(fvAdapter);
			}
		};
		// 初始化任务
		new Thread() {
			public void run() {
				Message msg = new Message();
				// The three requests run in order on this thread. An exception from any of them
				// sends a failure with no data, including the one addAll throws on a null motif
				// list.
				try {
					List<Motif> motifList = api.getTopFiveMotif(context, loadedType);
					List<SysMessage> sysMessages = api.getSysMessage(context);
					Map<String, Object> personalMessages = api.getPersonalMessage(context);
					ArrayList<Motif> motifListSend = new ArrayList<Motif>();
					motifListSend.addAll(motifList);
					Bundle data = new Bundle();
					// haveMsg is "0" when either message call returned non-null, and "1" only when
					// both returned null. For example, a null sys result with a non-null personal
					// result gives "0".
					if (sysMessages != null || personalMessages != null) {
						data.putString("haveMsg", "0");
					} else if (sysMessages == null || personalMessages == null) {
						data.putString("haveMsg", "1");
					}
					data.putParcelableArrayList("motifs", motifListSend);
					msg.setData(data);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				// The message is sent on success and on failure, and the handler tells the two
				// apart by what.
				handler.sendMessage(msg);
			}
		}.start();

	}
	
}
