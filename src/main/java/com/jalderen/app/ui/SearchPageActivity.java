/*
 * Drives a search screen with two pages: a default page of plate labels and filter buttons, and a
 * results page with a topic list and a user list that grow by pages as the user scrolls. Each
 * search or filter click records in operatType which query built the first page and sets loadType.
 * It then starts a background thread that fetches the first page and posts to an ItemHandler,
 * whose handleMessage switches the page with changeStyle and installs a new adapter. onLoad later
 * reads loadType, operatType, key and plate to fetch the next page, starting from the current list
 * size. Many of these fields are static, so their values carry over between instances of the
 * activity.
 */
package com.jalderen.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.adapter.FivemotifAdapter;
import com.jalderen.app.adapter.PlateGridAdapter;
import com.jalderen.app.adapter.SearchUserAdapter;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.Constants;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.context.AppConfig;
import com.jalderen.app.entity.Motif;
import com.jalderen.app.entity.Person;
import com.jalderen.app.entity.Plate;
import com.jalderen.app.entity.Stock;
import com.jalderen.app.widget.UpRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the click listener of every button and tab, and as the load listener of both
 * UpRefreshListViews, so a load request from either list reaches the same onLoad.
 */
public class SearchPageActivity extends BaseActivity implements View.OnClickListener,UpRefreshListView.OnLoadListener{
	private Context context = null;
	
	private View viewDefault = null;
	private View viewMotif = null;
	private View viewUser = null;
	private View viewContent = null;
	private View tvMotifmore = null;
	private View tvUsermore = null;
	private View motifDivider = null;
	private View userDivider = null;
	private View tabUser;
	private View tabMotif;
	private EditText edtSearch;
	
	private TextView tvSearch;
	private TextView tvShake;
	private TextView tvBack;
	private TextView tvUser;
	private TextView tvUserName;
	private TextView tvUnum;
	private TextView tvMotif;
	private TextView tvMnum;
	/**
	 * Selects what onLoad pages: 0 the user list, 1 the topic list; with any other value, such as
	 * the initial -1, onLoad starts no request.
	 */
	private static int loadType = -1;
	/**
	 * userStart and userEnd hold the item range of the last user page request, recomputed from
	 * userList's size on each load.
	 */
	private static int userStart = 0;
	private static int userEnd = 0;
	private static int motifStart = 0;
	private static int motifEnd = 0;
	/**
	 * Page size; every paging request asks for this many more items past the current list size.
	 */
	private static int listVol = 10;
	
	/**
	 * Set by the label, wave and statue handlers and passed to changeTabTitle when a keyword
	 * search starts.
	 */
	private static int styleType = 1;
	private AlertDialog myDialog;
	private AlertDialog motifDetailDialog;
	
	
	/**
	 * These lists back the adapters; paging appends to the same list objects and then refreshes
	 * the adapter, so row positions in the click listeners index these lists directly.
	 */
	private List<Person> userList = null;
	private List<Motif> motifList = null;
	private List<Motif> motifList1;
	private SearchUserAdapter userAdapter;
	
	private Button btn_label_one = null;
	private Button btn_label_two = null;
	private Button btn_label_three = null;
	
	private Button btn_zb_one = null;
	private Button btn_zb_two = null;
	private Button btn_zb_three = null;
	private Button btn_zb_four = null;
	private Button btn_zb_five = null;
	private Button btn_zb_six = null;
	
	private Button btn_cz_one = null;
	private Button btn_cz_two = null;
	private Button btn_cz_three = null;
	private Button btn_cz_four = null;
	
	private TextView head_current = null;
	private TextView head_yield = null;
	private TextView head_five = null;
	private TextView head_bd = null; 
	
	//默认板块
	private GridView gvPlate = null;
	private View viewPlate = null;
	private View viewMorePlate = null;
	private TextView tvPlateMore = null;
	private PlateGridAdapter plateAdapter;
	public List<Plate> plateList;
		 
	
	private UpRefreshListView lsvMotif;
	private UpRefreshListView lsvUser;
	private FivemotifAdapter motifAdapter;
	/**
	 * Label of the last chosen plate, reused by onLoad when operatType is 2.
	 */
	private String plate = null;
	/**
	 * Search keyword with all whitespace removed, reused by onLoad for user paging and for topic
	 * paging when operatType is 1.
	 */
	private static String key = null;
	private View progress;
	private int pageType = 0; //  0 默认界面  1 关键字搜索结果列表界面 
	private List<Motif> tmpList = new ArrayList<Motif>();
	private List<Motif> tmpList1 = new ArrayList<Motif>();
	private AnimationDrawable loadingAnimation;
	private FrameLayout frame;
	private View refreshView;
	private static int operatType = -1;//设置操作类型，用于分页  1 key 2 plate 3~5 top label 6~8 wave 9~12 statue
	
	private static boolean isUserMore = false;
	private static boolean isMotifMore = false;
	/**
	 * True while the expanded plate grid is shown; flipped on each call to showMorePlate.
	 */
	private boolean isPlateMore = false;
	
	private TextView shakeSearch;
	private View viewBack;
	
	List<Stock> otherlist =new ArrayList<Stock>();
	private Motif motif = null;
	int white=0;
	int mblue=0;
	
	/**
	 * Shared by all worker threads in this activity for every network request.
	 */
	private ApiClient api = new ApiClient();
	Typeface iconfont = null;
	Intent intent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_page);
		context = this;
		initView();
	}
	/**
	 * Looks up views and wires listeners, then calls pageLoad last so the plate request starts
	 * only after the label buttons exist.
	 */
	private void initView() {
		// Typeface.createFromAsset throws if this font file is missing from the assets.
		iconfont = Typeface.createFromAsset(getAssets(),"iconfont/icomoon.ttf");
		tvSearch = (TextView)findViewById(R.id.search_tv_search);
		tvBack = (TextView)findViewById(R.id.search_back);
		tvShake = (TextView)findViewById(R.id.search_tv_shake);
		pageType = 0;
		
		tvSearch.setTypeface(iconfont);
		tvSearch.setOnClickListener(this);
		tvShake.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		
		viewDefault = findViewById(R.id.linear_search_default);
		viewContent = findViewById(R.id.linear_search_lsv);
		
		tabUser = findViewById(R.id.search_btn_user);
		tabMotif = findViewById(R.id.search_btn_motif);
		tvUser = (TextView)findViewById(R.id.search_user);
		tvMotif = (TextView)findViewById(R.id.search_motif);
		
		tvUnum = (TextView)findViewById(R.id.search_user_num);
		tvMnum = (TextView)findViewById(R.id.search_motif_num);
		
		tabUser.setOnClickListener(this);
		tabMotif.setOnClickListener(this);
		
		edtSearch = (EditText)findViewById(R.id.search_edt_search);
		btn_label_one = (Button)findViewById(R.id.btn_search_label_one);
		btn_label_two =(Button)findViewById(R.id.btn_search_label_two);
		btn_label_three =(Button)findViewById(R.id.btn_search_label_three);
		
		btn_label_one.setOnClickListener(this);
		btn_label_two.setOnClickListener(this);
		btn_label_three.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so these calls must come after it; the label
		// buttons stay unclickable until pageLoad's handler fills them with plate labels, so an
		// early tap cannot search with the layout's own text.
		btn_label_one.setClickable(false);
		btn_label_two.setClickable(false);
		btn_label_three.setClickable(false);
		
		//周波
		btn_zb_one = (Button)findViewById(R.id.btn_search_zb_one);
		btn_zb_two =(Button)findViewById(R.id.btn_search_zb_two);
		btn_zb_three =(Button)findViewById(R.id.btn_search_zb_three);
		
		btn_zb_four = (Button)findViewById(R.id.btn_search_zb_four);
		btn_zb_five =(Button)findViewById(R.id.btn_search_zb_five);
		btn_zb_six =(Button)findViewById(R.id.btn_search_zb_six);
		
		btn_zb_one.setOnClickListener(this);
		btn_zb_two.setOnClickListener(this);
		btn_zb_three.setOnClickListener(this);
		btn_zb_four.setOnClickListener(this);
		btn_zb_five.setOnClickListener(this);
		btn_zb_six.setOnClickListener(this);
		
		//形态
		btn_cz_one =(Button)findViewById(R.id.btn_search_cz_one);
		btn_cz_two =(Button)findViewById(R.id.btn_search_cz_two);
		btn_cz_three =(Button)findViewById(R.id.btn_search_cz_three);
		btn_cz_four =(Button)findViewById(R.id.btn_search_cz_four);
		
		btn_cz_one.setOnClickListener(this);
		btn_cz_two.setOnClickListener(this);
		btn_cz_three.setOnClickListener(this);
		btn_cz_four.setOnClickListener(this);
		
		
		lsvMotif = (UpRefreshListView)findViewById(R.id.search_lsv_motif);
		lsvUser = (UpRefreshListView)findViewById(R.id.search_lsv_user);
		
		// Both lists share one listener; onLoad picks the list to page from loadType, not from
		// which list asked.
		lsvMotif.setOnLoadListener(this);
		lsvUser.setOnLoadListener(this);
		//点击后跳转主题详情页面
		lsvMotif.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Reads motifList at click time, which paging keeps in the same order as the
				// adapter rows.
				Motif motif=motifList.get(position);
            	int isFollowed = motif.getIsFollow();
             	
            	intent =new Intent(SearchPageActivity.this,MotifDetailActivity.class);
             	intent.putExtra("id", StringUtils.toString(motif.getId()));
             	intent.putExtra("motifName", motif.getTitle());
             	// Keeps only the first ten characters of createTime, so a shorter value throws
             	// here.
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
             	
             	// isMyMotif is 2 for a topic the user follows (isFollow equals 1) and 3 otherwise.
             	if(isFollowed==1){
             		intent.putExtra("isMyMotif", 2);
             	}else{
             		intent.putExtra("isMyMotif", 3);
             	}
             	
				startActivity(intent);
          	
			}
		});
		
		//点击后跳转个人信息页面
				lsvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
							int position, long rowId) {
						// The row position indexes userList, the same list object the user adapter
						// shows.
						Person user =userList.get(position);
			          	///查看的用户的信息
		            	String id = StringUtils.toString(user.getId());
		            	String name =user.getUser_Name();
		            	intent =new Intent(SearchPageActivity.this,OthersActivity.class);//个人中心
		             	intent.putExtra("id", id);
		             	intent.putExtra("name", name);
		             	startActivity(intent);
					}
				});
		
		//默认板块GridView
		gvPlate = (GridView)findViewById(R.id.gv_plate);
		viewPlate = findViewById(R.id.search_plate_default_view);
		viewMorePlate = findViewById(R.id.search_plate_more_view);
		tvPlateMore = (TextView)findViewById(R.id.tv_search_plate_more);
		
		tvPlateMore.setOnClickListener(this);
		
		gvPlate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int postion, long id) {
				// The plate name comes from the tapped cell's button text, not from plateList.
				Button btn = (Button) view.findViewById(R.id.gv_btn);
				plate = btn.getText().toString();
				// loadType and operatType are set before the fetch so that scrolling the result
				// keeps paging by this plate.
				loadType = 1;
				operatType = 2;
				getDataByPlate(plate);
			}
		});
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edt) {
				// Emptying the search box returns to the default page and stops both lists from
				// loading more; changeStyle(0) turns loading back on.
				if(edtSearch.getText().length() == 0){
					changeStyle(1);
					lsvMotif.setStop(true);
					lsvUser.setStop(true);
				}
			}
		});
		pageLoad();
	}	
	
	/**
	 * Fills plateList for the label buttons and the plate grid. A comma-joined label string stored
	 * in AppConfig is used when its stored date equals today's date string; otherwise the list is
	 * fetched with getPlateList. The handler fills the three label buttons only when the list came
	 * back non-empty.
	 */
	private void pageLoad() {
		ItemHandler phandler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				// Reads indices 0 to 2, so the plate list must hold at least three entries.
				if(msg.what == 0){
					changeStyle(1);
					btn_label_one.setText(plateList.get(0).getLabel());
					btn_label_two.setText(plateList.get(1).getLabel());
					btn_label_three.setText(plateList.get(2).getLabel());
					btn_label_one.setClickable(true);
					btn_label_two.setClickable(true);
					btn_label_three.setClickable(true);
				}
			}
		};
		new Thread(){
			public void run() { 
				Message msg = new Message();
				// -1 is the default, so an exception or an empty list leaves the label buttons
				// unclickable.
				msg.what = -1;
				try {
					AppConfig config = AppConfig.getAppConfig(context);
						String plateStr = null;
						// The cache is two AppConfig entries: plateList, the labels joined by
						// commas, and plateDate, the day they were stored.
						plateStr = config.get("plateList");
						boolean isToday = true;
						// Dates are compared as the strings StringUtils.dateToString produces, so
						// any other day's string, or no stored date, means a fresh fetch.
						String now = StringUtils.dateToString(new Date());
					if(plateStr != null){
						String storeDate = config.get("plateDate");
						if(storeDate.equals(now)){
							// Rebuilds Plate objects that carry only their label; labels A, B and
							// C stored as "A,B,C" come back as three plates.
							String[] tmp = plateStr.split(",");
							Plate tmpPlate = null;
							plateList = new ArrayList<Plate>();
							for(String str : tmp){
								tmpPlate = new Plate();
								tmpPlate.setLabel(str);
								plateList.add(tmpPlate);
							}
						}else{
							plateList = api.getPlateList(context);
							isToday = false;
						}
					}else{
						isToday = false;
						plateList = api.getPlateList(context);
					}
					// Joins the labels with commas and no leading comma: plates A, B, C give "A",
					// then "A,B", then "A,B,C".
					if(!isToday){
						String tmpStr = "";
						Map<String,String> tmpMap = new HashMap<String,String>();
						for(Plate plate : plateList){
							if(!tmpStr.equals("")){
								tmpStr += ","+plate.getLabel().toString();
							}else{
								tmpStr += plate.getLabel().toString();
							}
						}
						tmpMap.put("plateDate", now);
						tmpMap.put("plateList", tmpStr);
					}
					// A null or empty list keeps msg.what at -1.
					if(plateList != null && !plateList.isEmpty()){
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				phandler.sendMessage(msg);
			};
		}.start();
		
	}
	/**
	 * Runs a keyword search that returns both result kinds at once: getSearchIndex gives a map
	 * whose "user" and "motif" entries replace both lists, and on success both adapters are
	 * rebuilt on the new lists. A failed request, or a map value that is not an ArrayList, sends
	 * -1 and leaves the screen as it was.
	 */
	private void DataLoad(final String key) {
		ItemHandler handler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0){
					// changeStyle(0) runs before the adapters are set; it sets loadType to 1,
					// turns paging back on and shows the counts of both new lists in the tabs.
					changeStyle(0);
					
					userAdapter = new SearchUserAdapter(context, userList, R.layout.search_user_item);
					lsvUser.setAdapter(userAdapter);
					
					motifAdapter = new FivemotifAdapter(context,motifList,R.layout.widget_niurr_info_layer,Constants.TOP_CONDI_TYPE_TOTAL);
					lsvMotif.setAdapter(motifAdapter);
				}
			}
		};
		new Thread(){
			public void run() { 
				Message msg = new Message();
				try {
					Map<String,Object> map = api.getSearchIndex(context, key);
					userList = (ArrayList<Person>) map.get("user");
					motifList = (ArrayList<Motif>) map.get("motif");
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
	@Override
	public void onLoad() {
		if(loadType == 0){		//当loadType == 0 时 分页加载用户列表
			ItemHandler handler = new ItemHandler(this){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what == 0){
						// The page arrives in the message Bundle; putParcelableArrayList needs
						// Person to be Parcelable and the list to be an ArrayList.
						ArrayList<Person> tmpList = msg.getData().getParcelableArrayList("user");
						// A null userList means nothing was loaded yet, so the page itself becomes
						// the list.
						if(userList == null){
							userList = tmpList;
						}else{
							userList.addAll(tmpList);
						}
						if(userAdapter == null){
							userAdapter = new SearchUserAdapter(context, userList, R.layout.search_user_item);
							lsvUser.setAdapter(userAdapter);
						}else{
							// The adapter already holds userList, so refresh passes it the same
							// list that the page was appended to.
							if(userList != null) {
								// 刷新列表
								userAdapter.refresh(userList);
							}
						}
					}
					// Signals the list that this page is done, or failed, so the next scroll can
					// trigger another load.
					lsvUser.loadComplete();
				}
			};
			new Thread(){
				public void run() { 
					Message msg = new Message();
					try {
						// Paging is by item count: with 20 users loaded this asks for items 20 to
						// 30 (listVol is 10). userList must already be set by DataLoad, or the
						// exception path sends -1 and the list only ends its loading.
						userStart = userList.size();
						userEnd = userStart;
						userEnd = userEnd + listVol;
						List<Person> userPage = api.getSearchUserList(context,key,StringUtils.toString(userStart),StringUtils.toString(userEnd));

						// Copied into an ArrayList because the Bundle call takes only that type.
						ArrayList<Person> userListSend = new ArrayList<Person>();
						userListSend.addAll(userPage);
						Bundle data = new Bundle();
						data.putParcelableArrayList("user", userListSend);
						msg.setData(data);
						msg.what = 0;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
					}
					handler.sendMessage(msg);
				};
			}.start();
		}else if(loadType == 1){		//当loadType==  1时 用搜索到具体数据，根据不同操作符分页加载主题列表
			ItemHandler handler = new ItemHandler(this){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what == 0){
						// Mirrors the user branch: the first page becomes motifList, later pages
						// are appended and the adapter is refreshed.
						ArrayList<Motif> tmpList = msg.getData().getParcelableArrayList("motif");
						if(motifList == null){
							motifList = tmpList;
						}else{
							motifList.addAll(tmpList);
						}
						if(motifAdapter == null){
							motifAdapter = new FivemotifAdapter(context,motifList,R.layout.widget_niurr_info_layer,Constants.TOP_CONDI_TYPE_TOTAL);
							lsvMotif.setAdapter(motifAdapter);
						}else{
							if(motifList != null) {
								// 刷新列表
								motifAdapter.refresh(motifList);
							}
						}
					}
					// Ends the topic list's loading state whether the page arrived or failed, so a
					// later scroll can load again.
					lsvMotif.loadComplete();
				}
			};
			new Thread(){
				public void run() { 
					Message msg = new Message();
					try {
						// After a first page of 10 topics this asks for items 10 to 20; a null
						// motifList throws here and the handler gets -1.
						motifStart = motifList.size();
						motifEnd = motifStart;
						motifEnd = motifEnd + listVol;
						List<Motif> tmpList = new ArrayList<Motif>();
						// Repeats the query that built the first page: 1 keyword, 2 plate, 3 to 5
						// top label types 1 to 3, 6 to 8 wave types 1 to 3, 9 to 12 statue types 1
						// to 4. Any other operatType leaves tmpList empty, so nothing is appended.
						switch(operatType){
						case 1:
							tmpList = api.getSearchMotifList(context, key,StringUtils.toString(motifStart),StringUtils.toString(motifEnd));
							break;
						case 2:
							tmpList = api.searchByPlate(plate, motifStart, motifEnd, context);
							break;
						case 3:
							// The constant 2 matches the second argument getDateByLabel uses for
							// the first page, so later pages come from the same query.
							tmpList = api.searchByTopLabel(1, 2, motifStart, motifEnd, context);
							break;
						case 4:
							tmpList = api.searchByTopLabel(2, 2, motifStart, motifEnd, context);
							break;
						case 5:
							tmpList = api.searchByTopLabel(3, 2, motifStart, motifEnd, context);
							break;
						case 6:
							tmpList = api.searchByWave(1, motifStart, motifEnd, context);
							break;
						case 7:
							tmpList = api.searchByWave(2, motifStart, motifEnd, context);
							break;
						case 8:
							tmpList = api.searchByWave(3, motifStart, motifEnd, context);
							break;
						case 9:
							tmpList = api.searchByStatue(1, motifStart, motifEnd, context);
							break;
						case 10:
							tmpList = api.searchByStatue(2, motifStart, motifEnd, context);
							break;
						case 11:
							tmpList = api.searchByStatue(3, motifStart, motifEnd, context);
							break;
						case 12:
							tmpList = api.searchByStatue(4, motifStart, motifEnd, context);
							break;
						default:
							break;
						}
						ArrayList<Motif> motifListSend = new ArrayList<Motif>();
						motifListSend.addAll(tmpList);
						Bundle data = new Bundle();
						data.putParcelableArrayList("motif", motifListSend);
						msg.setData(data);
						msg.what = 0;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
					}
					handler.sendMessage(msg);
				};
			}.start();
		}
		
	}
	/**
	 * Loads the first ten topics for a top label type and replaces motifList with them; onClick
	 * sets operatType 3 to 5 beforehand so that onLoad continues the same query.
	 */
	private void getDateByLabel(final int type){
		ItemHandler lhandler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					// Recorded so the next keyword search passes this type to changeTabTitle.
					styleType = type;
					changeStyle(0);
					motifAdapter = new FivemotifAdapter(context,motifList,R.layout.widget_niurr_info_layer,Constants.TOP_CONDI_TYPE_TOTAL);
					lsvMotif.setAdapter(motifAdapter);
				}
			}
		};
		new Thread(){
			public void run() { 
				Message msg = new Message();
				try {
					motifList = api.searchByTopLabel(type, 2, 0, 10, context);
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				lhandler.sendMessage(msg);
			};
		}.start();
	}	
	
	/**
	 * Loads the first ten topics for a wave type; onClick sets operatType 6 to 8 beforehand for
	 * paging, and the handler records styleType 4.
	 */
	private void getDateByZb(final int type){
		ItemHandler zhandler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					styleType = 4;
					changeStyle(0);
					motifAdapter = new FivemotifAdapter(context,motifList,R.layout.widget_niurr_info_layer,Constants.TOP_CONDI_TYPE_TOTAL);
					lsvMotif.setAdapter(motifAdapter);
				}
			}
		};
		new Thread(){
			public void run() { 
				Message msg = new Message();
				try {
					motifList = api.searchByWave(type, 0, 10, context);
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				zhandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Loads the first ten topics for a statue type; onClick sets operatType 9 to 12 beforehand for
	 * paging, and the handler records styleType 0.
	 */
	private void getDateByCz(final int type){
		ItemHandler chandler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					styleType = 0;
					changeStyle(0);
					motifAdapter = new FivemotifAdapter(context,motifList,R.layout.widget_niurr_info_layer,Constants.TOP_CONDI_TYPE_TOTAL);
					lsvMotif.setAdapter(motifAdapter);
				}
			}
		};
		
		new Thread(){
			public void run() { 
				Message msg = new Message();
				try {
					motifList = api.searchByStatue(type, 0, 10, context);
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				chandler.sendMessage(msg);
			};
		}.start();
		
	}	
	/**
	 * Loads the first ten topics of a plate and replaces motifList; callers set plate and
	 * operatType 2 so that onLoad pages the same plate.
	 */
	private void  getDataByPlate(final String label){
		ItemHandler phandler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				// On failure the previous page and adapter stay as they are.
				if(msg.what == 0){
					changeStyle(0);
					motifAdapter = new FivemotifAdapter(context,motifList,R.layout.widget_niurr_info_layer,Constants.TOP_CONDI_TYPE_TOTAL);
					lsvMotif.setAdapter(motifAdapter);
				}
			}
		};
		new Thread(){
			public void run() { 
				Message msg = new Message();
				try {
					motifList = api.searchByPlate(label, 0, 10, context);
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				phandler.sendMessage(msg);
			};
		}.start();  
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_back:
			// Back closes the activity from the default page, and from the results page returns to
			// the default page instead.
			if(pageType == 0){
				finish();
			}else if(pageType == 1){
				changeStyle(1);
				pageType = 0;
			}
			break;
		case R.id.search_tv_shake:					//点击摇一摇查看摇一摇页面
			Intent i = new Intent(this,ShakeActivity.class);
			startActivity(i);
			break;
		case R.id.search_tv_search:		
			changeTabTitle(styleType);
			pageType = 1;
			// Both lists are cleared so that the new search replaces them rather than appending;
			// loadType becomes 1 later, when DataLoad's handler calls changeStyle(0).
			userList = null;
			motifList = null;
			operatType = 1;
			motifStart = 0;
			motifEnd = 0;
			// The regex removes every whitespace run, so " ab c " becomes "abc".
			key = edtSearch.getText().toString().replaceAll("\\s*", "");		//获取搜索文本框中的内容并去除空格
			// An empty keyword starts no request and only clears the field.
			if(!key.equals("")){
				//切换软键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// With HIDE_NOT_ALWAYS, toggleSoftInput hides the keyboard opened for typing
				// before the request starts.
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				DataLoad(key);
			}else{
				edtSearch.setText("");
			}
			break;
		case R.id.tv_search_plate_more:			//默认板块更多
			showMorePlate();	
			break;

		//板块标签 1
		case R.id.btn_search_label_one:
			changeTabTitle(0);
			pageType = 1;
			loadType = 1;
			operatType = 2;
			plate = btn_label_one.getText().toString();
			getDataByPlate(plate);
			break;

		//板块标签 2
		case R.id.btn_search_label_two:
			changeTabTitle(0);
			pageType = 1;
			loadType = 1;
			operatType = 2;
			plate = btn_label_two.getText().toString();
			getDataByPlate(btn_label_two.getText().toString());
			
			break;

		//板块标签 3
		case R.id.btn_search_label_three:
			changeTabTitle(0);
			pageType = 1;
			loadType = 1;
			plate = btn_label_three.getText().toString();
			operatType = 2;
			getDataByPlate(btn_label_three.getText().toString());
			
		break;
		
		//周波标签 1
		case R.id.btn_search_zb_one:
			// The first three wave buttons use top label queries with operatType 3 to 5; the last
			// three use wave queries with 6 to 8. These numbers must stay in step with onLoad's
			// switch.
			changeTabTitle(1);
			loadType = 1;
			pageType = 1;
			operatType = 3;
			getDateByLabel(1);
			break;
		//周波标签 2
		case R.id.btn_search_zb_two:
			changeTabTitle(2);
			pageType = 1;
			loadType = 1;
			operatType = 4;
			getDateByLabel(2);
			
			break;
		//周波标签 3
		case R.id.btn_search_zb_three:
			
			changeTabTitle(3);
			pageType = 1;
			loadType = 1;
			operatType = 5;
			getDateByLabel(3);
			break;
		//周波标签 4
		case R.id.btn_search_zb_four:
			changeTabTitle(4);
			pageType = 1;
			loadType = 1;
			operatType = 6;
			getDateByZb(1);
			break;
			
		//周波标签 5
		case R.id.btn_search_zb_five:
			changeTabTitle(4);
			pageType = 1;
			loadType = 1;
			operatType = 7;
			getDateByZb(2);
			
			break;
		//周波标签 6
		case R.id.btn_search_zb_six:
			
			changeTabTitle(4);
			pageType = 1;
			loadType = 1;
			operatType = 8;
			getDateByZb(3);
			break;
		
		//形态标签1	
		case R.id.btn_search_cz_one:
			changeTabTitle(0);
			pageType = 1;
			loadType = 1;
			operatType = 9;
			getDateByCz(1);
			break;
		//形态标签2
		case R.id.btn_search_cz_two:
			changeTabTitle(0);
			pageType = 1;
			operatType = 10;
			loadType = 1;
			
			getDateByCz(2);
			
			
			break;
		//形态标签 3	
		case R.id.btn_search_cz_three:
			changeTabTitle(0);
			pageType = 1;
			loadType = 1;
			operatType = 11;
			getDateByCz(3);
			
			break;
		//形态标签 4		
		case R.id.btn_search_cz_four:
			changeTabTitle(0);
			pageType = 1;
			
			loadType = 1;
			operatType = 12;
			getDateByCz(4);
			
			break;
		// Switching tabs also switches loadType inside changeStyle, so the next scroll pages the
		// list that is now visible.
		case R.id.search_btn_user:		//用户页面触发 Style = 2
			changeStyle(2);
			break;
		case R.id.search_btn_motif:		//主题页面触发 Style = 0
			changeStyle(0);
			break;
		default:
			break;
		}
	}
	
	private void changeTabTitle(int type){
		switch(type) {
		case 0:
		case 1:
		case 2:
			
		case 3:
			
		case 4:
			
		case 5:
		
		case 6:
		
		case 7:
		
		case 8:
		
		default:
			break;
		}
	}
	
	/**
	 * Switches between pages: 0 shows the topic tab, 1 the default page, 2 the user tab, and 4
	 * shows the topic list without recolouring the tabs. Only 0 and 2 set loadType, and they
	 * recolour the tabs and rewrite both counts from the current lists.
	 */
	private void changeStyle(int type){
		//颜色
		int press = context.getResources().getColor(R.color.detail_head_bg);
		int unPress = context.getResources().getColor(R.color.search_tab_unpress);
		int textPress =  context.getResources().getColor(R.color.search_tab_press);
		int textUpress = context.getResources().getColor(R.color.search_txt);
		// Counts are cleared first, so a null or empty list shows no count.
		tvUnum.setText("");
		tvMnum.setText("");
		switch(type){
		case 0:		
			loadType = 1;
			// Re-enables loading on both lists after the search box's watcher stopped them.
			lsvMotif.setStop(false);
			lsvUser.setStop(false);
			viewDefault.setVisibility(View.GONE);
			viewContent.setVisibility(View.VISIBLE);
			lsvMotif.setVisibility(View.VISIBLE);
			tabMotif.setBackgroundColor(press);
			tabUser.setBackgroundColor(unPress);
			lsvUser.setVisibility(View.GONE);
			tvMotif.setTextColor(textPress);
			tvMnum.setTextColor(textPress);
			tvUser.setTextColor(textUpress);
			tvUnum.setTextColor(textUpress);
			// The count is the number of rows loaded so far: 20 after one extra page of 10, not a
			// server total.
			if(userList != null && userList.size()>0){
				tvUnum.setText("("+userList.size()+")");
			}
			if(motifList != null && motifList.size()>0){
				tvMnum.setText("("+motifList.size()+")");
			}
			break;
		case 1:		//默认界面
			viewDefault.setVisibility(View.VISIBLE);
			viewContent.setVisibility(View.GONE);
			break;
		case 2:		//加载用户列表界面
			loadType = 0;
			viewDefault.setVisibility(View.GONE);
			viewContent.setVisibility(View.VISIBLE);
			tabMotif.setBackgroundColor(unPress);
			tabUser.setBackgroundColor(press);
			lsvMotif.setVisibility(View.GONE);
			lsvUser.setVisibility(View.VISIBLE);
			tvMotif.setTextColor(textUpress);
			tvMnum.setTextColor(textUpress);
			tvUser.setTextColor(textPress);
			tvUnum.setTextColor(textPress);
			if(userList != null && userList.size()>0){
				tvUnum.setText("("+userList.size()+")");
			}
			if(motifList != null && motifList.size()>0){
				tvMnum.setText("("+motifList.size()+")");
			}
			break;
		case 3:
			viewDefault.setVisibility(View.GONE);
			viewMotif.setVisibility(View.VISIBLE);
			viewUser.setVisibility(View.VISIBLE);
			userDivider.setVisibility(View.GONE);
			motifDivider.setVisibility(View.VISIBLE);
			tvUsermore.setBackgroundColor(white);
			tvMotifmore.setBackgroundColor(mblue);
			
			lsvMotif.setVisibility(View.VISIBLE);
			lsvUser.setVisibility(View.GONE);
			break;
		case 4:
			viewDefault.setVisibility(View.GONE);
			viewContent.setVisibility(View.VISIBLE);
			lsvMotif.setVisibility(View.VISIBLE);
			lsvUser.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Toggles the expanded plate grid; each expansion builds a new PlateGridAdapter from
	 * plateList, which is still null if pageLoad failed.
	 */
	private void showMorePlate(){
		isPlateMore = !isPlateMore;
		if(isPlateMore){
			// The link text switches to the collapse label here and back to the more label below.
			tvPlateMore.setText("收 起");
			viewPlate.setVisibility(View.GONE);
			viewMorePlate.setVisibility(View.VISIBLE);
			plateAdapter = new PlateGridAdapter(this, plateList,1);
			gvPlate.setAdapter(plateAdapter);
		}else{
			tvPlateMore.setText("更 多");
			viewPlate.setVisibility(View.VISIBLE);
			viewMorePlate.setVisibility(View.GONE);
		}
	}
}
