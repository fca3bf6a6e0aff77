/*
 * Shows the user's followed motifs as a paged list with two headline percentages above it. On
 * first visibility it builds the views and starts a worker thread that fetches the first page.
 * When that reply reaches an ItemHandler, the loading spinner is removed, the adapter is built,
 * and caculate starts a second worker for a separate motif list whose first entry supplies the
 * best total and five-day yields. Scrolling to the end calls onLoad, which fetches the next page
 * and appends it. The first fetch and onLoad share the start/end window and motifData, and the
 * ApiClient the first fetch creates is reused by caculate and onLoad.
 */
package com.jalderen.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.jalderen.app.widget.UpRefreshListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 更新关注
 */
public class AttendFragment extends Fragment implements View.OnClickListener,UpRefreshListView.OnLoadListener{

	private View view;
	private Context context=null;
	ApiClient api=null;
	Typeface iconfont=null;
	//顶部消息按钮
	private View headView;
	private View viewInfo;
	private TextView tvMessage;
	private TextView tvBack;
	private TextView tvSearch;
	private TextView tvTitle;
	private ImageView redDot;
	//五关键指标
	private TextView tvIncome;
	private TextView tvFive;
	//查询前多少条配置
	private int start=0;
	/**
	 * start and end bound the requested window. Each fetch moves start to the old end and adds
	 * listVol, so the first fetch asks for 0 to 10 and the next load-more asks for 10 to 20.
	 */
	private int end=0;
	private int listVol=10;
	//主列表
	private FivemotifAdapter mAdapter;
	private List<Motif>motifData;
	private List<Motif>myData;
	private UpRefreshListView mListView;
	private View refreshView;
	private FrameLayout frame;
	private View progress;
	private AnimationDrawable loadingAnimation;
	/**
	 * First-load guard of this instance: initView and DateLoading run only once, whichever of
	 * onResume or setUserVisibleHint sees it at 0 first.
	 */
	private int freshTime=0;
	/**
	 * Holds the two formatted percentages between computing and displaying them; a successful
	 * reply rewrites both keys.
	 */
	Map<String, String>result=new HashMap<String, String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.attend_fragment, container,false);
		context = getActivity();
		return view;
	}

	/**
	 * Must run after onCreateView because it looks up children of view. It reads the stored isHave
	 * flag only here, so the red dot reflects that setting as it was at first load.
	 */
	private void initView() {
		iconfont=Typeface.createFromAsset(context.getAssets(), "iconfont/icomoon.ttf");
		//头部
		headView=view.findViewById(R.id.attend_head_linear);
		//信息
		tvMessage=(TextView) headView.findViewById(R.id.head_message);
		//返回
		tvBack=(TextView) headView.findViewById(R.id.head_login);
		//搜索
		tvSearch=(TextView) headView.findViewById(R.id.head_search);
		//标题
		tvTitle=(TextView) headView.findViewById(R.id.head_title);
		//信息背景
		viewInfo=view.findViewById(R.id.attend_info);
		//计算信息和红点
		redDot=(ImageView) headView.findViewById(R.id.rdot);
		String str=AppConfig.getAppConfig(context).get("isHave");
		// "0" shows the red dot and any other value, or none yet, hides it.
		if( "0".equals(str)){
			redDot.setVisibility(View.VISIBLE);
		}else{
			redDot.setVisibility(View.GONE);
		}
		//显示信息
		tvMessage.setVisibility(View.VISIBLE);
		//隐藏返回
		tvBack.setVisibility(View.GONE);
		tvTitle.setText("我的关注");
		//设置字体
		tvMessage.setTypeface(iconfont);
		tvSearch.setTypeface(iconfont);
		//设置点击事件
		tvMessage.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		
		//五计算信息
		tvIncome=(TextView) view.findViewById(R.id.attend_tv_income);
		tvFive=(TextView) view.findViewById(R.id.attend_tv_five);
		//主列表
		mListView=(UpRefreshListView) view.findViewById(R.id.attend_list);
		mListView.setOnLoadListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers the case where the visibility hint arrived before the view existed and so was
		// skipped there.
		if(getUserVisibleHint() && freshTime==0){
			initView();
			DateLoading();
			freshTime++;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 视图还没建好时由onResume加载
		if(isVisibleToUser && freshTime==0 && view!=null){
			initView();
			DateLoading();
			freshTime++;
		}
	}

	/**数据填充
	 */
	private void DateLoading() {
		//获取xml布局
		refreshView=getActivity().getLayoutInflater().inflate(R.layout.refresh_linear, null);
		progress=refreshView.findViewById(R.id.lsv_progress);
		frame=(FrameLayout) view.findViewById(R.id.attend_content);
		frame.addView(refreshView);

		// The cast requires the progress view's background to be an animation-list drawable.
		loadingAnimation=(AnimationDrawable) progress.getBackground();
		loadingAnimation.start();

		//线程返回结果处理
		final ItemHandler mHandler=new ItemHandler(this){
			@Override
			public void handleMessage(Message msg) {
				// Code 0 means the first page arrived: the spinner goes, caculate starts its own
				// fetch for the headline figures, and the list gets a new adapter over motifData.
				if(msg.what==0){				
					frame.removeView(refreshView);
					caculate();
					mAdapter=new FivemotifAdapter(context
							, motifData, R.layout.widget_niurr_info_layer, Constants.MY_ATTEND);
					mListView.setAdapter(mAdapter);

					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent=new Intent(getActivity(), MotifDetailActivity.class);
							Motif motif=motifData.get(position);
							//绑定参数
							intent.putExtra("id", StringUtils.toString(motif.getId()));
							intent.putExtra("motifName", motif.getTitle());
							// Only the first ten characters of the creation time are passed on.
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
							// isMyMotif is fixed at 2 for entries opened from this list.
							intent.putExtra("isMyMotif", 2);

							getActivity().startActivity(intent);
						}
					});					
				}
				//网络超时或者其他
				else if(msg.what==-1)
				{
					// -1 is a null reply and -2 a thrown exception; both only drop the spinner and
					// leave the list without an adapter.
					frame.removeView(refreshView);
				}
				else if(msg.what==-2){
					frame.removeView(refreshView);				
				}
			}
		};

		//请求线程
		new Thread(){
			public void run() {
				Message msg=new Message();
				try{
					// The window is advanced before the request, so on the first run start becomes
					// 0 and end 10.
					start=end;
					end+=listVol;
					// caculate runs only after this thread's reply has been handled, so it sees
					// the client created here.
					api=new ApiClient();
					motifData=api.getAttentMotif(context
							,StringUtils.toString(start),StringUtils.toString(end));

					if(motifData==null){
						msg.what=-1;
					}
					else{
						msg.what=0;
						msg.obj=motifData;
					}						
				}catch(Exception e){
					e.printStackTrace();
					msg.what=-2;
					msg.obj=e;
				}
				mHandler.sendMessage(msg);						
			}			
		}.start();
	}

	/**计算五关键
	 */
	private void caculate(){
		//线程返回结果处理
		final ItemHandler nHandler=new ItemHandler(this){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0){	
					// Only the first entry of myData is read; its maximum total and five-day
					// yields become the headline figures.
					if(myData!=null){
						int size=myData.size();
						double income=0.0;
						double five=0.0;
						//计算收益和五日收益
						
						if(size>0){
							//最好预算
							income=myData.get(0).getMaxYield();
						}if(size>0){
							//五日最好预算
							five=myData.get(0).getMaxFiveYield();
						}
						//保持两位小数点
						if(income!=0){
							// Rounds half up to two places, e.g. 3.456 becomes 3.46. The
							// BigDecimal is built from the double, so its exact binary value is
							// what gets rounded.
							BigDecimal in=new BigDecimal(income);
							income= in.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						}
						//更换背景颜色
						if(income>0){
							viewInfo.setBackgroundColor(context.getResources().getColor(R.color.main_num_red));
						}else if(income==0){
							viewInfo.setBackgroundColor(context.getResources().getColor(R.color.main_num_stop));
						}else{
							viewInfo.setBackgroundColor(context.getResources().getColor(R.color.main_num_green));
						}
						BigDecimal fi=new BigDecimal(five);
						five= fi.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						// An empty list writes 0.0 for both figures whatever was computed above.
						result.put("income", StringUtils.toString(size==0?0.0:income));
						result.put("fiveIncome", StringUtils.toString(size==0?0.0:five));
					}
					else if(myData==null){
						// A null list stores the literal string 0; the text views then show the
						// stored value followed by a percent sign.
						result.put("income", "0");
						result.put("fiveIncome", "0");
					}
					//填充
					tvIncome.setText(result.get("income")+"%");
					tvFive.setText(result.get("fiveIncome")+"%");								
				}
				//网络超时或者其他
				else if(msg.what==-1)
				{
					// The spinner was already removed by the first handler, so these branches
					// leave the headline texts as they are.
					frame.removeView(refreshView);
				}
				else if(msg.what==-2){
					frame.removeView(refreshView);				
				}
			}
		};
		//请求线程
		new Thread(){
			public void run() {
				Message msg=new Message();
				try{
					// Fetches a list independent of the paging window and needs api already
					// created by DateLoading's thread.
					myData=api.getMotifList(context);
					if(myData==null){
						msg.what=-1;
					}
					else{
						msg.what=0;
						msg.obj=myData;
					}						
				}catch(Exception e){
					e.printStackTrace();
					msg.what=-2;
					msg.obj=e;
				}
				nHandler.sendMessage(msg);						
			}			
		}.start();
	}

	//加载更多
	@Override
	public void onLoad() {
		//线程返回结果处理
		final ItemHandler handler=new ItemHandler(this){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				Fragment fg=getFragment();
				super.handleMessage(msg);
				// The page arrives in the message Bundle. When the request threw, no Bundle was
				// set, getData returns an empty one and tmpMotifList is null, so motifData keeps
				// its old contents.
				ArrayList<Motif> tmpMotifList =msg.getData().getParcelableArrayList("motifs");
				Log.i("mylog", "请求结果-->"+tmpMotifList);
				if(motifData==null){
					motifData=tmpMotifList;
				}
				else if(tmpMotifList!=null){
					motifData.addAll(tmpMotifList);
				}
				frame.removeView(refreshView);
				// An adapter is created here only when no first-load adapter exists yet; otherwise
				// the existing one is refreshed with the grown list.
				if(mAdapter==null){		
					mAdapter=new FivemotifAdapter(fg.getActivity()
							, motifData, R.layout.widget_niurr_info_layer, Constants.MY_ATTEND);
					mListView.setAdapter(mAdapter);
				}else
				mAdapter.refresh(motifData);
				// loadComplete is called on every reply, including ones that added nothing.
				mListView.loadComplete();
			}
		};
		//请求线程
		new Thread(){
			public void run() {
				Message msg=new Message();
				try{
					// Same window step as the first load, e.g. 10 to 20 after one earlier page.
					// The ArrayList copy lets the page travel as a parcelable list.
					start=end;
					end+=listVol;
					List<Motif> tmpMotifList = api.getAttentMotif(context
							, StringUtils.toString(start), StringUtils.toString(end));
					//将list转化为ArrayList
					ArrayList<Motif> motifList = new ArrayList<Motif>();
					motifList.addAll(tmpMotifList);
					Bundle data = new Bundle();
					//利用Bundle对象进行数据传递  
					data.putParcelableArrayList("motifs", motifList);
					//使用Message对象的setData()方法进行数据传递  
					msg.setData(data);
				}catch(Exception e){
					e.printStackTrace();
				}
				handler.sendMessage(msg);		
			}			
		}.start();
	}

	//点击事件
	@Override
	public void onClick(View v) {
		// The message button opens MessageActivity and the search button SearchPageActivity; other
		// ids do nothing.
		switch(v.getId()){
		case R.id.head_message:
			Intent intent = new Intent(context
					,MessageActivity.class);
			startActivity(intent);break;
		case R.id.head_search:
			Intent intent2 = new Intent(context
					,SearchPageActivity.class);
			startActivity(intent2);break;
		}
	}

}
