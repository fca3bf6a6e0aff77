/*
 * Shows another user's profile page, with the user id and name taken from the launching intent.
 * Two background threads run on their own: one loads the user's motif list into the list view and
 * fills in the totals, and the other loads the user's picture. Each thread posts a Message to an
 * ItemHandler, whose handleMessage updates the views, with what==0 marking success. The thread
 * fills motifList, and the handler, countInfo and the row-click listener read it. Tapping a row
 * opens MotifDetailActivity with that motif's fields as extras.
 */
package com.jalderen.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalderen.app.R;
import com.jalderen.app.adapter.FivemotifAdapter;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.Constants;
import com.jalderen.app.common.ImageUtils;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.entity.Motif;

import java.util.List;

public class OthersActivity extends BaseActivity implements View.OnClickListener {
	
	private Context context=null;
	public List<Motif> motifList=null;
	Typeface iconfont=null;
	ApiClient api=new ApiClient();
	private TextView tvBack,tvName,tvMotif,tvAttend,tvPoint;
	private ImageView img;
	private View progress;
	private String userId,userName=null;
	private ListView lsvMotif;
	private AnimationDrawable loadingAnimation;
	
	private View refreshView;
	private FrameLayout frame;
	private FivemotifAdapter othersAdapter=null;
	private Intent intent=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.others_info_activity);
		context=this;
		intent=getIntent();
		// userId keys the motif request; userName keys the picture request and becomes the title
		// once the list loads.
		userId=intent.getStringExtra("id");
		userName=intent.getStringExtra("name");
		 iconfont=Typeface.createFromAsset(context.getAssets(), "iconfont/icomoon.ttf");
		 initView();
	}
	/**
	 * 初始化视图
	 */
	private void initView(){
		lsvMotif=(ListView)findViewById(R.id.others_lsv_motif);
		tvBack=(TextView) findViewById(R.id.others_back);
		tvName=(TextView) findViewById(R.id.others_tv_name);
		tvMotif=(TextView) findViewById(R.id.others_tv_num);
		tvAttend=(TextView) findViewById(R.id.others_tv_attend);
		tvPoint=(TextView) findViewById(R.id.others_tv_point);
		img=(ImageView) findViewById(R.id.others_iv_img);
		
		tvBack.setTypeface(iconfont);
		
		tvBack.setOnClickListener(this);
		lsvMotif.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position is used directly as an index into motifList, the list last
				// handed to the adapter.
				Motif motif=motifList.get(arg2);
		        int isFollowed = motif.getIsFollow();
		        intent=new Intent(OthersActivity.this,MotifDetailActivity.class);
		        intent.putExtra("id", StringUtils.toString(motif.getId())); 
		        intent.putExtra("motifName", motif.getTitle());
		        // Keeps only the first ten characters of createTime; a value shorter than ten
		        // characters throws StringIndexOutOfBoundsException here.
		        intent.putExtra("date", motif.getCreateTime().substring(0, 10));
		        intent.putExtra("fans", motif.getAllFansNum());
		        intent.putExtra("isModify", motif.isHavePortfolio());
		        intent.putExtra("isFollow",
		                StringUtils.toString(motif.getIsFollow()));
		        intent.putExtra("isSupport",
		                StringUtils.toString(motif.getIsSupport()));
		        intent.putExtra("supportNum", motif.getSupportNum());
		        intent.putExtra("rank", StringUtils.toString(motif.getRank()));
		        intent.putExtra("fiveRank", StringUtils.toString(motif.getFiveRank()));
		        intent.putExtra("yield",
		                StringUtils.toString(motif.getYield()));
		        intent.putExtra("fiveYield",
						StringUtils.toString(motif.getFiveYield()));
		        intent.putExtra("userName", StringUtils.toString(motif.getUserName()));
		        // isMyMotif is 2 when this motif's isFollow is 1, and 3 for any other value.
		        if (isFollowed==1) {
		            intent.putExtra("isMyMotif", 2);
		        } else {
		            intent.putExtra("isMyMotif", 3);
		        }
		        startActivity(intent);
			}
		});
		
		// The picture and list loads run independently, so either may finish first.
		initUserMotifInfo();
		dataLoad();
	}
	private void dataLoad(){
		// The inflated loading overlay is added to the frame, and both handler branches remove it,
		// so it goes away on success or failure.
		refreshView = getLayoutInflater().inflate(R.layout.refresh_linear,
				null);
		progress = refreshView.findViewById(R.id.lsv_progress);
		frame = (FrameLayout) findViewById(R.id.linear_lsv);
		frame.addView(refreshView);
		// The cast requires the progress view's background in the layout to be an
		// AnimationDrawable.
		loadingAnimation = (AnimationDrawable) progress
				.getBackground();
		loadingAnimation.start();
		ItemHandler lhandler=new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				
				if(msg.what==0){
						// The adapter is created on the first successful load; later loads reuse
						// it through refresh.
						if(othersAdapter==null){
							
							othersAdapter=new FivemotifAdapter(context, motifList,R.layout.widget_niurr_info_layer,Constants.OTHERS);
							lsvMotif.setAdapter(othersAdapter);
						}else{
							othersAdapter.refresh(motifList);
						}
						tvName.setText(userName);
						countInfo();
						frame.removeView(refreshView);
				}else{
					frame.removeView(refreshView);
				}
				
			}
		};
		Thread lThread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Any exception from the request turns into what=-1, which only removes the
					// overlay and leaves the list and name untouched.
					motifList=api.getUserMotif(context,userId);
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				lhandler.sendMessage(msg);
			}
		};
		lThread.start();
	}

	
	
	
	/**
	 * Counts the motifs and sums fans and supports over them; for example, two motifs with fans 3
	 * and 5 and supports 1 and 4 show 2, 8 and 5. A null list leaves the three text views
	 * unchanged.
	 */
	private void countInfo(){
		if(motifList!=null){
			int num=motifList.size();
			int attendNum=0;
			int pointNum=0;
			tvMotif.setText(""+num);
			for(Motif mt:motifList){
				attendNum=attendNum+mt.getAllFansNum();
				pointNum=pointNum+mt.getSupportNum();
			}
			tvAttend.setText(""+attendNum);
			tvPoint.setText(""+pointNum);
		}
	}
	
	
	public void initUserMotifInfo() {
		
			// A new Message has what 0 by default. If the worker throws, the message still arrives
			// with what 0 and no bytes, so the default picture is shown. The toast appears only
			// when the service returns a null bitmap.
			ItemHandler handler = new ItemHandler(this) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					if (msg.what == 0) {
						byte[] pictBytes = msg.getData().getByteArray("pictBytes");
						if (pictBytes != null) {
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									pictBytes, 0, pictBytes.length, null);
							img.setImageBitmap(bitmap);
						} else {
							img.setImageResource(R.drawable.tmp);// 设置默认头像
						}
					} else {
						Toast mtoast = Toast.makeText(
								getApplicationContext(),
								"抱歉，头像获取失败！",
								10);
						mtoast.show();//显示提示信息
					}
				}

			};
			
			Thread imagThread = new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						Bitmap pictureBitmap = api.getUserPicture(userName,
								context);
						Bundle data = new Bundle();
						if (pictureBitmap != null) {
							// The bitmap is turned into bytes so it can travel in the message's
							// Bundle.
							byte[] pictBytes = ImageUtils
									.bitmapToBytes(pictureBitmap);
							data.putByteArray("pictBytes", pictBytes);
							msg.what = 0;
						} else {
							msg.what = -1;
						}
						msg.setData(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			};
			imagThread.start();
			
		
	}
	@Override
	public void onClick(View v) {
		// Only the back label is registered with this listener.
		switch (v.getId()) {
		case R.id.others_back:
			finish();
			break;
		}
	}

}
