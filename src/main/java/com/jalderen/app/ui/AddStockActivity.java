/*
 * Lets the user pick stocks either from a plate or by keyword search, and hands the picks back to
 * the starting screen. Plates load on a worker thread, and a handler shows up to 12 of them in
 * shuffled order in a grid. Tapping one, or searching, starts another worker that fetches stocks
 * while a main-thread handler fills the result list and the chosen list. Back steps from the
 * results pane to the plate pane, then closes; Finish returns the picks in choseStocks with result
 * code 200.
 */
package com.jalderen.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.adapter.PlateGridAdapter;
import com.jalderen.app.adapter.StocksAdapter;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.entity.Plate;
import com.jalderen.app.entity.Stock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddStockActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvNum,tvTitle,tvBack,tvSearch,tvOk,tvFinish;
	private View contentView,chosedView,defaultView;
	private ListView lsvResult,lsvChosed;
	private GridView gvPlate;
	private StocksAdapter resultAdapter;
	private StocksAdapter chosedAdapter;
	/**
	 * Set only on the first plate load and kept as a copy of that result; later loads leave it
	 * untouched.
	 */
	List<Stock> listStockAllItem;
	private ArrayList<Plate> listPlateAllItem;
	private ArrayList<Plate> showedPlateList = new ArrayList<Plate>();
	private PlateGridAdapter plateAdapter;
	private Context context = null;
	public List<Stock> choseStocks = new ArrayList<Stock>();
	public List<Stock> resultStocks = new ArrayList<Stock>();
	/**
	 * Static, so it is shared by every instance. onCreate replaces it only when a "stocks" extra
	 * is present, and onDestroy empties it.
	 */
	public static List<Stock> chosedStocks = new ArrayList<Stock>();
	private EditText edTitle,edtSearch;
	private Button btnMore;
	private TextView tvStep1,tvStep2,tvStep3;
	private int type,chosedNum;
	private String plateName;
	private static int currentStep = 0;
	Typeface iconfont = null;
	private ApiClient api = new ApiClient();
	/**
	 * 0 until changeView first runs, then 1 for the plate pane or 2 for the results pane; the back
	 * button reads it.
	 */
	private int viewStep = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_stocks_activity);
		context = this;
		
		Intent intent = this.getIntent();
		// The extra must be an ArrayList of Stock or the cast fails; it replaces the shared static
		// list.
		if(intent.getSerializableExtra("stocks")!=null){
			chosedStocks=(ArrayList<Stock>)intent.getSerializableExtra("stocks");
		}
		chosedNum = chosedStocks==null?0:chosedStocks.size();
		initView();
	}

	private void initView() {
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/icomoon.ttf");
		defaultView = this.findViewById(R.id.add_default_linear);
		contentView = this.findViewById(R.id.add_content_linear);
		chosedView = this.findViewById(R.id.add_chosed_linear);
		tvFinish = (TextView)this.findViewById(R.id.add_tv_finish);
		tvBack = (TextView)this.findViewById(R.id.add_back);
		tvSearch = (TextView)this.findViewById(R.id.add_tv_search);
		tvTitle = (TextView)this.findViewById(R.id.add_tv_title);
		tvNum = (TextView)this.findViewById(R.id.add_chosed_num);
		edtSearch = (EditText)this.findViewById(R.id.add_ed_search);
		
		tvBack.setTypeface(iconfont);
		tvSearch.setTypeface(iconfont);
		
		gvPlate = (GridView)this.findViewById(R.id.add_gv_plate);
		lsvChosed = (ListView)this.findViewById(R.id.add_lsv_chosed);
		lsvResult = (ListView)this.findViewById(R.id.add_lsv_result);
		btnMore = (Button)this.findViewById(R.id.add_btn_more);
		btnMore.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		tvFinish.setOnClickListener(this);
		
		initPlate();
	}

	/**
	 * Values other than 1 and 2 change nothing, not even viewStep.
	 */
	private void changeView(int type) {
		switch (type) {
		case 1:
			//default
			defaultView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			tvFinish.setVisibility(View.INVISIBLE);
			viewStep = 1;
			break;
		case 2:
			//content
			defaultView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			tvFinish.setVisibility(View.VISIBLE);
			viewStep = 2;
			break;
		default:
			break;
		}
	}

	private void dataLoad(){
		// Created without a Looper, so it is bound to the thread calling dataLoad, which is the
		// main thread in the click handlers here.
		final Handler mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what stays -1 when the fetch returned null, and that message is ignored, leaving
				// both lists as they were.
				if (msg.what == 0) {
					type = plateName==null?0:1;
					
					resultAdapter = new StocksAdapter(context,resultStocks,2);
				 
					//只执行一次
					if(chosedAdapter==null&&chosedStocks!=null){
						chosedAdapter = new StocksAdapter(context,chosedStocks,1);
					}
					
					if(chosedStocks!=null){
						lsvChosed.setAdapter(chosedAdapter);
						chosedAdapter.refresh(chosedStocks);
					}
					lsvResult.setAdapter(resultAdapter);
					resultAdapter.refresh(resultStocks);
				}
			};
		};
 
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = -1;
				ApiClient api = new ApiClient();
				if(plateName!=null){
				 if (listStockAllItem == null){
					 resultStocks = api.getStockInfo(plateName);
					 listStockAllItem = new ArrayList<Stock>();
					 listStockAllItem.addAll(resultStocks);
				 }else{
					 resultStocks = api.getStockInfo(plateName);				 
				 }
				}else {//关键词搜索
					// The keyword is lowercased and stripped of all whitespace, so " Ab C " is
					// sent as "abc".
					resultStocks =api.getStockBykey(edtSearch.getText().toString().toLowerCase().replaceAll("\\s*", ""));
				}
				if (resultStocks!= null) {
					msg.what = 0;
					msg.obj = resultStocks;
				}
				
				mhandler.sendMessage(msg);
			}
		};
		thread.start();
	}

	/**
	 * Appends to choseStocks, the list returned on Finish, but redraws the chosen list from the
	 * static chosedStocks, and only when that list is non-empty.
	 */
	public void initChosedStocks(Stock obj) {	
		if(choseStocks==null){
			choseStocks= new ArrayList<Stock>();
		}
		choseStocks.add(obj);
		if(chosedStocks.size()>0){
			//仅第一次执行
			if (chosedAdapter == null) {
				chosedAdapter = new StocksAdapter(context,chosedStocks,1);
			}
			lsvChosed.setAdapter(chosedAdapter);
			chosedAdapter.refresh(chosedStocks);			
		}
 
	}

	private void initPlate(){
		final ItemHandler handler = new ItemHandler(this){
			@Override
			public void handleMessage(Message msg) {
				Context content = getContext();
				super.handleMessage(msg);
				// Null when fetching plates threw or returned null, which leaves the grid empty.
				if(listPlateAllItem!=null){
					// Shuffling before taking the first 12 shows a random selection each time: 30
					// plates show 12, while 5 plates show all 5.
					Collections.shuffle(listPlateAllItem);
					//最多显示12个板块
					int count = Math.min(12, listPlateAllItem.size());
					for (int i = 0; i < count; i++) {
						showedPlateList.add(listPlateAllItem.get(i));
					}
					plateAdapter = new PlateGridAdapter(content,showedPlateList,0);
					gvPlate.setAdapter(plateAdapter);
					
					gvPlate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							Button btn = (Button)v.findViewById(R.id.gv_btn);
							// The plate name comes from the tapped cell's button text.
							plateName = btn.getText().toString();
							dataLoad();
							// The load runs on its own thread, so the results pane appears before
							// its data arrives.
							changeView(2);
						}
					});
					
				}

			}
		};
		
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					listPlateAllItem = api.getAllPlateInfo();
					Bundle data = new Bundle();
					data.putParcelableArrayList("plates", listPlateAllItem);
					msg.setData(data);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sent even after an exception, so the handler always runs; an empty message then
				// shows no plates.
				handler.sendMessage(msg);
			}
		}.start();
		
		
	}
	
	/**
	 * Adds only while fewer than 10 stocks are held: with 9 it adds and returns true, with 10 it
	 * returns false.
	 */
	private boolean dataCache(Stock stock) {
		boolean isStore = false;
		if(choseStocks.size() < 10){
			isStore = choseStocks.add(stock);
		}

		return isStore;
		
	}
	

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.add_back:
			// From the results pane, back returns to the plate pane; in any other state it closes
			// the screen.
			if(viewStep==2){
				changeView(1);
				return;
			}
			if(viewStep==1||viewStep==0){
				//主页
				finish();
				break;
			}
			break;
		case R.id.add_tv_finish:
			sendDataToParent();
			break;
		case R.id.add_tv_search:

			//隐藏软件盘
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			// Input that is empty or only whitespace does nothing; otherwise plateName is cleared
			// so dataLoad takes the keyword branch.
			if(!edtSearch.getText().toString().replaceAll("\\s*", "").equals("")){
				plateName = null;
				dataLoad();
				changeView(2);				
			}
			
			break;
		case R.id.add_btn_more:
			if (plateAdapter != null) {
				// Swaps the grid to the full plate list and hides the button; before plates have
				// loaded it does nothing.
				plateAdapter.refresh(listPlateAllItem);
				btnMore.setVisibility(View.GONE);
			}
			break;
		}
	}
	public void sendDataToParent(){
		final Intent intent = new Intent();
		intent.putExtra("stocks", (Serializable)choseStocks);
		// 200 rather than Activity.RESULT_OK, so the caller must test for 200.
		setResult(200,intent);		
		finish();	
	}
	@Override
	public void onDestroy(){
		// Both lists are emptied on destroy. Because chosedStocks is static, the next instance starts
		// empty unless its intent supplies stocks.
		choseStocks.clear();
		chosedStocks.clear();
		super.onDestroy();
	}
	
	
}
