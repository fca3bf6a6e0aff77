/*
 * Shows one motif's detail screen: its header figures from the launching intent, a today chart and
 * a history chart of its yield, its constituent stocks with cash points, the owner's picture and
 * day comment, and a paged comment list. Each network call runs on a new Thread through ApiClient
 * and reports back by sending a Message to an ItemHandler, whose handleMessage updates the views;
 * the what code picks success or a failure toast. onCreate must run initView first, because every
 * later step reads the extras and view fields it sets. Fields carry the shared state: the static
 * stockList and point link the list adapter, the deletion methods and the broadcast receiver;
 * motifDataList is reused by both charts; and isALoading/isBLoading block tab switches while a
 * chart loads.
 */
package com.jalderen.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garnobex.androidcharts.entity.DateValueEntity;
import cn.garnobex.androidcharts.entity.LineEntity;

import com.jalderen.app.R;
import com.jalderen.app.adapter.ModifyInfoAdapter;
import com.jalderen.app.adapter.MotifDetailCommentAdapter;
import com.jalderen.app.adapter.MotifDetailStockAdapter;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.Constants;
import com.jalderen.app.common.ImageUtils;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.common.UIHelper;
import com.jalderen.app.context.AppConfig;
import com.jalderen.app.context.AppContext;
import com.jalderen.app.entity.CommentEntity;
import com.jalderen.app.entity.Modified;
import com.jalderen.app.entity.Motif;
import com.jalderen.app.entity.Stock;
import com.jalderen.app.widget.MAChart;
import com.jalderen.app.widget.PullToRefreshListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//OnGestureListener用于监听手机触屏事件
public class MotifDetailActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {
	/**
	 * Static, so the list outlives this activity instance. It is filled by the detail request in
	 * initChartNow, replaced with the adapter's list after each deletion, and cleared when the
	 * back button leaves the screen.
	 */
	private static ArrayList<Stock> stockList = new ArrayList<Stock>();
	/**
	 * Cash points not allocated to any stock. It is set from countCashNum after the first load and
	 * grows by each deleted stock's truncated weight. The updatePoint broadcast receiver reads it
	 * to refresh tvPoint.
	 */
	public static volatile int point = 0;
	/**
	 * Set to true by delItem and delItems and back to false after updateMotif returns 0. While it
	 * is true, the back button does nothing.
	 */
	public static volatile boolean isMotify = false;
	/**
	 * Start of the comment page window requested from the server. loadComments recomputes it from
	 * the cached list size on every call.
	 */
	private static int commentStart = 0;
	/**
	 * End of the comment page window, always commentStart + listVol when the request is sent.
	 */
	private static int commentEnd = 0;
	/**
	 * Page size for comment requests, and also the maximum number of rows used when sizing the
	 * comment list height.
	 */
	private static int listVol = 5;
	private Intent intent;
	private String motifId;
	private String rank;
	private String yield;
	private String fiveRank;
	private String fiveYield;
	private String motifName;
	/**
	 * "1" means the motif is followed. Any other value is treated as not followed for the label,
	 * and updatMotifAttent toggles it between "0" and "1".
	 */
	private String isFollow;
	private ImageView ivSetUser;
	/**
	 * Display mode taken from the intent. 2 and 3 get their own branches in initView; every other
	 * value, including the default 1, is handled as the user's own motif.
	 */
	private int isMyMotif;
	private String userName;

	private TextView tvTitle;
	private TextView tvRank;
	private TextView tvTotalYield;
	private TextView tvFiveRank;
	private TextView tvFiveYield;
	private TextView tvAttent;
	private TextView tvFattent;
	private TextView tvHpoint;
	private TextView tvComment;
	private TextView tvTipcomment;
	private TextView tvStockNum;
	private TextView tvCommentNum;
	private TextView tvPoint;
	private TextView tvfPoint;
	private ListView lvStock;
	private FrameLayout linearNow;
	private FrameLayout linearPast;
	private View linearMid;
	private Button btnNow;
	private Button btnPast;
	private Button btnBack;
	private Button btnFinish;
	private View linearDraw;
	private View linearBtnDraw;
	private View viewAttent;
	private View viewSplitAttent;
	private TextView tvType1;
	private TextView tvType2;
	private TextView tvType3;
	private TextView tvUserName;
	private EditText tvUserComment;
	private EditText etComment;
	private View linearSign;
	private View refreshView;
	private View refreshList;
	private View progress;
	private View lprogress;
	private View layNow;
	private View layPast;
	private View viewNow;
	private View viewPast;
	private View allLinear;
	private View viewPoint;
	private View viewComment;
	private View viewEditComment;
	private LinearLayout viewBlankComment;
	private View viewBtnComment;
	private Button btnHistory;
	private Button btnDayComment;
	private Button btnComment;

	/**
	 * Stays true until the history chart loads successfully once, so chartChange only runs
	 * initChartOld on the first successful visit to the past tab.
	 */
	private boolean isFirst;
	/**
	 * True while the today chart request is running. Together with isBLoading, it blocks tab
	 * switching both by button and by fling.
	 */
	private boolean isALoading;
	/**
	 * True while the history chart request is running.
	 */
	private boolean isBLoading;

	private PullToRefreshListView lvComment;
	private View btnModify;
	private View btnModifyEffect;
	private View mainDescLinear;
	private View linearFooter;
	private Button btnShare;
	private FrameLayout linearLsv;
	private AnimationDrawable loadingAnimation;
	private AnimationDrawable loadingLsv;
	/**
	 * Holds today's rate points after initChartNow. initChartOld clears it and replaces it with
	 * the historical rate points.
	 */
	private List<DateValueEntity> motifDataList = new ArrayList<DateValueEntity>();
	/**
	 * Index series keyed "sh", "sz" and "th". The history handler trims these lists and prepends
	 * points to them in place.
	 */
	private Map<String, ArrayList<Motif>> indexMap = new HashMap<String, ArrayList<Motif>>();
	/**
	 * Last rate of the historical series. It is drawn as the flat reference line on today's chart
	 * and stays 0 if that series is empty.
	 */
	private float yestRate = 0;
	/**
	 * These three flags are set by lineShowSet from preferences before each history load and
	 * decide which index lines are drawn.
	 */
	boolean isCurvehz = false;
	boolean isCurvesz = false;
	boolean isCurveth = false;
	private ApiClient api = new ApiClient();
	private AlertDialog invalidDialog;
	private String label;
	private String[] types = null;
	private AppContext appContext;
	/**
	 * Becomes true after the first today-chart response has filled the stock list and labels, so
	 * later chart reloads skip the detail request and the list spinner.
	 */
	private boolean isLoadListView = false;
	private String motifDate;
	private MotifDetailStockAdapter adapter;
	private MotifDetailCommentAdapter commentAdapter;
	private List<Modified> modifyList;
	private ModifyInfoAdapter invalidAdapter;
	/**
	 * Text pieces handed to StockShare. Slot 0 is set in initView, slots 1, 3, 4 and 5 are
	 * overwritten by whichever chart loaded last, and slot 2 is not written in this class.
	 */
	private String[] shareDest = new String[6];

	// 手势关联变量
	private GestureDetector detector;
	private View linearPoint;
	Context context;
	Typeface iconfont = null;

	/**
	 * Day comment text captured when its field gains focus. On focus loss it is compared with the
	 * new text to decide whether to show the save button.
	 */
	private String dayCommentOld = "";
	
	/**
	 * Cached comment pages under the key "comments". loadComments adds to this list, and it is
	 * swapped for a fresh list after posting.
	 */
	private Map<String,Object> commentData = new HashMap<String,Object>(); //记录评论列表中所有的数据
    /**
     * type1 to type3 hold up to three labels split from the motif label. They are forwarded to the
     * history screen.
     */
    private String type1;
    private String type2;
    private String type3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views.
		setContentView(R.layout.motif_detail);
		context = this;
		// Runs first because it reads the intent extras and binds every view that the following
		// loaders use.
		initView();
		initUserMotifInfo();
		// Also registers the updatePoint receiver, and on the first load fetches the stock list
		// and labels.
		initChartNow();
		// false appends the first page of comments to the empty cache.
		loadComments(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Switches on the result code rather than the request code. The values 200 and 300 match
		// the request codes used by modifyMotif and the avatar click.
		switch (resultCode) { // resultCode为回传的标记
		case 200:
			// This local shadows the static isMotify field. Only the effect button's visibility
			// changes here; the field itself is not touched.
			Boolean isMotify = (Boolean) data.getSerializableExtra("isMotify");
			if (isMotify != null && isMotify) {
				btnModifyEffect.setVisibility(View.VISIBLE);
			} else {
				btnModifyEffect.setVisibility(View.GONE);
			}
			break;
		case 300:
	      byte[] userPicDatas = (byte[])data.getSerializableExtra("userPicDatas");
	  	  if(userPicDatas != null){
	  		  Bitmap bitmapUser = BitmapFactory.decodeByteArray(userPicDatas, 0, userPicDatas.length, null);
	  		  // The old avatar bitmap is recycled before the new one is set, so its memory is
	  		  // freed right away rather than waiting for garbage collection.
	  		  BitmapDrawable drawable = (BitmapDrawable) ivSetUser.getDrawable();
	  			Bitmap bmpTmp = drawable.getBitmap();
	  			if(bmpTmp != null && !bmpTmp.isRecycled()){
	  				bmpTmp.recycle(); 
	  			}
	  		  ivSetUser.setImageBitmap(bitmapUser);
	  	  }
		  break;	
		}
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		//首先 获取iconfont字体
		iconfont = Typeface.createFromAsset(context.getAssets(),  
              "iconfont/icomoon.ttf");
		// The icon font loaded just above must exist before the setTypeface calls further down.
		appContext = (AppContext) getApplication();
		intent = this.getIntent();
		motifId = intent.getStringExtra("id");
		rank = intent.getStringExtra("rank");
		fiveRank = intent.getStringExtra("fiveRank");
		yield = intent.getStringExtra("yield");
		fiveYield = intent.getStringExtra("fiveYield");
		motifName = intent.getStringExtra("motifName");
		isFollow = intent.getStringExtra("isFollow");
		// Defaults to 1, the own-motif layout, when the caller passes no mode.
		isMyMotif = intent.getIntExtra("isMyMotif", 1); // 进入该页面的种类
		userName = intent.getStringExtra("userName");
		motifDate = intent.getStringExtra("date");
		if (motifDate != null) {
			// Trimmed because addInitYieldData and addInitHiYieldData compare it with equals
			// against the first 10 characters of a timestamp, so any stray space would make that
			// comparison fail.
			motifDate = motifDate.trim();
		}

		// Reset because the static value survives from any earlier instance of this screen.
		point = 0;
		// The adapter starts with the shared static list. refreshStockListView later hands it the
		// list returned by the server.
		adapter = new MotifDetailStockAdapter(this, context, stockList,
				R.layout.motif_detail_stock_item);// 数据填充

		isFirst = true;
		isALoading = false;
		isBLoading = false;

		// Both loading views are inflated detached. The chart loaders move refreshView between the
		// today and past frames, and refreshList sits over the stock list until it loads.
		refreshView = getLayoutInflater().inflate(R.layout.refresh_linear, null);
		progress = refreshView.findViewById(R.id.lsv_progress);

		refreshList = getLayoutInflater().inflate(R.layout.refresh_linear2,
				null);
		lprogress = refreshList.findViewById(R.id.lsv_progress);

		linearDraw = findViewById(R.id.draw_linear);
		linearBtnDraw = findViewById(R.id.draw_btn_linear);
		linearPoint = findViewById(R.id.linear_point);
		btnBack = (Button) findViewById(R.id.btn_back);

		linearFooter = findViewById(R.id.linear1);
		btnShare = (Button) findViewById(R.id.btn_share);
		btnDayComment = (Button) findViewById(R.id.btn_day_comment);
		btnHistory = (Button) findViewById(R.id.btn_detail_history);
		tvAttent = (TextView) findViewById(R.id.tv_attent);
		tvFattent = (TextView) findViewById(R.id.tv_fattent);
		tvHpoint = (TextView) findViewById(R.id.tv_hpoint);
		tvComment = (TextView) findViewById(R.id.tv_comment);
		tvTipcomment = (TextView) findViewById(R.id.tv_tip_comment);
		
		//为字体设置
		btnBack.setTypeface(iconfont);  
		tvAttent.setTypeface(iconfont);  
		tvHpoint.setTypeface(iconfont); 
		tvComment.setTypeface(iconfont);  
		tvTipcomment.setTypeface(iconfont); 
 	
		viewAttent = findViewById(R.id.view_attent);
		viewSplitAttent = findViewById(R.id.view_split_attent);
		viewPoint = findViewById(R.id.view_point);
		tvfPoint = (TextView) findViewById(R.id.tv_fpoint);
		viewComment = findViewById(R.id.view_comment);

		tvRank = (TextView) findViewById(R.id.tv_yield_all_rank);
		tvFiveRank = (TextView) findViewById(R.id.tv_yield_five_rank);
		tvTotalYield = (TextView) findViewById(R.id.tv_total_yield);
		tvFiveYield = (TextView) findViewById(R.id.tv_five_yield);
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvUserComment = (EditText) findViewById(R.id.tv_user_comment);
		etComment = (EditText) findViewById(R.id.et_comment);

		tvRank.setText(rank);
		tvFiveRank.setText(fiveRank);
		tvTotalYield.setText(yield);
		tvFiveYield.setText(fiveYield);
		tvUserName.setText(userName);
		etComment.setText("");

		tvStockNum = (TextView) findViewById(R.id.tv_motif_stock_num);
		tvCommentNum = (TextView) findViewById(R.id.tv_motif_comment_num);
		layNow = findViewById(R.id.lay_now);
		layPast = findViewById(R.id.lay_past);
		viewNow = findViewById(R.id.view_now);
		viewPast = findViewById(R.id.view_past);
		btnModify = findViewById(R.id.btn_detail_set);
		btnModifyEffect = findViewById(R.id.btn_detail_effect);
		tvPoint = (TextView) findViewById(R.id.tv_point);
		tvTitle = (TextView) findViewById(R.id.tv_motif_name);
		tvTitle.setText(motifName);

		// Share slot 0 combines the stored user name with the motif name from the intent.
		shareDest[0] = AppConfig.getAppConfig(this).get("userName") + "，牛栏："
				+ intent.getStringExtra("motifName");

		linearMid = findViewById(R.id.linear_bar_mid);
		lvStock = (ListView) findViewById(R.id.lsv_constituent_stock);
		btnNow = (Button) findViewById(R.id.btn_now);
		btnPast = (Button) findViewById(R.id.btn_past);
		linearNow = (FrameLayout) findViewById(R.id.tb_now);
		linearPast = (FrameLayout) findViewById(R.id.tb_past);
		linearLsv = (FrameLayout) findViewById(R.id.frame_stock);
		tvType1 = (TextView) findViewById(R.id.type_1);
		tvType2 = (TextView) findViewById(R.id.type_2);
		tvType3 = (TextView) findViewById(R.id.type_3);
		linearSign = findViewById(R.id.linear_sign);
		// Hidden until the first response supplies the labels, then shown or set to GONE.
		linearSign.setVisibility(View.INVISIBLE);
		ivSetUser = (ImageView)findViewById(R.id.iv_set_user);
		allLinear = findViewById(R.id.all_linear);
		viewBtnComment = findViewById(R.id.view_btn_comment);
		viewEditComment = findViewById(R.id.view_edit_comment);
		viewBlankComment = (LinearLayout)findViewById(R.id.view_blank_comment);
		btnComment = (Button)findViewById(R.id.btn_comment);

		// 根据收益率来判断文字的背景颜色
		mainDescLinear = findViewById(R.id.main_desc_linear);
		// yield must be a numeric string, or parseDouble throws. Positive values such as "1.5"
		// give the red background, negative values such as "-0.2" give blue, and zero gives black.
		if (Double.parseDouble(yield) > 0) {
			mainDescLinear.setBackgroundColor(context.getResources().getColor(
					R.color.detail_desc_red_bg));
		} else if (Double.parseDouble(yield) < 0) {
			mainDescLinear.setBackgroundColor(context.getResources().getColor(
					R.color.detail_desc_blue_bg));
		} else {
			mainDescLinear.setBackgroundColor(context.getResources().getColor(
					R.color.detail_desc_black_bg));
		}
		lvComment = (PullToRefreshListView) findViewById(R.id.lsv_comment);

		btnBack.setOnClickListener(this);
		viewAttent.setOnClickListener(this);
		viewPoint.setOnClickListener(this);
		viewComment.setOnClickListener(this);
		btnModify.setOnClickListener(this);
		btnModifyEffect.setOnClickListener(this);
		btnNow.setOnClickListener(this);
		btnPast.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		btnDayComment.setOnClickListener(this);
		// The history screen gets the header figures, the split labels and the current, possibly
		// unsaved, day comment text.
		btnHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MotifDetailActivity.this,
						MotifHistoryActivity.class);
				intent.putExtra("motifId", motifId);
				intent.putExtra("motifName", motifName);
				intent.putExtra("rank", rank);
				intent.putExtra("fiveRank", fiveRank);
				intent.putExtra("yield", yield);
				intent.putExtra("fiveYield", fiveYield);
				intent.putExtra("type1", type1);
				intent.putExtra("type2", type2);
				intent.putExtra("type3", type3);
				String dayComment = tvUserComment.getText().toString();
				intent.putExtra("dayComment", dayComment);
				intent.putExtra("userName", userName);
				startActivity(intent);
			}
		});
		lvStock.setAdapter(adapter);
		//当输入框发生焦点改变时
		tvUserComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
					dayCommentOld = tvUserComment.getText().toString();
					String hint = textView.getHint().toString();
					// 将text中的内容保存
					textView.setTag(hint);
					textView.setHint("");
				} else {
					String dayComment = tvUserComment.getText().toString();
					// The save button appears only for non-empty text that differs from what was
					// there at focus gain. Leaving the text unchanged or empty hides it.
					if (dayComment != null && !dayComment.equals(dayCommentOld)
							&& !StringUtils.isEmpty(dayComment)) {
						// 就显示按钮
						btnDayComment.setVisibility(View.VISIBLE);
					} else {
						btnDayComment.setVisibility(View.GONE);
					}
					String hint = textView.getTag().toString();
					textView.setHint(hint);
				}
			}
		});
		// Touching the page background moves focus to allLinear, which fires the day-comment
		// focus-loss branch above. It also folds the comment editor back to its button.
		allLinear.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				allLinear.setFocusable(true);
				allLinear.setFocusableInTouchMode(true);
				allLinear.requestFocus();
				
				//当必须要控件失去焦点时
				viewEditComment.setVisibility(View.GONE);
				viewBtnComment.setVisibility(View.VISIBLE);
				//获取单行高度
				int rkHeight = tvRank.getHeight();
				android.view.ViewGroup.LayoutParams params = viewBlankComment.getLayoutParams();
				//重塑空行
				params.height = rkHeight * 2 /3;
				viewBlankComment.setLayoutParams(params);
				// Returns false so the touch is not consumed here.
				return false;
			}});
		lvComment.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// false keeps the cache, so each pull requests the next listVol comments
						// after those already loaded.
						loadComments(false);
					}
				});

		// 用GestureDetector对象来实现监听
		detector = new GestureDetector(this, (GestureDetector.OnGestureListener) this);
		// 构造GestureDetector对象
		linearDraw.setOnTouchListener(this);
		// 使整个界面层可以处理触屏事件，由于在创建GestureDetector对象的时候用到了this，因此要向上转型成OnGestureListener

		if ("1".equals(isFollow)) {
			tvFattent.setText("取消关注");
		} else {
			tvFattent.setText("关注");
		}
		//根据进入页面的种类调整显示
		if (isMyMotif == 2) { //他人牛栏推荐
			linearDraw.setVisibility(View.VISIBLE); //图形
			linearBtnDraw.setVisibility(View.VISIBLE); //按钮
			btnModify.setVisibility(View.GONE); // 调仓(不可用)
			viewAttent.setVisibility(View.VISIBLE); //取消关注
			viewSplitAttent.setVisibility(View.VISIBLE);
			tvUserComment.setHint("这个牛人很懒，什么都没留下");
			tvUserComment.setEnabled(false);
			btnShare.setText(""); //分享(不可用)
		} else if (isMyMotif == 3) {
			linearDraw.setVisibility(View.GONE); //图形
			linearBtnDraw.setVisibility(View.GONE); //按钮
			btnModify.setVisibility(View.GONE); //调仓
			viewAttent.setVisibility(View.VISIBLE); //取消关注
			viewSplitAttent.setVisibility(View.VISIBLE);
			btnHistory.setVisibility(View.GONE);
			btnShare.setText(""); //分享(不可用)
			tvUserComment.setHint("这个牛人很懒，什么都没留下");
			tvUserComment.setEnabled(false);
			tvCommentNum.setVisibility(View.GONE);
		} else {
			linearDraw.setVisibility(View.VISIBLE);
			linearBtnDraw.setVisibility(View.VISIBLE);
			btnModify.setVisibility(View.VISIBLE);
			viewAttent.setVisibility(View.GONE);
			viewSplitAttent.setVisibility(View.GONE);
			btnShare.setTypeface(iconfont); //导入字体（可用）
			tvUserComment.setEnabled(true); //评论内容
			btnShare.setOnClickListener(this);
			ivSetUser.setOnClickListener(this);
			inValidDataLoad();
		}

	}

	// 用户在屏幕上触屏时，首先执行的方法 ,当返回true时即表示当前触屏事件处理完毕
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns true so the chart area consumes every touch; the detector sees each event
		// regardless of what onDown returns.
		detector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// 按下时会执行该方法，这里不需要处理
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A rightward fling, with positive velocityX, opens the past tab and a leftward one opens
		// today. A velocity of exactly 0 changes nothing, and neither direction acts while a chart
		// is loading.
		if (velocityX > 0) { // 这里是条件判断，velocityX >
								// 0表示手指是从左侧滑向右边，即手指离开屏幕时向右移动 若手指是从右侧滑向左侧,即手指向左移动的话，velocityX < 0
								// 当手指从左侧迅速滑到右侧（或从右侧迅速滑到左侧）时,挺适合转场的
			if (!isALoading && !isBLoading) {
				// 切换到History
				chartChange(R.id.btn_past);
			}
		} else if (velocityX < 0) {
			if (!isALoading && !isBLoading) {
				// 切换到Real
				chartChange(R.id.btn_now);
			}
		}
		return true;
	}

	/**
	 * chartNow shows today's intraday yield and chartOld the history; both are bound on first use.
	 */
	MAChart chartNow;
	MAChart chartOld;

	/**
	 * 初始化实时走势图
	 */
	private void initChartNow() {
		// Styling is reapplied on every call, because chartChange reruns this method each time the
		// today tab is chosen.
		chartNow = (MAChart) findViewById(R.id.chart_now);
		chartNow.setBackgroudColor(context.getResources().getColor(R.color.white));
		chartNow.setAxisXColor(Color.LTGRAY);
		chartNow.setAxisYColor(Color.LTGRAY);
		chartNow.setBorderColor(Color.LTGRAY);
		chartNow.setAxisMarginTop(10);
		chartNow.setAxisMarginLeft(20);
		chartNow.setLongtitudeFontSize(14);
		chartNow.setLongtitudeFontColor(Color.BLACK);
		chartNow.setLatitudeColor(context.getResources().getColor(R.color.curve_line_cl));
		chartNow.setLatitudeFontColor(Color.BLACK);
		chartNow.setLongitudeColor(context.getResources().getColor(R.color.curve_line_cl));

		chartNow.setDisplayAxisXTitle(true);
		chartNow.setDisplayAxisYTitle(true);

		chartNow.setDisplayLatitude(true);
		chartNow.setDisplayLongitude(true);
		// 注册动态刷新的广播
		IntentFilter filter_dynamic = new IntentFilter();
		// The receiver refreshes the cash point display whenever an "updatePoint" broadcast
		// arrives.
		filter_dynamic.addAction("updatePoint"); // 只有持有相同的action的接受者才能接收此广播
		registerReceiver(myReceiver, filter_dynamic);

		// refreshView can have only one parent and addView throws if it already has one, so it is
		// removed from the past frame first; removeView on a non-child does nothing.
		isALoading = true;
		linearPast.removeView(refreshView);
		linearNow.addView(refreshView);
		loadingAnimation = (AnimationDrawable) progress.getBackground();
		loadingAnimation.start();

        // The list spinner is shown only until the first detail response has filled the stock
        // list.
        if(!isLoadListView){
    		linearLsv.addView(refreshList);
    		loadingLsv = (AnimationDrawable) lprogress.getBackground();
    		loadingLsv.start();
        }

		ItemHandler handler = new ItemHandler(MotifDetailActivity.this) {
			@Override
			public void handleMessage(Message msg) {
				// what 0 draws the chart if there are points. Any other value just stops the
				// spinner, and both paths go on to the first-load list setup below.
				if (msg.what == 0) {
					isALoading = false;
					linearNow.removeView(refreshView);
					if (motifDataList != null && motifDataList.size() > 0) {
						String statusType = "0";
						// Sentinels that the first point replaces, so the range then spans the
						// real data.
						float maxValue = -10000, minValue = 10000;
						List<Float> lineData = new ArrayList<Float>();
						List<Float> lineYestData = new ArrayList<Float>();
						// Hong Kong stocks count 2 and all others count 1. For example, 4 stocks
						// with one Hong Kong stock give cont 5, which is above 4 but below 8, so
						// status "1".
						int cont = 0;
						int maxXcount = 205;
						long timeEnd = 0l;
						if (stockList != null) {
							for (Stock stock : stockList) {
								String securityType = stock.getSecurityType();
								if (Constants.SECURITY_TYPE_HK.equals(securityType)) {
									cont += 2;
								} else {
									cont += 1;
								}
							}
							// 计数大于等于stockList的2倍认为是世界市场
							if (cont >= 2 * stockList.size()) {
								statusType = "2";
								maxXcount = 266;
								// 减1.5小时
								timeEnd = StringUtils.getSecond("16:00:00")
										- 90 * 60l;
							} else if (cont > stockList.size()) {
								statusType = "1";
								maxXcount = 215;
								// 减1.5小时
								timeEnd = StringUtils.getSecond("16:00:00")
										- 90 * 60l;
							} else {
								statusType = "0";
								maxXcount = 205;
								// 减1.5小时
								timeEnd = StringUtils.getSecond("15:00:00")
										- 90 * 60l;
							}
						}
						float lineYestValue = yestRate;
						String lineDate = "", tmpdate = "";
						// Empty rates count as 0. lineDate keeps the first timestamp and tmpdate
						// ends as the last one.
						for (DateValueEntity dvEntity : motifDataList) {
							float value = 0;
							if (!StringUtils.isEmpty(dvEntity.getRate())) {
								value = Float.valueOf(dvEntity.getRate());
							}
							if (value > maxValue) {
								maxValue = value;
							}
							if (value < minValue) {
								minValue = value;
							}
							lineData.add(value);
							if (lineDate == null || "".equals(lineDate)) {
								lineDate = dvEntity.getDateFull();
							}
							tmpdate = dvEntity.getDateFull();
						}
						int currentCount = motifDataList.size();
						// Only full timestamps of at least 19 characters give an elapsed time,
						// with the time starting at index 11; otherwise the default point count
						// for the status is kept.
						if (tmpdate.length() >= 19) {
							// 只取时分秒
							tmpdate = tmpdate.substring(11);
							// 初始时间和服务器的当前时间作减法通过比例算出总个数
							long start = StringUtils.getSecond(lineDate
									.substring(11));
							long current = StringUtils.getSecond(tmpdate);
							long midTime = StringUtils.getSecond("13:00:00");
							if (current >= midTime) {
								current = current - 90 * 60l;
							}
							long timeLong = Math.abs(current - start);
							long totalLong = timeEnd - start;
							float maxXcountFloat = 0;
							// Estimates the day's total point count from the points so far times
							// total time over elapsed time, then keeps 4/5 or 3/4 of it. For
							// example, 60 points with totalLong four times timeLong under status
							// "0" give 60*4*4/5 = 192; the long division truncates.
							if (timeLong == 0) {
								// 首尾同一时刻（如只有一个点），保留固定的个数
								maxXcountFloat = maxXcount;
							} else if ("0".equals(statusType)) {
								// 总时间分成5份，保留1份
								maxXcountFloat = currentCount * 4 * totalLong
										/ timeLong / 5;
							} else {
								// 总时间分成4份，保留一份
								maxXcountFloat = currentCount * 3 * totalLong
										/ timeLong / 4;
							}
							maxXcount = Float.valueOf(maxXcountFloat).intValue();
						}
						chartNow.setMaxPointNum(maxXcount);
						// The yesterday line gets 100 more points than the axis, so it spans the
						// whole width.
						for (int i = 0; i < maxXcount + 100; i++) {
							lineYestData.add(lineYestValue);
						}
						float currValue = 0;
						if (lineData != null && lineData.size() > 0) {
							//当lineData不存在时，当前值为0
							currValue = lineData.get(lineData.size() - 1);
						}
						// lineDate needs at least 10 characters here; slots 1, 3, 4 and 5 become
						// today's share text.
						shareDest[1] = lineDate.substring(0, 10);// 当天的
						shareDest[3] = "最高：" + maxValue + "%  ";
						shareDest[4] = "最低：" + minValue + "%  ";
						shareDest[5] = "当前：" + currValue + "%  ";

						// The range is widened to include the yesterday line, so it stays inside
						// the axis.
						if (lineYestValue > maxValue) {
							maxValue = lineYestValue;
						}
						if (lineYestValue < minValue) {
							minValue = lineYestValue;
						}
						// lineStep is at least 1, because max >= min makes (max - min + 5)/5 at
						// least 1. For example, max 3.2 and min -1.4 give int(9.6/5) = 1.
						int lineStep = Float.valueOf(
								(maxValue - minValue + 5) / 5).intValue();
						List<String> ytitle = new ArrayList<String>();
						// The cast truncates toward zero, so a negative minimum needs the extra
						// -1: -1.4 gives -2, while 0.7 gives 0 and -2.0 stays -2. The effect is a
						// floor.
						int startYValue = Float.valueOf(minValue).intValue() - 1;
						if (minValue >= Float.valueOf(minValue).intValue()) {
							startYValue = Float.valueOf(minValue).intValue();
						}
						int stepYValue, maxYValue = 0;
						// 查看是否有负值，如果有负值startValue的值是负值
						for (int i = 0; i < 5; i++) {
							stepYValue = startYValue + i * lineStep;
							if (maxValue >= stepYValue) {
								maxYValue = stepYValue;
								if ((stepYValue + "").length() >= 2) {
									ytitle.add(stepYValue + "");
								} else {
									ytitle.add(" " + stepYValue);
								}
							}
						}
						// Keeps adding steps until the top reaches the maximum. With start -2,
						// step 1 and max 3.2, the first loop ends at 2 and this adds 3 and 4, so
						// maxYValue is 4.
						while (maxValue > maxYValue) {
							maxYValue += lineStep;
							if ((maxYValue + "").length() >= 2) {
								ytitle.add(maxYValue + "");
							} else {
								ytitle.add(" " + maxYValue);
							}
						}
						List<String> xtitle = new ArrayList<String>();
						xtitle.add("9:30");
						xtitle.add("10:30");
						xtitle.add("11:30/13:00");
						xtitle.add("14:00");
						xtitle.add("15:00");
						// Markets that run to 16:00, statuses "1" and "2", get a sixth axis label.
						if ("1".equals(statusType) || "2".equals(statusType)) {
							xtitle.add("16:00");
						}

						chartNow.setAxisYTitles(ytitle);
						chartNow.setAxisXTitles(xtitle);
						chartNow.setMaxValue(maxYValue); // 设置y轴纵截止点，此数值必须大于参与序列的最大值
						chartNow.setMinValue(startYValue); // 设置y轴纵起始点，此数值必须小于于参与序列的最小值
						List<LineEntity> lines = new ArrayList<LineEntity>();

						if (!StringUtils.isEmpty(lineDate)
								&& lineDate.length() >= 10) {
							lineDate = StringUtils.timeFormate(lineDate);
						}
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
						String todayDate = StringUtils.timeFormate(df
								.format(new Date()));// new Date()为获取当前系统时间
						// The yesterday reference line is drawn only when the data's first date,
						// after timeFormate, equals today's formatted date.
						if (lineDate != null && lineDate.equals(todayDate)) {
							LineEntity MAYest = new LineEntity<Float>();
							MAYest.setTitle("昨日收益率");
							MAYest.setLineColor(context.getResources().getColor(
									R.color.detail_stock_all_bg));
							MAYest.setLineData(lineYestData);
							MAYest.setStrokeWidth(2.5F);
							lines.add(MAYest);
						}

						LineEntity MA5 = new LineEntity<Float>();
						MA5.setTitle("实时收益率");
						MA5.setLineColor(context.getResources().getColor(
								R.color.create_motif_del));
						MA5.setLineData(lineData);
						MA5.setStrokeWidth(4f);
						lines.add(MA5);
						chartNow.setLineData(lines);
						chartNow.invalidate();
					}
				} else {
					isALoading = false;
					linearNow.removeView(refreshView);
				}
				// Runs once, after the first response, whether or not the chart data arrived.
				if(!isLoadListView){
					if (label != null) {
						types = label.split(",");
						// label分三种情况
						int size = types.length;
						// One label goes in the middle view and two go in the outer views. With
						// more than three labels none are filled in, but the sign row is still
						// shown.
						if (size == 1) {
							tvType1.setVisibility(View.GONE);
							tvType3.setVisibility(View.GONE);
							tvType2.setText(types[0]);
							type1 = types[0];
						} else if (size == 2) {
							tvType1.setText(types[0]);
							tvType2.setVisibility(View.GONE);
							tvType3.setText(types[1]);
							type1 = types[0];
							type2 = types[1];
						} else if (size == 3) {
							tvType1.setText(types[0]);
							tvType2.setText(types[1]);
							tvType3.setText(types[2]);
							type1 = types[0];
							type2 = types[1];
							type3 = types[2];
						}
						linearSign.setVisibility(View.VISIBLE);
					} else {
						linearSign.setVisibility(View.GONE);
					}
					linearLsv.removeView(refreshList);
					// Cash points are 100 minus the stock weights. Weights 30, 40 and 20 give 10,
					// and a result of 0 leaves the point row unchanged.
					int cashNum = countCashNum();
					if (cashNum != 0) {
						point = cashNum;
						tvPoint.setText(StringUtils.toString(point));
						linearPoint.setVisibility(View.VISIBLE);
					}
					refreshStockListView(stockList);
					isLoadListView = true;
				}
			}
		};
		// 使用线程获取数据
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Modes 1 and 2 request today's rates and the history. Mode 3 leaves
					// motifDataList as it is, so the empty-data branch below still reports success
					// and the list gets filled.
					if (isMyMotif == 1 || isMyMotif == 2) {
						// 获取牛栏实时数据
						motifDataList = api.getRealRate(motifId, context);
						// 查询昨日meta值，如果没有就是0
						List<DateValueEntity> motifDataTmpList = api.getOldRate(motifId, context);
						if (motifDataTmpList != null && motifDataTmpList.size() > 0) {
							// The last historical rate becomes the reference value for today's
							// chart.
							yestRate = Float.valueOf(motifDataTmpList
									.get(motifDataTmpList.size() - 1).getRate());
						}
					}
					// The detail request runs only until the list has been shown once.
					if(!isLoadListView){
						// 查询motifDetail详情
						Motif motif = api.searchMotifDetail(motifId, context);
						stockList = motif.getStocks();
						label = motif.getLabel();
					}

					if (motifDataList == null || motifDataList.size() == 0) {
						// 说明没有数据
						if (isMyMotif == 3) {
							msg.what = 0;
							msg.obj = motifDataList;
						} else {
							msg.what = -1;
						}
					} else {
						msg.what = 0;
						msg.obj = motifDataList;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Leaving is blocked while holdings are modified and unsaved. The shared static list
			// is cleared before finishing, so the next detail screen starts empty.
			if (!isMotify) {
				stockList.clear();
				finish();
				onDestroy();
			}
			break;
		case R.id.btn_share:
			share();
			break;
		case R.id.iv_set_user:
      // The current avatar is compressed into bytes for the picture screen, and the bitmap it
      // returns comes back under result code 300.
      BitmapDrawable drawable = (BitmapDrawable) ivSetUser.getDrawable();
			Bitmap bmpTmp = drawable.getBitmap();
 			intent = new Intent(this, SettingUserPictureActivity.class);
 			if(bmpTmp != null){
				byte[] pictBytes = ImageUtils.compressBitmap(bmpTmp,300); //进行图片的传递
				intent.putExtra("initUserPicture", (Serializable)pictBytes);
 			}
		  startActivityForResult(intent, 300);
			break;
		case R.id.btn_day_comment:
			updatDayComment();
			break;
		case R.id.btn_now:
			// Switching to today reruns initChartNow and turns sharing on with white text.
			if (!isALoading && !isBLoading) {
				chartChange(R.id.btn_now);
				btnShare.setOnClickListener(this);
				btnShare.setTextColor(context.getResources().getColor(
						R.color.white));
			}
			break;
		case R.id.btn_past:
			// The past tab turns off sharing, removing its click listener and greying the text.
			if (!isALoading && !isBLoading) {
				chartChange(R.id.btn_past);
				btnShare.setTextColor(context.getResources().getColor(
						R.color.main_foot_bg_color));
				btnShare.setOnClickListener(null);
			}
			break;
		case R.id.btn_detail_effect:
			// The custom layout is put on the dialog's window after show(), and the list is then
			// looked up inside that window.
			invalidDialog = new AlertDialog.Builder(context).create();
			invalidDialog.show();
			invalidDialog.getWindow().setContentView(R.layout.dialog_invalid);
			ListView tmpLsv = (ListView) invalidDialog.getWindow().findViewById(
					R.id.lsv_invalid);
			// One adapter is reused across dialogs. inValidDataLoad fetches again and refreshes it
			// when the data returns.
			if (invalidAdapter == null) {
				invalidAdapter = new ModifyInfoAdapter(context, modifyList,	R.layout.motif_detail_stock_item);
			}
			tmpLsv.setAdapter(invalidAdapter);
			inValidDataLoad();
			invalidDialog.getWindow().findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					invalidDialog.dismiss();
				}
			});
			break;
		case R.id.btn_detail_set:
			modifyMotif();
			break;
		case R.id.view_attent:
			updatMotifAttent();
			break;
		case R.id.view_point:
			updatMotifPoint();
			break;
		case R.id.view_comment:
			// Mode 3 may not comment. Otherwise the input row replaces the button and the spacer
			// shrinks to a thirtieth of a rank row, for example 60px to 2px.
			if(isMyMotif == 3){
				UIHelper.ToastMessage(context, R.string.daycomment_auth);
			}else{
				viewBtnComment.setVisibility(View.GONE);
				viewEditComment.setVisibility(View.VISIBLE);				
				//获取单行高度
				int rkHeight = tvRank.getHeight();
				android.view.ViewGroup.LayoutParams params = viewBlankComment.getLayoutParams();
				//重塑空行
				params.height = rkHeight / 30; //默认的空行预留空间其实特别小
				viewBlankComment.setLayoutParams(params);
			}
			break;
		case R.id.btn_comment:
			String comment = etComment.getText().toString();
			// Empty input is ignored, so only non-empty text is posted.
			if(!StringUtils.isEmpty(comment)){
			  createComment();
			}
			break;
		}
	}

	/**
	 * 历史记录数据处理
	 */
	private void initChartOld() {
		chartOld = (MAChart) findViewById(R.id.chart_past);
		chartOld.setBackgroudColor(context.getResources().getColor(R.color.white));
		chartOld.setAxisXColor(Color.LTGRAY);
		chartOld.setAxisYColor(Color.LTGRAY);
		chartOld.setBorderColor(Color.LTGRAY);
		chartOld.setAxisMarginTop(10);
		chartOld.setAxisMarginLeft(20);
		chartOld.setLongtitudeFontSize(14);
		chartOld.setLongtitudeFontColor(Color.BLACK);
		chartOld.setLatitudeColor(context.getResources().getColor(R.color.curve_line_cl));
		chartOld.setLatitudeFontColor(Color.BLACK);
		chartOld.setLongitudeColor(context.getResources().getColor(R.color.curve_line_cl));

		chartOld.setDisplayAxisXTitle(true);
		chartOld.setDisplayAxisYTitle(true);

		chartOld.setDisplayLatitude(true);
		chartOld.setDisplayLongitude(true);
		// Marks the history load and moves the shared spinner view from the today frame into the
		// past frame.
		isBLoading = true;
		linearNow.removeView(refreshView);
		linearPast.addView(refreshView);
		loadingAnimation = (AnimationDrawable) progress.getBackground();
		loadingAnimation.start();

		ItemHandler handler2 = new ItemHandler(MotifDetailActivity.this) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// isFirst becomes false only on success, so a failed load is retried on the
					// next visit to the past tab.
					isFirst = false;
					isBLoading = false;
					linearPast.removeView(refreshView);
					if (indexMap != null && indexMap.size() > 0) {
						float lineMaxValue = -10000;
						float lineMinValue = 10000;
						List<LineEntity> lines = new ArrayList<LineEntity>();
						int maxXcountTmp = 0;
						ArrayList<Motif> motifListZx = null;
						// Each enabled index keeps its last 240 points, gets a zero start point if
						// needed, and feeds the shared range. The longest list, with earlier
						// indices winning ties, becomes motifListZx, which drives the x-axis
						// labels.
						if (isCurvehz) { // 沪指线
							ArrayList<Motif> motifList = indexMap.get("sh");
							int leaveCount = 0;
							if (motifList != null) {
								// 切割点允许一年的数据
								leaveCount = motifList.size() - 240;
								if (leaveCount > 0) {
									for (int i = 0; i < leaveCount; i++) {
										motifList.remove(0);
									}
								}
								motifList = addInitYieldData(motifList);
								List<Float> lineData = new ArrayList<Float>();
								for (Motif motif : motifList) {
									float value = motif.getYield();
									if (value > lineMaxValue) {
										lineMaxValue = value;
									}
									if (value < lineMinValue) {
										lineMinValue = value;
									}
									lineData.add(value);
								}
								LineEntity MAHz = new LineEntity<Float>();
								MAHz.setTitle("HzIndex");
								MAHz.setLineColor(context.getResources().getColor(
										R.color.detail_info_color_2));
								MAHz.setLineType(Constants.CURVE_LINETYPE_INITL);
								MAHz.setLineData(lineData);
								lines.add(MAHz);
								if (motifList.size() > maxXcountTmp) {
									maxXcountTmp = motifList.size();
									motifListZx = motifList;
								}
							}
						}
						if (isCurvesz) { // 深指线
							ArrayList<Motif> motifList = indexMap.get("sz");
							if (motifList != null) {
								// 切割点允许一年的数据
								int leaveCount = motifList.size() - 240;
								if (leaveCount > 0) {
									for (int i = 0; i < leaveCount; i++) {
										motifList.remove(0);
									}
								}
								motifList = addInitYieldData(motifList);
								List<Float> lineData = new ArrayList<Float>();
								for (Motif motif : motifList) {
									float value = motif.getYield();
									if (value > lineMaxValue) {
										lineMaxValue = value;
									}
									if (value < lineMinValue) {
										lineMinValue = value;
									}
									lineData.add(value);
								}
								LineEntity MASz = new LineEntity<Float>();
								MASz.setTitle("SzIndex");
								MASz.setLineColor(context.getResources().getColor(
										R.color.detail_info_color_3));
								MASz.setLineType(Constants.CURVE_LINETYPE_INITL);
								MASz.setLineData(lineData);
								lines.add(MASz);
								if (motifList.size() > maxXcountTmp) {
									maxXcountTmp = motifList.size();
									motifListZx = motifList;
								}
							}
						}
						if (isCurveth) { // 添星线
							ArrayList<Motif> motifList = indexMap.get("th");
							if (motifList != null) {
								// 切割点允许一年的数据
								int leaveCount = motifList.size() - 240;
								if (leaveCount > 0) {
									for (int i = 0; i < leaveCount; i++) {
										motifList.remove(0);
									}
								}
								motifList = addInitYieldData(motifList);
								List<Float> lineData = new ArrayList<Float>();
								for (Motif motif : motifList) {
									float value = motif.getYield();
									if (value > lineMaxValue) {
										lineMaxValue = value;
									}
									if (value < lineMinValue) {
										lineMinValue = value;
									}
									lineData.add(value);
								}
								LineEntity MATh = new LineEntity<Float>();
								MATh.setTitle("ThIndex");
								MATh.setLineColor(context.getResources().getColor(
										R.color.detail_info_color_4));
								MATh.setLineType(Constants.CURVE_LINETYPE_INITL);
								MATh.setLineData(lineData);
								lines.add(MATh);
								if (motifList.size() > maxXcountTmp) {
									maxXcountTmp = motifList.size();
									motifListZx = motifList;
								}
							}
						}
						// CURVE_NO_DOT_Y stays the baseline value if there are no motif points.
						float lineInitValue = Constants.CURVE_NO_DOT_Y;
						if (motifDataList != null && motifDataList.size() > 0) {
							List<Float> lineData = new ArrayList<Float>();
							// 以点数最多的线作为横轴依据
							if (motifListZx != null
									&& motifListZx.size() > motifDataList.size()) {
								// 说明收盘走势点大于牛栏走势点
								motifDataList = addInitHiYieldData(motifDataList);
								int i = 0;
								for (Motif motif : motifListZx) {
									String publishTime = motif.getPublishTime();
									float value = Constants.CURVE_NO_DOT_Y;
									for (DateValueEntity dve : motifDataList) {
										if (dve.getDateFull() != null
												&& dve.getDateFull().equals(
														publishTime)) {
											value = Float.valueOf(dve.getRate());
											break;
										}
									}
									// 如果没有拿到点并且下标大于等于1，找上一个点
									if (value == Constants.CURVE_NO_DOT_Y && i >= 1
											&& lineData.size() >= i - 1) {
										value = lineData.get(i - 1);
									}
									lineData.add(value);
									i++;
								}
							} else {
								// 说明motifdiff大于index线
								int leaveCount = motifDataList.size() - 240;
								if (leaveCount > 0) {
									for (int i = 0; i < leaveCount; i++) {
										motifDataList.remove(0);
									}
								}

								motifDataList = addInitHiYieldData(motifDataList);
								ArrayList<Motif> motifListZiXun = new ArrayList<Motif>();
								for (DateValueEntity dvEntity : motifDataList) {
									float value = 0;
									if (!StringUtils.isEmpty(dvEntity.getRate())) {
										value = Float.valueOf(dvEntity.getRate());
									}
									lineData.add(value);
									Motif motif = new Motif();
									motif.setPublishTime(dvEntity.getDateFull());
									motifListZiXun.add(motif);
								}
								if (motifDataList.size() > maxXcountTmp) {
									maxXcountTmp = motifDataList.size();
									motifListZx = motifListZiXun;
								}
							}
							// Finds the extremes for sharing. The strict comparisons keep the
							// earliest date when values tie, and slots 4 and 5 are cleared because
							// the history share uses only slots 1 and 3.
							String lineMaxDate = "", lineMinDate = "";
							float maxTmp = -1000, minTmp = 1000;
							for (DateValueEntity dvEntity : motifDataList) {
								float value = 0;
								if (!StringUtils.isEmpty(dvEntity.getRate())) {
									value = Float.valueOf(dvEntity.getRate());
								}
								if (value > lineMaxValue) {
									lineMaxValue = value;
								}
								if (value < lineMinValue) {
									lineMinValue = value;
								}
								// 分享中使用
								if (value > maxTmp) {
									maxTmp = value;
									lineMaxDate = dvEntity.getDateFull().substring(
											0, 10);
								}
								if (value < minTmp) {
									minTmp = value;
									lineMinDate = dvEntity.getDateFull().substring(
											0, 10);
								}
							}
							shareDest[1] = lineMaxDate + "日，最高：" + maxTmp
									+ "%";
							shareDest[3] = lineMinDate + "日，最低：" + minTmp
									+ "%";
							shareDest[4] = null;
							shareDest[5] = null;
							// The baseline is the first motif rate, which is "0" whenever a start
							// point was prepended. The rate must parse as a float.
							lineInitValue = Float
									.valueOf(motifDataList.get(0).getRate());
							LineEntity MAHi = new LineEntity<Float>();
							MAHi.setTitle("HiIndex");
							MAHi.setLineColor(context.getResources().getColor(
									R.color.create_motif_del));
							MAHi.setLineData(lineData);
							MAHi.setStrokeWidth(4F);
							MAHi.setLineType(Constants.CURVE_LINETYPE_INITL);
							lines.add(MAHi);
						}
						// Same range rule as the today chart, except that all five steps are
						// always labelled. For example, min -3.6 and max 8.1 give step 3 and start
						// -4, so the labels are -4, -1, 2, 5, 8 and then 11.
						int lineStep = Float.valueOf(
								(lineMaxValue - lineMinValue + 5) / 5).intValue();
						List<String> ytitle = new ArrayList<String>();
						int startYValue = Float.valueOf(lineMinValue).intValue() - 1;
						if (lineMinValue >= Float.valueOf(lineMinValue)
								.intValue()) {
							startYValue = Float.valueOf(lineMinValue).intValue();
						}
						int stepYValue, maxYValue = 0;
						for (int i = 0; i < 5; i++) {
							stepYValue = startYValue + i * lineStep;
							maxYValue = stepYValue;

							if ((stepYValue + "").length() >= 2) {
								ytitle.add(stepYValue + "");
							} else {
								ytitle.add(" " + stepYValue);
							}
						}
						// 向stepYValue添加
						while (lineMaxValue > maxYValue) {
							maxYValue += lineStep;
							if ((maxYValue + "").length() >= 2) {
								ytitle.add(maxYValue + "");
							} else {
								ytitle.add(" " + maxYValue);
							}
						}
						List<String> xtitle = new ArrayList<String>();
						// 5段
						int xCountMod = maxXcountTmp / 5;
						if (xCountMod * 5 < maxXcountTmp) {
							maxXcountTmp = xCountMod * 5 + 5;
							xCountMod++;
						} else {
							maxXcountTmp = xCountMod * 5;
						}
						chartOld.setMaxPointNum(maxXcountTmp); // 设置行情最大个数
						// 设置历史基准收益率的数据
						List<Float> lineYestData = new ArrayList<Float>();
						// The baseline gets 30 extra points past the axis width and is placed
						// first in the line list.
						for (int i = 0; i < maxXcountTmp + 30; i++) {
							lineYestData.add(lineInitValue);
						}

						// 设置历史基准收益率
						LineEntity MAYest = new LineEntity<Float>();
						MAYest.setTitle("历史基准收益率");
						MAYest.setLineColor(context.getResources().getColor(
								R.color.detail_stock_all_bg));
						MAYest.setStrokeWidth(2.5F);
						MAYest.setLineData(lineYestData);
						lines.add(0, MAYest);

						if (motifListZx != null) {
							int size = motifListZx.size();
							for (int i = 0; i < 5; i++) {
								// 按间隔取5个X轴标签
								String publishTime = "";
								// Labels sit at indices 0, spacing, 2*spacing and so on. An index
								// past the end gives an empty label, and dates of at least 10
								// characters are cut to characters 5 through 9.
								if (size - 1 >= xCountMod * i) {
									publishTime = motifListZx
											.get(xCountMod * i)
											.getPublishTime();
									if (!StringUtils.isEmpty(publishTime)
											&& publishTime.length() >= 10) {
										publishTime = publishTime.substring(5, 10);
									}
								}
								xtitle.add(publishTime);
							}
						} else {
							xtitle.add("");
							xtitle.add("");
							xtitle.add("");
							xtitle.add("");
							xtitle.add("");
						}

						// A sixth, empty label comes after the five date labels.
						xtitle.add("");
						chartOld.setAxisYTitles(ytitle);
						chartOld.setAxisXTitles(xtitle);
						chartOld.setMaxValue(maxYValue); // 设置y轴纵截止点，此数值必须大于参与序列的最大值
						chartOld.setMinValue(startYValue); // 设置y轴纵起始点，此数值必须小于于参与序列的最小值
						chartOld.setLineData(lines);
						chartOld.invalidate();
					}
				} else {
					isBLoading = false;
					linearPast.removeView(refreshView);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Preferences are read again on each load, so visibility changes made in settings
				// apply the next time this method runs.
				lineShowSet();
				// 开启线程进行数据获取
				if (motifDataList != null) {
					motifDataList.clear();
				}
				motifDataList = api.getOldRate(motifId, context);
				indexMap = api.getIndex(motifDate, context);
				// Success depends only on the index map. A null rate list still takes the success
				// branch, which then just skips the motif line.
				if (indexMap != null) {
					msg.what = 0;
					msg.obj = motifDataList;
				} else {
					msg.what = -1;
				}
				handler2.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Prepends a zero-yield point dated motifDate when the first point's first 10 characters
	 * differ from it. The same list is changed in place and returned; null or empty input comes
	 * back unchanged.
	 */
	private ArrayList<Motif> addInitYieldData(ArrayList<Motif> motifList) {
		if (motifList != null && motifList.size() > 0) {
			String publishTime = motifList.get(0).getPublishTime();
			if (!StringUtils.isEmpty(publishTime) && publishTime.length() >= 10) {
				publishTime = publishTime.substring(0, 10);
			} else {
				publishTime = "";
			}
			if (!publishTime.equals(motifDate)) {
				// 只有当两个时间不同的时候才添加一个起始为0的点的数据
				Motif motif = new Motif();
				motif.setYield(0);
				motif.setPublishTime(motifDate);
				motifList.add(0, motif);
			}
		}
		return motifList;
	}

	/**
	 * Same start-point rule as addInitYieldData, for rate entries, using the rate string "0".
	 */
	private List<DateValueEntity> addInitHiYieldData(
			List<DateValueEntity> motifDataList) {
		if (motifDataList != null && motifDataList.size() > 0) {
			String publishTime = motifDataList.get(0).getDateFull();
			if (!StringUtils.isEmpty(publishTime) && publishTime.length() >= 10) {
				publishTime = publishTime.substring(0, 10);
			} else {
				publishTime = "";
			}
			if (!publishTime.equals(motifDate)) {
				// 只有当两个时间不同的时候才添加一个起始为0的点的数据
				DateValueEntity dve = new DateValueEntity("0", motifDate);
				motifDataList.add(0, dve);
			}
		}
		return motifDataList;
	}

	/**
	 * 将列表转换成实体
	 * 
	 * @param motifList
	 * @return
	 */
	private List<DateValueEntity> changeToDataEntity(ArrayList<Motif> motifList) {
		// Each Motif becomes an entry of its yield as a string and its publishTime, in the same
		// order. A null list throws.
		ArrayList<DateValueEntity> result = new ArrayList<DateValueEntity>();
		for (Motif motif : motifList) {
			DateValueEntity data = new DateValueEntity(
					StringUtils.toString(motif.getYield()),
					motif.getPublishTime());
			result.add(data);
		}
		return result;
	}

	/**
	 * 今日和历史标签页面切换
	 * 
	 * @param viewId
	 */
	private void chartChange(int viewId) {
		// Both branches swap the tab colours and frames. Today always reloads its chart, while the
		// past tab loads only until it has succeeded once.
		switch (viewId) {
		case R.id.btn_now:
			layNow.setBackgroundColor(context.getResources().getColor(R.color.white));
			layPast.setBackgroundColor(context.getResources().getColor(R.color.detail_tab_bg));
			viewNow.setBackgroundColor(context.getResources().getColor(
					R.color.detail_rank_red_bg));
			viewPast.setBackgroundColor(context.getResources().getColor(R.color.detail_tab_bg));
			linearNow.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			btnNow.setTextColor(context.getResources()
					.getColor(R.color.main_foot_bg_color));
			btnPast.setTextColor(context.getResources().getColor(
					R.color.detail_tab_text_color));
			linearNow.setVisibility(View.VISIBLE);
			linearPast.setVisibility(View.GONE);
			linearMid.setVisibility(View.GONE);
			initChartNow();
			break;
		case R.id.btn_past:
			layNow.setBackgroundColor(context.getResources().getColor(R.color.detail_tab_bg));
			layPast.setBackgroundColor(context.getResources().getColor(R.color.white));
			viewNow.setBackgroundColor(context.getResources().getColor(R.color.detail_tab_bg));
			viewPast.setBackgroundColor(context.getResources().getColor(
					R.color.detail_rank_red_bg));
			linearPast.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			btnNow.setTextColor(context.getResources().getColor(
					R.color.detail_tab_text_color));
			btnPast.setTextColor(context.getResources()
					.getColor(R.color.main_foot_bg_color));
			linearPast.setVisibility(View.VISIBLE);
			linearNow.setVisibility(View.GONE);
			linearMid.setVisibility(View.VISIBLE);
			if (isFirst) {
				initChartOld();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 改变style
	 * 
	 * @param type
	 */
	private void changeStyle(int type) {
		// 0 turns on the adapter's static edit flags and hides the footer; 1 turns them off and
		// shows it. Any other value does nothing.
		if (type == 0) {
			MotifDetailStockAdapter.flag = true;
			MotifDetailStockAdapter.isOperate = true;
			btnFinish.setVisibility(View.VISIBLE);
			linearFooter.setVisibility(View.GONE);
		} else if (type == 1) {
			MotifDetailStockAdapter.flag = false;
			MotifDetailStockAdapter.isOperate = false;
			btnFinish.setVisibility(View.GONE);
			linearFooter.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 删除单项的函数
	 * 
	 * @param position
	 */
	public void delItem(int position) {
		Stock stock = (Stock) adapter.getItem(position);
		int type = stock.getTransStatus();
		// isNew is true for any non-zero value.
		boolean isNew = (stock.getIsNew() == 0) ? false : true;
		boolean isDown = type == 3 ? true : false;
		boolean isStop = type == 4 ? true : false;
		// 跌停或停牌且不是新加入的成分股时不能调仓
		if (isDown && !isNew) {
			UIHelper.ToastMessage(context, "成分股 " + stock.getName() + " 跌停,不能调仓！");
		} else if (isStop && !isNew) {
			UIHelper.ToastMessage(context, "成分股 " + stock.getName() + " 停牌,不能调仓！");
		} else {
			isMotify = true;
			// The weight is truncated before being added to cash, so 12.7 adds 12.
			point += (int) stock.getWeight();
			adapter.removeItem(position);
			// The static list is resynced to the adapter, so saving and modifyMotif both see the
			// removal.
			stockList = (ArrayList<Stock>) adapter.getListItems();
			adapter.notifyDataSetChanged();
			changeToModify(true);
			if (point > 0) {
				tvPoint.setText(StringUtils.toString(point));
				linearPoint.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 删除多项
	 */
	private void delItems() {
		Map<Integer, Boolean> map = adapter.getIsCheckMap();
		int count = adapter.getCount();
		isMotify = true;
		changeToModify(true);
		for (int i = 0; i < count; i++) {
			// Map keys are the original positions, so each index is shifted back by the number of
			// rows already removed. With rows 1 and 3 of 5 checked, row 1 is removed at 1 and row
			// 3 at 2.
			int position = i - (count - adapter.getCount());
			if (map.get(i) != null && map.get(i)) {
				Stock stock = (Stock) adapter.getItem(position);
				point += (int) stock.getWeight();
				adapter.getIsCheckMap().remove(i);
				adapter.removeItem(position);
			}
		}
		stockList = (ArrayList<Stock>) adapter.getListItems();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 更新牛栏
	 */
	private void updatMotif() {
		// Sends only each stock's id and weight. Rows with a null code are treated as cash and
		// left out.
		Motif tmpMotif = new Motif();
		ArrayList<Stock> tmpStock = new ArrayList<Stock>();
		String code;
		float tmpWeight;
		boolean isOverHalf = false, isCashOver = false, isZero = false; // 超过一半,现金超过30%,分配为零
		float weight = 0;
		for (int i = 0; i < stockList.size(); i++) {
			Stock stock = new Stock();
			code = stockList.get(i).getCode();
			tmpWeight = stockList.get(i).getWeight();
			if (code != null) {
				// A zero weight marks isZero and a weight above 50 marks isOverHalf. A cash row
				// above 30, or stock weights totalling under 70, marks isCashOver; for example, 40
				// + 25 = 65.
				if (tmpWeight == 0) {
					isZero = true;
				} else if (tmpWeight > 50) {
					isOverHalf = true;
				}
				stock.setStockId(stockList.get(i).getStockId());
				stock.setWeight(tmpWeight);
				weight += tmpWeight;
				tmpStock.add(stock);
			} else {
				if (code == null && tmpWeight > 30) {
					isCashOver = true;
				}
			}
		}
		if (weight < 70) {
			isCashOver = true;
		}
		tmpMotif.setId(StringUtils.toInt(motifId));
		tmpMotif.setStocks(tmpStock);
		final int tmpCount = tmpStock.size(); // 临时用来记录添加的数量
		// Fewer than 2 stocks or any flag blocks the save. Only one toast is shown, in this order:
		// zero weight (when there are at least 2 stocks), too few stocks, too much cash, over
		// half.
		if (isOverHalf || isCashOver || isZero || tmpCount < 2) {
			if (isZero && tmpCount >= 2) {
				UIHelper.ToastMessage(context, R.string.detail_modify_zero);
			} else if (tmpCount < 2) {
				UIHelper.ToastMessage(context, R.string.create_motif_img_min);
			} else if (isCashOver) {
				UIHelper.ToastMessage(context, R.string.cash_num_over);
			} else if (isOverHalf) {
				UIHelper.ToastMessage(context, R.string.point_over_half);
			}
		} else {
			// handler
			ItemHandler lHandler = new ItemHandler(
					MotifDetailActivity.this) {
				@Override
				public void handleMessage(Message msg) {
					// Only a 0 result clears the modified state and hides the effect button; other
					// codes show nothing.
					if (msg.what == 0) {
						isMotify = false;
						btnModifyEffect.setVisibility(View.GONE);
						UIHelper.ToastMessage(context, R.string.detail_modify_success);
					}
				}
			};
			// 由于是发送请求,使用线程
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						msg.what = api.updateMotif(tmpMotif, context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					lHandler.sendMessage(msg);
				};
			}.start();
		}
	}

	/*
	 * 显示需要调仓的信息
	 */
	private void inValidDataLoad() {
		ItemHandler ihandler = new ItemHandler(MotifDetailActivity.this) {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Modified modify = new Modified();
					int property = 0;
					// Sums the target proportions. If they do not reach 100, the rest is added as
					// a cash row, so 35 + 40 gives a cash row of 25.
					for (int i = 0; i < modifyList.size(); i++) {
						property += StringUtils.toInt(modifyList.get(i)
								.getProductProportion());
					}
					// An empty list sums to 0 and gets a single cash row of 100, and the effect
					// button still appears.
					if (property != 100) {
						modify.setSecurityId("一");
						modify.setProductProportion(StringUtils.toString(100
								- property));
						modify.setSecurityName("现金比例");
						modifyList.add(modify);
					}
					if (invalidAdapter == null) {
						invalidAdapter = new ModifyInfoAdapter(context,
								modifyList, R.layout.motif_detail_stock_item);
					}
					invalidAdapter.refresh(modifyList);
					btnModifyEffect.setVisibility(View.VISIBLE);
				} else {
					btnModifyEffect.setVisibility(View.GONE);
				}
			}
		};
		// 启动线程从后台获取数据
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					modifyList = api.getModifyMotifInfo(motifId, context);
					// A null list or an exception hides the effect button.
					msg.what = (modifyList == null) ? -1 : 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				ihandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 分享
	 */
	private void share() {
		// Passes the share text slots as filled by the last chart loaded.
		new StockShare(MotifDetailActivity.this,
				shareDest, motifId);
	}

	/**
	 * 更新
	 */
	private void modifyMotif() {
		intent = new Intent(this, CreateMotifActivity.class);
		// The shared static list goes to the editor with loadType 1. Its result code 200 is
		// handled in onActivityResult.
		intent.putExtra("stocks", stockList);
		intent.putExtra("motifId", motifId);
		intent.putExtra("loadType", 1);
		startActivityForResult(intent, 200);
	}

	/**
	 * 获取设置项的线条显示与否
	 */
	public void lineShowSet() {
		// The third flag is read from the key "curvefd". A missing preference means the line is
		// shown; otherwise it is shown only when the value equals CURVE_SHOW.
		String hz = appContext.getPreferences("curvehz");
		String sz = appContext.getPreferences("curvesz");
		String th = appContext.getPreferences("curvefd");
		isCurvehz = (hz == null) ? true : Constants.CURVE_SHOW.equals(hz) ? true : false;
		isCurvesz = (sz == null) ? true : Constants.CURVE_SHOW.equals(sz) ? true : false;
		isCurveth = (th == null) ? true : Constants.CURVE_SHOW.equals(th) ? true : false;
	}

	/**
	 * 切换bar图
	 * 
	 * @param flag
	 */
	public void changeToModify(boolean flag) {
		// true shows the modify button in place of share; false shows share instead.
		if (flag) {
			btnModify.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.GONE);
		} else {
			btnModify.setVisibility(View.GONE);
			btnShare.setVisibility(View.VISIBLE);
		}
	}

	// 获取现金点数
	private int countCashNum() {
		// Every entry's weight is truncated before summing. For example, 33.5, 33.5 and 20 sum to
		// 86, giving 14 cash points.
		int point = 0;
		if (stockList != null) {
			for (Stock stock : stockList) {
				point += (int) stock.getWeight();
			}
		}
		return 100 - point;
	}

	///获取新的stock列表
	private ArrayList<Stock> getNoCashList(){
		// Keeps only entries with a non-null code, in order; a null list gives an empty result.
		ArrayList<Stock> resultList = new ArrayList<Stock>();
		if(stockList != null){
			for(int i = 0; i < stockList.size(); i++){
				Stock stock = stockList.get(i);
				if(stock.getCode() != null){
					resultList.add(stock);
				}
			}
			return resultList;
		}else{
			return resultList;
		}
	}

	/**
	 * 关注和取消关注
	 */
	public void updatMotifAttent() {
		// handler
		ItemHandler lHandler = new ItemHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// 状态变成1
					if ("0".equals(isFollow)) {
						isFollow = "1";
						UIHelper.ToastMessage(context, R.string.attent_success);
						tvFattent.setTextColor(context.getResources().getColor(R.color.detail_tab_text_color));
						tvFattent.setText("取消关注");
					} else {
						UIHelper.ToastMessage(context, R.string.attent_cancel_success);
						isFollow = "0";
						tvFattent.setText("关注");
					}
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(context, R.string.point_notexist);
				} else if(msg.what == -5){
					UIHelper.ToastMessage(context, R.string.error_attent);
				} 
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// "0" sends a follow request and anything else sends an unfollow request.
					if ("0".equals(isFollow)) {
						msg.what = api.attentMotif(motifId, context);
					} else {
						msg.what = api.cancelAttentMotif(motifId, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -5; // 操作失败，关注状态不变
				}
				lHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 专注
	 */
	public void updatMotifPoint() {
		// handler
		ItemHandler lHandler = new ItemHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				// 0, -2 and -3 each show a toast. An exception gives -1, which shows nothing.
				if (msg.what == 0) {
					UIHelper.ToastMessage(context, R.string.point_success);
					tvfPoint.setTextColor(context.getResources().getColor(R.color.detail_tab_text_color));
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(context, R.string.point_notexist);
				} else if (msg.what == -3) {
					UIHelper.ToastMessage(context, R.string.point_have);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.what = api.pointMotif(motifId, context);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				lHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 刷新成分股列表并按行数重设列表高度
	 */
	private void refreshStockListView(ArrayList<Stock> stockList) {
		// Sizes the list to show every row with no scrolling of its own. Each row is two rank
		// heights plus a thirtieth, so a 45px rank and 6 stocks give (90 + 1) * 6 = 546.
		int size = 0;
		if (stockList != null) {
			size = stockList.size();
		}
		tvStockNum.setText("牛栏成分股（" + size + "）");
		int rkHeight = tvRank.getHeight();
		ViewGroup.LayoutParams params = lvStock.getLayoutParams();
		params.height = (rkHeight * 2 + rkHeight / 30) * size;
		lvStock.setLayoutParams(params);
		adapter.refresh(stockList);
	}
	
	/**
	 * 获取个人信息
	 */
	public void initUserMotifInfo() {
		ItemHandler handler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Missing picture bytes, including when the thread failed before setData and
				// getData returns an empty Bundle, show the default drawable.
				if (msg.what == 0) {
					Bundle data = msg.getData();
					byte[] pictBytes = data.getByteArray("pictBytes");				
					if (pictBytes != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(pictBytes, 0, pictBytes.length,null);
						ivSetUser.setImageBitmap(bitmap);
					} else {
						ivSetUser.setImageResource(R.drawable.tmp);
					}
					// 设置当日评论
					String dayComment = data.getString("dayComment");
					if (!StringUtils.isEmpty(dayComment)) {
						tvUserComment.setText(dayComment);
					}
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				Bitmap pictureBitmap= null;
				try {
					pictureBitmap = api.getUserPicture(userName, context);
					String dayComment = api.getDayComment(motifId, context);
					Bundle data = new Bundle();
					if (pictureBitmap != null) {
						// The bitmap travels as bytes inside the Bundle and is decoded again in
						// the handler.
						byte[] pictBytes= ImageUtils.bitmapToBytes(pictureBitmap);
						data.putByteArray("pictBytes", pictBytes);
						msg.what = 0;
					} else {
						msg.what = 0; // 没有头像时显示默认头像，当日评论照常显示
					}
					data.putString("dayComment", dayComment);
					msg.setData(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 加载当前观点的评论
	 */
	private void loadComments(final boolean isUComment) {
		// Stored in a field so the worker thread can tell a reload after posting from a page
		// append.
		isUpdateComment = isUComment;
		ItemHandler mHandler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
				    Map<String,Object> commentDataTmp = (Map<String, Object>) msg.obj;
					List<CommentEntity> commentListTmp = (List<CommentEntity>) commentDataTmp.get("comments");
				    List<CommentEntity> commentList = (List<CommentEntity>) commentData.get("comments");
					if(commentListTmp != null){
						// The new page goes at the head of the cached list, in front of the
						// comments already shown.
						commentList.addAll(0, commentListTmp); //加在头部
					}
					String allCount = (String) commentDataTmp.get("count");
					// The server may return the text "null" for the count, which is shown as 0.
					if("null".equals(allCount)){
						allCount = "0";
					}
					tvCommentNum.setText("评论（"+ allCount +"）");					
					commentAdapter = new MotifDetailCommentAdapter(context,commentList, R.layout.motif_detail_comment_item);
					int size = commentList.size();
					// The height covers at most listVol rows, using the same row formula as the
					// stock list.
					if(size > listVol){
						size = listVol;
					}
					// 计算listview的具体高度
					int rkHeight = tvRank.getHeight(); 
					android.view.ViewGroup.LayoutParams params = lvComment.getLayoutParams();	
					params.height = (rkHeight * 2 + rkHeight / 30) * size;
					lvComment.setLayoutParams(params);	
					lvComment.setAdapter(commentAdapter);
				}
				// Called for every outcome, so the pull-to-refresh header always resets.
				lvComment.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
			}
		};
		// 启动线程从后台获取数据
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					List<CommentEntity> commentList = (List<CommentEntity>) commentData.get("comments");
					if(commentList == null){
						commentList = new ArrayList<CommentEntity>();
	                    commentData.put("comments",commentList);
					}
					// A refresh after posting starts a new cached list, so the request starts again
					// at 0; the list shown stays as it is until the handler shows the new one.
					if(isUpdateComment){
						commentList = new ArrayList<CommentEntity>();
						commentData.put("comments",commentList);
					}
					// The window starts at the number of cached comments. With 10 cached, it
					// requests 10 to 15.
					int size = commentList.size();
					commentEnd = size;
					commentStart = commentEnd;
					commentEnd = commentEnd + listVol; 
				    Map<String,Object> commentDataTmp = api.getMotifComments(context, motifId,StringUtils.toString(commentStart),StringUtils.toString(commentEnd));
				    if(commentDataTmp == null){
							// -1 means no data and -2 an exception; the handler only refreshes the
							// list for 0.
							msg.what = -1; //没有评论
				    }else{
					    msg.what = 0; //表示接受到评论
					    msg.obj = commentDataTmp;
				    }
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
   //更新用户当日评论
	public void updatDayComment() {
		// handler
		ItemHandler lHandler = new ItemHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				// Success hides the save button again, and -2 shows the failure toast. Other codes
				// show nothing.
				if (msg.what == 0) {
					UIHelper.ToastMessage(context, R.string.daycomment_success);
					btnDayComment.setVisibility(View.GONE);
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(context, R.string.daycomment_fail);
				} 
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The text is read when the thread runs, not when the button was clicked.
					String dayComment = tvUserComment.getText().toString();
					msg.what = api.updateDayComment(dayComment, motifId, context);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
				}
				lHandler.sendMessage(msg);
			}
		}.start();
	}
	
	//发表观点
	public void createComment() {
		// handler
		ItemHandler lHandler = new ItemHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					UIHelper.ToastMessage(context, R.string.comment_success);
					// After a successful post the comments reload from the start, showing the new
					// one, and the input is cleared.
					loadComments(true);
					etComment.setText(""); //清空评论内容
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(context, R.string.comment_fail);
				} 
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String comment = etComment.getText().toString();
					// Posts the input text as it is when the thread runs. The click handler has
					// already rejected empty text.
					msg.what = api.createMotifComment(comment, motifId, context);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
				}
				lHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/***
	 * 收到广播后作出相应的处理工作。
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		// 重写onReceive方法
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the current static point value and hides the row when it is 0.
			if (intent.getAction().equals("updatePoint")) {
				tvPoint.setText(StringUtils.toString(point));
				if (point != 0) {
					linearPoint.setVisibility(View.VISIBLE);
				} else {
					linearPoint.setVisibility(View.GONE);
				}
			}
		}
	};
	
    /**
     * Written by loadComments before its thread starts and read by that thread.
     */
    private boolean isUpdateComment = false;
}
