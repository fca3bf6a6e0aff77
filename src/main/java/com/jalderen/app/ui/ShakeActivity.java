/*
 * Runs a shake-to-discover screen: a shake plays a split-image animation, a vibration and a sound,
 * stops the shake listener, and two seconds later fetches one recommended motif on a background
 * thread. The thread hands its result to an ItemHandler as a Message. On success (what 0) the
 * handler fills the views and clicks the drawer handle, and the drawer's open callback shows or
 * hides the detail views according to isMotif. On failure it shows a toast and restarts listening.
 * Closing the drawer also restarts listening, and the follow and like buttons send requests for
 * motifId and update their icon text from the reply codes.
 */
package com.jalderen.app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.jalderen.app.R;
import com.jalderen.app.adapter.ShakeStockAdapter;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.ImageUtils;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.common.UIHelper;
import com.jalderen.app.entity.Motif;
import com.jalderen.app.entity.Stock;

import java.util.ArrayList;
import java.util.List;

public class ShakeActivity extends Activity {
	/**
	 * Created in onCreate before any drawer callback can fire. stop() is called on each shake and
	 * when the drawer opens; start() is called when the drawer closes or a fetch fails.
	 */
	ShakeListener mShakeListener = null;
	private SlidingDrawer mDrawer;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private RelativeLayout mTitle;
	private Button mDrawerBtn;
	/**
	 * Holds up to 10 streams; hitOkSfx is the sample id returned by load, played in startVibrato
	 * and released in onDestroy.
	 */
	private SoundPool soundPool;
	private int hitOkSfx;
	Vibrator mVibrator;
	Typeface iconfont = null;
	private TextView tvAttend;
	private TextView tvPoint;
	private AnimationDrawable loadingLsv;
	private View refreshList;
	private View lprogress;
	private FrameLayout linearLsv;
	ApiClient api = new ApiClient();
	private ImageView ivSetUser;
	private ListView lvStock;
	/**
	 * Replaced by the fetch thread with the motif's stocks, then passed to adapter.refresh by the
	 * success handler.
	 */
	private List<Stock> stockList = new ArrayList<Stock>();
	private Context context;
	private ShakeStockAdapter adapter;
	private TextView motifTitle;
	private TextView userName;
	private TextView textRatio;
	private TextView textNum;
	private TextView tvType1;
	private TextView tvType2;
	private TextView tvType3;
	private TextView shakeInfo;
	/**
	 * Holds the follow flag as text ("0" or otherwise). It decides whether the follow button
	 * follows or unfollows, and it is flipped after a reply of 0.
	 */
	private String attentType = "";
	/**
	 * Empty until the first successful fetch; both buttons send this id.
	 */
	private String motifId = "";
	private View linearSign;
	private View btnAttent;
	private View btnPoint;
	/**
	 * Set to true by the success handler just before it clicks the handle, and to false on
	 * failure; the drawer open callback reads it.
	 */
	private boolean isMotif = false;
	private LinearLayout shakeContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_activity);
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/icomoon.ttf");
		// up and down of shake item
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
		// title pulldown
		mTitle = (RelativeLayout) findViewById(R.id.shake_title_bar);
		tvAttend = (TextView) findViewById(R.id.shake_button_txt);
		tvPoint = (TextView) findViewById(R.id.shake_btn_point_txt);
		tvAttend.setTypeface(iconfont);
		tvPoint.setTypeface(iconfont);
		// sliding by pulling down
		mDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
		mDrawerBtn = (Button) findViewById(R.id.handle);

		// Arguments are the maximum number of streams, the system audio stream and the sample-rate
		// quality.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		hitOkSfx = soundPool.load(this, R.raw.shake, 0);

		mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				mDrawerBtn.setBackgroundResource(R.drawable.shake_report_dragger_down);
				// The title moves up by its own height and
				// fillAfter keeps it off screen while the drawer is open.
				TranslateAnimation titleup = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
				titleup.setDuration(200);
				titleup.setFillAfter(true);
				mTitle.startAnimation(titleup);
				mShakeListener.stop();
				// isMotif is false when the drawer is dragged open without a successful fetch, so
				// every detail view is hidden and a toast explains why.
				if (!isMotif) {
					shakeContent.setVisibility(View.GONE);
					motifTitle.setVisibility(View.GONE);
					userName.setVisibility(View.GONE);
					textRatio.setVisibility(View.GONE);
					textNum.setVisibility(View.GONE);
					ivSetUser.setVisibility(View.GONE);
					linearLsv.setVisibility(View.GONE);
					linearSign.setVisibility(View.GONE);
					btnAttent.setVisibility(View.GONE);
					btnPoint.setVisibility(View.GONE);
					lvStock.setVisibility(View.GONE);
					shakeInfo.setVisibility(View.GONE);
					Toast mtoast = Toast.makeText(getApplicationContext(), "抱歉，暂无推荐的牛栏！", 10);
					mtoast.show();
				} else {
					shakeContent.setVisibility(View.VISIBLE);
					motifTitle.setVisibility(View.VISIBLE);
					userName.setVisibility(View.VISIBLE);
					textRatio.setVisibility(View.VISIBLE);
					textNum.setVisibility(View.VISIBLE);
					ivSetUser.setVisibility(View.VISIBLE);
					linearLsv.setVisibility(View.VISIBLE);
					linearSign.setVisibility(View.VISIBLE);
					btnAttent.setVisibility(View.VISIBLE);
					btnPoint.setVisibility(View.VISIBLE);
					lvStock.setVisibility(View.VISIBLE);
					shakeInfo.setVisibility(View.VISIBLE);
				}
			}
		});
		mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				mDrawerBtn.setBackgroundResource(R.drawable.shake_report_dragger_up);
				// Reverses the open animation: the title slides from one height above back to its
				// place. Without fillAfter it stays at its layout position afterwards.
				TranslateAnimation titledn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
				titledn.setDuration(200);
				titledn.setFillAfter(false);
				mTitle.startAnimation(titledn);
				// Cancels any remaining vibration from the shake pattern before detection
				// restarts.
				mVibrator.cancel();// stop vibrate
				mShakeListener.start();
			}
		});
		// shake listener
		mShakeListener = new ShakeListener(this);
		// Order matters: stopping the listener before the delayed fetch keeps further shakes from
		// queuing more fetches. The 2000 ms delay matches the two 1000 ms halves of startAnim. The
		// Handler is built on the UI thread, so initNewMotif, which touches views, runs there.
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				startAnim(); // 开始 摇一摇手掌动画
				mShakeListener.stop();
				startVibrato(); // 声音与震动
				// 利用handler延迟加载新数据
				new Handler().postDelayed(new Runnable() {
					public void run() {
						initNewMotif();
					}
				}, 2000);
			}
		});
		// stock list initial
		refreshList = getLayoutInflater().inflate(R.layout.refresh_linear2, null);
		lprogress = refreshList.findViewById(R.id.lsv_progress);
		linearLsv = (FrameLayout) findViewById(R.id.shake_linear_lsv2);
		// set background img in user info area
		ivSetUser = (ImageView) findViewById(R.id.iv_shake_user);
		// stock list inital
		context = this;
		lvStock = (ListView) findViewById(R.id.lsv_shake_detail);
		// The adapter starts empty and is filled only by refresh after a successful fetch.
		List<Stock> empList = new ArrayList<Stock>();
		adapter = new ShakeStockAdapter(context, empList, R.layout.shake_stock_item);
		lvStock.setAdapter(adapter);
		// set text in user info area
		motifTitle = (TextView) findViewById(R.id.setShakeTextMotifTitle);
		userName = (TextView) findViewById(R.id.setShakeTextUserName);
		textRatio = (TextView) findViewById(R.id.setShakeTextRatio);
		textNum = (TextView) findViewById(R.id.setShakeTextNum);
		tvType1 = (TextView) findViewById(R.id.type_shake_1);
		tvType2 = (TextView) findViewById(R.id.type_shake_2);
		tvType3 = (TextView) findViewById(R.id.type_shake_3);
		shakeInfo = (TextView) findViewById(R.id.tv_shake_info);
		linearSign = findViewById(R.id.linear_shake_sign);
		btnPoint = findViewById(R.id.shake_button_point);
		btnAttent = findViewById(R.id.shake_button_attent);
		shakeContent=(LinearLayout) findViewById(R.id.ll_shake_stocks);
		btnAttent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View attentViewTmp) {
				updatMotif();
			}
		});

		btnPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View attentViewTmp) {
				updatMotifPoint();
			}
		});
	}

	public void startAnim() // 动画效果
	{
		// Each half moves 0.5 of its own height over the first second, then a second translation
		// starting at 1000 ms moves it 0.5 back. The offsets sum to zero, so both halves end where
		// they began after 2000 ms; the lower half mirrors the upper one.
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	public void startVibrato() // 震动
	{
		// Per the Vibrator pattern format, the entries alternate off and on: wait 500 ms, vibrate
		// 200, wait 500, vibrate 200, for 1400 ms in all.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个｛｝里面是节奏数组，
																	// 第二个参数是重复起始索引，-1为不重复。
		soundPool.play(hitOkSfx, 1, 1, 0, 0, 1);
	}

	/**
	 * The public method with a single View parameter has the signature a layout onClick attribute
	 * needs. The listener is stopped before finishing so no shake triggers a fetch on a closing
	 * page.
	 */
	public void shake_activity_back(View v) {
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		finish();
	}

	public void linshi(View v) {
		startAnim(); // 开启 手掌动画
	}

	@Override
	protected void onDestroy() { // 程序退出时停止摇动监听
		// soundPool is released here, after the listener is stopped.
		super.onDestroy();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		soundPool.release();
	}

	/**
	 * 摇动后加载新的牛栏数据
	 */

	public void initNewMotif() {
		// Adds the loading view and starts its frame animation; lprogress's background must be an
		// AnimationDrawable or the cast fails.
		linearLsv.addView(refreshList);
		loadingLsv = (AnimationDrawable) lprogress.getBackground();
		loadingLsv.start();
		// Built on the UI thread, so handleMessage runs there even though the thread below sends
		// the message.
		final ItemHandler handler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					isMotif = true;
					// isMotif must be true before the click so the open callback shows the detail
					// views instead of hiding them.
					mDrawerBtn.performClick();
					Bundle data = msg.getData();
					// Array layout as built by the thread: 0 title, 1 user, 2 yield line, 3 counts
					// line, 4 label, 5 follow flag, 6 like flag.
					String[] motifInfo = data.getStringArray("motifInfo");
					motifTitle.setText(motifInfo[0]);
					userName.setText(motifInfo[1]);
					textRatio.setText(motifInfo[2]);
					textNum.setText(motifInfo[3]);
					// 图片
					byte[] pictBytes = data.getByteArray("pictBytes");
					// The bytes exist only when the motif had a photo bitmap; otherwise a bundled
					// drawable is shown.
					if (pictBytes != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(pictBytes, 0, pictBytes.length, null);
						ivSetUser.setImageBitmap(bitmap);
					} else {
						ivSetUser.setImageResource(R.drawable.tmp);
					}
					linearLsv.removeView(refreshList);
					adapter.refresh(stockList);
					String label = motifInfo[4];
					if(label!=null){
						// One tag goes to the middle view; two go to the outer views with the
						// middle hidden; three fill all views. For example "a,b" gives tvType1 "a"
						// and tvType3 "b". Any other count leaves the texts as they were.
						String[] types = label.split(",");
						int size = types.length;
						tvType1.setVisibility(View.VISIBLE);
						tvType2.setVisibility(View.VISIBLE);
						tvType3.setVisibility(View.VISIBLE);
						if (size == 1) {
							tvType1.setVisibility(View.GONE);
							tvType3.setVisibility(View.GONE);
							tvType2.setText(types[0]);
						} else if (size == 2) {
							tvType1.setText(types[0]);
							tvType2.setVisibility(View.GONE);
							tvType3.setText(types[1]);
						} else if (size == 3) {
							tvType1.setText(types[0]);
							tvType2.setText(types[1]);
							tvType3.setText(types[2]);
						}
					} else {
						linearSign.setVisibility(View.GONE);
					}
					// A follow flag of "0" shows the unattend text, matching the "0" branch in
					// updatMotif that sends a follow request.
					if("0".equals(motifInfo[5])){
						tvAttend.setText(R.string.main_unattend);
					}else{
						tvAttend.setText(R.string.main_attend);
					}
					// A like flag of "0" shows white, and anything else shows the divider color;
					// these are the same two colors updatMotifPoint uses for its replies.
					if("0".equals(motifInfo[6])){
						tvPoint.setTextColor(context.getResources().getColor(R.color.white));
					}else{
						tvPoint.setTextColor(context.getResources().getColor(
								R.color.main_divider_color));
					}
					shakeContent.setVisibility(View.VISIBLE);
				} else {
					Toast mtoast = Toast.makeText(getApplicationContext(), "抱歉，暂时没有找到可以推荐的牛栏，再试一次吧！", 10);
					isMotif = false;
					linearLsv.removeView(refreshList);
					mtoast.show();
					// onShake stopped detection and the drawer stays closed on failure, so nothing
					// else would restart it; a page the user has left listens no more.
					if (!isFinishing()) {
						mShakeListener.start();// 继续监听
					}
				}
				// Runs in both branches so the vibration ends once the result is handled.
				mVibrator.cancel();// stop vibrate
			}
		};
		// 加载股票数据
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Motif motif = api.getShakeMotif(context);
					Bundle data = new Bundle();
					if (motif != null) {
						// Strings are built here so the handler only sets text. For example, fans
						// 12 and likes 3 give index 3 "关注数：12，点赞数：3".
						String[] motifInfo = new String[7];
						stockList = motif.getStocks();
						String motifName = motif.getTitle();
						String userName = motif.getUserName();
						motifInfo[0] = motifName;
						motifInfo[1] = userName;
						motifInfo[2] = "总收益：" + motif.getYield() + "，五日收益：" + motif.getFiveYield() + "，当日收益："
								+ motif.getCurrentYield() + "，波动率：" + motif.getVolatility();
						motifInfo[3] = "关注数：" + motif.getAllFansNum() + "，点赞数：" + motif.getSupportNum();
						String label = motif.getLabel();
						motifInfo[4] = label;
						motifInfo[5] = motif.getIsFollow()+"";
						motifInfo[6] = motif.getIsSupport()+"";
						// attentType and motifId are written from this thread and read later by
						// the button handlers.
						attentType = motif.getIsFollow()+"";
						motifId = motif.getId()+"";
						// deal with the user pictbitmap
						Bitmap pictureBitmap = motif.getMotifPhotoBitmap();
						if (pictureBitmap != null) {
							byte[] pictBytes = ImageUtils.bitmapToBytes(pictureBitmap);
							data.putByteArray("pictBytes", pictBytes);
						}
						data.putStringArray("motifInfo", motifInfo);
						msg.what = 0;
					} else {
						msg.what = -1;
					}
					msg.setData(data);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Sends a follow request when attentType is "0", otherwise an unfollow request. A reply of 0
	 * flips attentType and the icon text, and -5 shows an error toast. Any other code, including
	 * -1 from an exception, leaves the screen unchanged.
	 */
	public void updatMotif() {
		final ItemHandler lHandler = new ItemHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// attentType still holds the value that chose the request, so this branch
					// confirms the follow that was sent.
					if ("0".equals(attentType)) {
						UIHelper.ToastMessage(context, R.string.attent_success);
						tvAttend.setText(R.string.main_attend);
						attentType = "1";
					} else {
						tvAttend.setText(R.string.main_unattend);
						UIHelper.ToastMessage(context, R.string.attent_cancel_success);
						attentType = "0";
					}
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
					if ("0".equals(attentType)) {
						msg.what = api.attentMotif(motifId, context);
					} else {
						msg.what = api.cancelAttentMotif(motifId, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				lHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Sends a like for motifId. A reply of 0 turns the icon to the liked color, -2 resets it to
	 * white with a not-found toast, and -3 reports an existing like. Any other code, including -1
	 * from an exception, does nothing.
	 */
	public void updatMotifPoint() {
		final ItemHandler lHandler = new ItemHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// 已点赞文字颜色
					tvPoint.setTextColor(context.getResources().getColor(R.color.main_divider_color));
					UIHelper.ToastMessage(context, R.string.point_success);
				} else if (msg.what == -2) {
					tvPoint.setTextColor(context.getResources().getColor(R.color.white));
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
					ApiClient api = new ApiClient();
					// The reply code becomes msg.what directly, so the handler's branches depend
					// on the codes pointMotif returns.
					msg.what = api.pointMotif(motifId, context);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				lHandler.sendMessage(msg);
			}
		}.start();
	}

}
