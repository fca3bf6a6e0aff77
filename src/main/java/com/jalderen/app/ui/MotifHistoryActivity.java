/*
 * Shows the change history of one motif: header figures come from the launching intent, while two
 * background threads fetch the holdings history and the user's picture and comment through
 * ApiClient. The history thread groups stocks by the first ten characters of their update time,
 * sorts each group with StockComparator and passes a new keys list and map to a handler. That
 * handler swaps them into the shared fields that the anonymous ExpandableListAdapter reads. Groups
 * render as numbered day headers and children as weighted holdings, and tapping a holding opens
 * StockDetailActivity with a quote URL built from its code and security type. The user thread
 * sends the picture bytes and the day comment to its own handler in a Bundle.
 */
package com.jalderen.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalderen.app.R;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.ImageUtils;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.common.StockComparator;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.entity.Stock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MotifHistoryActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Only the length of this array is used, by getGroupView, where it sets how the header
	 * backgrounds alternate.
	 */
	private int [] colors = new int[] { 0x30FF0000, 0x300000FF };
	private Button btnBack;
	
	ApiClient api = new ApiClient();
	
	private ExpandableListView lsvStocks = null;
	private List<Stock> stockList = null;
	private String motifId = "";
	private Context context = null;
	
	/**
	 * Group keys, in the order each day first appears in the API result; every key has a list in
	 * map. The adapter reads both fields and the onLoad handler replaces them together, so they
	 * start empty.
	 */
	private List<String> keys = new ArrayList<String>();
	private Map<String, List<Stock>> map = new HashMap<String, List<Stock>>();
	
	private StockComparator comparator = null;
	Typeface iconfont = null;
	
	private TextView tvMotifName;
	private TextView tvRank;
	private TextView tvFiveRank;
	private TextView tvTotalYield;
	private TextView tvFiveYield;
	private TextView tvType1;
	private TextView tvType2;
	private TextView tvType3;
	private String motifName;
	private String rank;
	private String fiveRank;
	private String yield;
	private String fiveYield;
	private String type1;
	private String type2;
	private String type3;
	private String dayComment;
	
	private TextView tvUserName;
	private EditText tvUserComment;
	private ImageView ivSetUser;
	private View mainDescLinear;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.old_motif);
		context = this;
		initView();
		initUserMotifInfo();
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		iconfont = Typeface.createFromAsset(context.getAssets(),
				"iconfont/icomoon.ttf");
		comparator = new StockComparator();
		btnBack = (Button) findViewById(R.id.btn_his_back);
		btnBack.setTypeface(iconfont);
		lsvStocks = (ExpandableListView) findViewById(R.id.lsv_old);
		tvMotifName = (TextView) findViewById(R.id.tv_his_motif_name);
		
		Intent intent = getIntent();
		motifId = intent.getStringExtra("motifId");
		motifName = intent.getStringExtra("motifName");
		rank = intent.getStringExtra("rank");
		fiveRank = intent.getStringExtra("fiveRank");
		yield = intent.getStringExtra("yield");
		fiveYield = intent.getStringExtra("fiveYield");
		type1 = intent.getStringExtra("type1");
		type2 = intent.getStringExtra("type2");
		type3 = intent.getStringExtra("type3");
		dayComment = intent.getStringExtra("dayComment");
		
		String userName = intent.getStringExtra("userName");
		
		tvMotifName.setText(motifName + "的变更历史");
		tvRank = (TextView) findViewById(R.id.tv_yield_all_rank);
		tvFiveRank = (TextView) findViewById(R.id.tv_yield_five_rank);
		tvTotalYield = (TextView) findViewById(R.id.tv_total_yield);
		tvFiveYield = (TextView) findViewById(R.id.tv_five_yield);
		tvType1 = (TextView) findViewById(R.id.type_1);
		tvType2 = (TextView) findViewById(R.id.type_2);
		tvType3 = (TextView) findViewById(R.id.type_3);
		
		mainDescLinear = findViewById(R.id.main_desc_linear);
		
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvUserComment = (EditText) findViewById(R.id.tv_user_comment);
		ivSetUser = (ImageView) findViewById(R.id.iv_set_user);
		tvUserComment.setText(dayComment);
		// Clearing the key listener stops the EditText from taking typed input, so the comment is
		// only displayed.
		tvUserComment.setKeyListener(null);
		
		tvRank.setText(rank);
		tvFiveRank.setText(fiveRank);
		tvTotalYield.setText(yield);
		tvFiveYield.setText(fiveYield);
		
		tvUserName.setText(userName);
		
		
		// Each type label is hidden when its extra is empty per StringUtils.isEmpty, rather than
		// left blank.
		if (StringUtils.isEmpty(type1)) {
			tvType1.setVisibility(View.GONE);
		} else {
			tvType1.setText(type1);
		}
		
		if (StringUtils.isEmpty(type2)) {
			tvType2.setVisibility(View.GONE);
		} else {
			tvType2.setText(type2);
		}
		
		if (StringUtils.isEmpty(type3)) {
			tvType3.setVisibility(View.GONE);
		} else {
			tvType3.setText(type3);
		}
		
		// The yield extra must parse as a double, or parseDouble throws. Its sign picks the red or
		// blue background, and a yield of exactly zero takes black.
		if (Double.parseDouble(yield) > 0) {
			mainDescLinear.setBackgroundColor(context.getResources().getColor(R.color.detail_desc_red_bg));
		} else if (Double.parseDouble(yield) < 0) {
			mainDescLinear.setBackgroundColor(context.getResources().getColor(R.color.detail_desc_blue_bg));
		} else {
			mainDescLinear.setBackgroundColor(context.getResources().getColor(R.color.detail_desc_black_bg));
		}
		
		
		// Installed while keys is still empty, so getGroupCount returns 0 until the handler
		// assigns the loaded data.
		lsvStocks.setAdapter(adapter);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MotifHistoryActivity.this.finish();
			}   
		});
		
		onLoad();
	}

	/**
	 * Fetches the history off the calling thread and publishes it through the handler. The keys
	 * and map built in run are locals that shadow the fields, so nothing the adapter reads changes
	 * until the handler assigns them.
	 */
	public void onLoad() {
		final ItemHandler handler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// 在主线程换上后台线程填好的分组
					keys = (List<String>) ((Object[]) msg.obj)[0];
					map = (Map<String, List<Stock>>) ((Object[]) msg.obj)[1];
					lsvStocks.setAdapter(adapter);
					
					// Fill each day's portfolio up to 100% with a cash entry
					for(int j = 0; j < keys.size(); j++){
						String tmpKey = keys.get(j);
						ArrayList<Stock> tmpList = (ArrayList<Stock>) map.get(tmpKey);
						Stock tmpStock = new Stock();
						// Weights are truncated to int before summing: weights 30.5 and 40 give 30
						// + 40 = 70, so a cash entry of weight 30 is appended. A total of exactly
						// 100 adds nothing.
						int tmpPoint = 0;
						for(int i = 0; i < tmpList.size(); i++){
							tmpPoint += (int) tmpList.get(i).getWeight();
						}
						if(tmpPoint != 100) {
							tmpStock.setName("现金比例");
							tmpStock.setWeight(100 - tmpPoint);
							tmpList.add(tmpStock);
							map.put(tmpKey, tmpList);
						}
					}
					
				} else {
					Toast.makeText(getApplicationContext(), R.string.http_exception_error, Toast.LENGTH_SHORT).show();
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				// A load that throws reports -1, so no day grouped before the failure is shown.
				Message msg = new Message();
				// 分组填入新的列表，由handler在主线程换上，显示中的列表只在主线程改动
				List<String> keys = new ArrayList<String>();
				Map<String, List<Stock>> map = new HashMap<String, List<Stock>>();
				try {
					stockList = api
							.getMotifHistory(motifId, context);
					int count = stockList.size();
					for (int i = 0; i < count; i++) {
						Stock stock = stockList.get(i);
						// Every stock whose update time shares these first ten characters lands in
						// one group. A shorter string makes substring throw, which ends the load
						// with -1.
						String updateTime = stock.getUpdateTime().substring(0,
								10);
						// keys.contains is a linear search over the days found so far. Appending
						// only unseen keys keeps them in first-seen order, which becomes the group
						// order on screen.
						if (keys.contains(updateTime)) {
							List<Stock> l = map.get(updateTime);
							l.add(stock);
						} else {
							keys.add(updateTime);
							List<Stock> newList = new ArrayList<Stock>();
							newList.add(stock);
							map.put(updateTime, newList);
						}
					}
					
					// 排序
					for(String str : keys){
						List<Stock> tmpList = map.get(str);
						// Sorting in place means child order follows StockComparator, not the
						// order the API returned.
						Collections.sort(tmpList, comparator);
						map.put(str, tmpList);
					}
					msg.what = 0;
					msg.obj = new Object[] { keys, map };
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}

				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {}

	/**
	 * Reads keys and map on every call, so it reflects whichever pair was last assigned. Observer
	 * registration is ignored, so new data reaches the list through the setAdapter call in the
	 * handler.
	 */
	private ExpandableListAdapter adapter = new ExpandableListAdapter() {

		@Override
		public void registerDataSetObserver(DataSetObserver arg0) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver arg0) {
		}

		@Override
		public int getGroupCount() {
			return keys.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on every key having a list in map, which the grouping loop ensures by
			// creating a list whenever it adds a key.
			return map.get(keys.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return keys.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return map.get(keys.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, so a child id is unique only within its group.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(MotifHistoryActivity.this);
				convertView = inflater.inflate(R.layout.group_view, null);
			}
			ListItemView listItemView = new ListItemView();
			listItemView.historyHead = (TextView) convertView
					.findViewById(R.id.img_head);
			listItemView.stockCode = (TextView) convertView
					.findViewById(R.id.change_time);
			// With two colors, odd positions such as 1 and 3 take the first background and even
			// positions take the second.
			if (groupPosition % colors.length == 1) {
				convertView.setBackgroundColor(0xE1F3F5F9);
			} else {
				convertView.setBackgroundColor(0xE1FFFFFF);
			}
			// Headers are numbered from 1, so group position 0 shows 1.
			listItemView.historyHead.setText(StringUtils
					.toString(groupPosition + 1));

			String updateTime = (String) getGroup(groupPosition);
			listItemView.stockCode.setText(updateTime);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(MotifHistoryActivity.this);
				convertView = inflater.inflate(R.layout.old_motif_item, null);
			}
			ListItemView listItemView = new ListItemView();
			listItemView.historyHead = (TextView) convertView
					.findViewById(R.id.img_head);
			listItemView.stockName = (TextView) convertView
					.findViewById(R.id.tv_stock_name);
			listItemView.stockCode = (TextView) convertView
					.findViewById(R.id.tv_stock_code);
			listItemView.point = (TextView) convertView
					.findViewById(R.id.tv_stock_point);
			listItemView.updateTime = (TextView) convertView
					.findViewById(R.id.tv_updateTime);
			// The child is captured as final, so the listener below opens the stock this row was
			// last bound to. A reused row gets a new listener on each bind.
			final Stock stockInfo = (Stock) getChild(groupPosition, childPosition);
			// A failure while filling the row is only logged, and any field not yet set keeps the
			// text the reused view already had.
			try {
				listItemView.stockName.setTag(stockInfo);
				listItemView.stockName.setText(stockInfo
						.getName());
				listItemView.stockCode.setText(stockInfo.getCode());
				listItemView.historyHead.setText(StringUtils
						.toString(childPosition + 1));
				// The weight is truncated before the percent sign is added, so 12.7 shows as 12%.
				listItemView.point.setText(StringUtils
						.toString(((int)stockInfo.getWeight())) + "%");
				

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 股票详细描述
			convertView.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String tmpUrl = "http://finance.sina.com.cn/realstock/company/";
					String tmpUrl2 = "http://stock.finance.sina.com.cn/hkstock/quotes/";
					String urls;
					String code = stockInfo.getCode();
					String name = stockInfo.getName();
					String type = stockInfo.getSecurityType();
					// Security type "1" uses the first base with prefix sh, type "2" uses it with
					// prefix sz, and any other type uses the second base with the bare code.
					if(type.equals("1")){
						urls = tmpUrl + "sh" + code + "/nc.shtml";
					}else if(type.equals("2")){
						urls = tmpUrl + "sz" + code + "/nc.shtml";
					}else{
						urls = tmpUrl2 + code + ".html";
					}
					Intent intent = new Intent(MotifHistoryActivity.this, StockDetailActivity.class);
					intent.putExtra("url", urls);
					intent.putExtra("name", name);
					startActivity(intent);
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			// Children report themselves as not selectable; taps are handled by the row's own
			// click listener instead.
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void onGroupExpanded(int arg0) {
		}

		@Override
		public void onGroupCollapsed(int arg0) {
		}

		@Override
		public long getCombinedChildId(long arg0, long arg1) {
			return 0;
		}

		@Override
		public long getCombinedGroupId(long arg0) {
			return 0;
		}
	};

	/**
	 * Holder for a row's text views, filled anew on each getGroupView or getChildView call. Group
	 * views set only historyHead and stockCode.
	 */
	static class ListItemView {
		private TextView historyHead;
		private TextView stockName;
		private TextView stockCode;
		private TextView point;
		private TextView updateTime;

	}
	
	/**
	 * Loads the user's picture and the day comment on a background thread. The picture uses the
	 * userName extra and the comment uses the motifId that initView stored, so initView must run
	 * first.
	 */
	public void initUserMotifInfo(){
    	final ItemHandler handler = new ItemHandler(this) {
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			if (msg.what == 0) {
    				Bundle data = msg.getData();
    				byte[] pictBytes = data.getByteArray("pictBytes");
    				// When no bytes arrived, including after a caught exception, the default
    				// drawable is shown instead.
    				if(pictBytes != null) {
    					Bitmap bitmap = BitmapFactory.decodeByteArray(pictBytes, 0, pictBytes.length, null);
    					ivSetUser.setImageBitmap(bitmap);
    				} else{
    					ivSetUser.setImageResource(R.drawable.tmp);
    				}
    				String dayComment = data.getString("dayComment");
    				// An empty fetched comment leaves in place the one initView copied from the
    				// intent.
    				if(!StringUtils.isEmpty(dayComment)){
    					tvUserComment.setText(dayComment);
    				}
    				
    			}else {
    				// Reached when the fetched picture was null. The day comment sent in that
    				// message is not applied on this path.
    				Toast mtoast=Toast.makeText(getApplicationContext(), "抱歉，头像获取失败！", 10);
    				mtoast.show();
    			}
    		}
    	};

    	new Thread() {
    		@Override
    		public void run() {
    			// A thrown call leaves what at 0 with no data. The handler then
    			// shows the default picture and keeps the comment from the intent.
    			Message msg = new Message();
    			try {
    				Bitmap pictureBitmap = api.getUserPicture(getIntent().getStringExtra("userName"), context);
    				String dayComment = api.getDayComment(motifId, context);
    				Bundle data = new Bundle();
    				// what is 0 only when a picture came back. A null picture sends -1, so the
    				// handler shows its failure toast.
    				if(pictureBitmap != null) {
    					// The picture reaches the handler as bytes from ImageUtils.bitmapToBytes
    					// and is decoded again there with BitmapFactory.
    					byte[] pictBytes = ImageUtils.bitmapToBytes(pictureBitmap);
    					data.putByteArray("pictBytes", pictBytes);
    					msg.what = 0;
    				} else{
    					msg.what = -1;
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
}
