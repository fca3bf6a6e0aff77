/*
 * Builds a screenshot of the visible yield chart with a logo and text overlay, saves it as
 * share.jpg, then fetches a share URL and opens the OnekeyShare dialog. The constructor does all
 * of this. It picks the real-time chart when the tb_now frame is visible, otherwise the past chart
 * plus the bar strip, and finally calls createComment. createComment asks the server for the URL
 * on a worker thread and posts it to a handler that fills in the share fields and shows the
 * dialog.
 */
package com.jalderen.app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalderen.app.R;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.Constants;
import com.jalderen.app.common.ImageUtils;
import com.jalderen.app.common.ItemHandler;

import java.io.InputStream;

/**
 * 分享股票图
 */
public class StockShare{
	
	private ApiClient api=new ApiClient();
	private Activity mainActivity=null;
	/**
	 * Default comment, sent to the server when requesting the URL and used again as the shared
	 * text.
	 */
	private String comment="牛人人，比比谁的收益高，唯有我最牛！";//默认评论内容
	private String motifId;
	
	/**
	 * Builds the share image and starts the share flow as soon as it is constructed.
	 * shareDest[2] is overwritten with the chart title, so shareDest needs at least 3 elements.
	 */
	public StockShare(Activity mActivity,String[] shareDest,String motifId){
			//移动短线
	    	Bitmap bmpTmpLineDest=null;	   
	    	FrameLayout linearNow= (FrameLayout) mActivity.findViewById(R.id.tb_now);
	    	String titleContent="实时收益率";
	    	View decorview;
			// The title written to shareDest[2] and the extra bar image both depend on which chart
			// frame is visible; the extra image stays null for the real-time chart.
			if (linearNow.getVisibility()==View.VISIBLE){
				decorview = mActivity.getWindow().getDecorView().findViewById(R.id.chart_now);
			}else{
				decorview = mActivity.getWindow().getDecorView().findViewById(R.id.chart_past);
				titleContent="历史收益率";
				View decorviewLineDest = mActivity.getWindow().getDecorView().findViewById(R.id.linear_bar_mid); 
				decorviewLineDest.buildDrawingCache(true); 
				decorviewLineDest.setDrawingCacheEnabled(true);
				bmpTmpLineDest=decorviewLineDest.getDrawingCache();
			}
			shareDest[2]=titleContent;
			
			decorview.setDrawingCacheEnabled(true);
			Bitmap bmpTmp=decorview.getDrawingCache();
			// When no drawing cache is available nothing is written, but the share flow below
			// still starts and points at whatever share.jpg already exists.
			if (bmpTmp!=null){
				InputStream is = mActivity.getResources().openRawResource(R.drawable.logo);  
			    Bitmap mBitmap2 = BitmapFactory.decodeStream(is);  
			    Matrix matrix = new Matrix();
		        // Enlarges the logo 1.5 times in each direction, so a 40x40 logo becomes 60x60.
		        matrix.postScale(1.5f, 1.5f); //长宽放大  
		        mBitmap2 = Bitmap.createBitmap(mBitmap2, 0, 0, mBitmap2.getWidth(), mBitmap2.getHeight(), matrix, true);
		        int textColor=0xFFFFFFFF;//显示底部百分比的颜色
		        int textSize=dip2px(mActivity,15f);//显示底部百分比的大小
			    bmpTmp=ImageUtils.addWatermark(bmpTmp, mBitmap2, textColor,textSize,shareDest,null,bmpTmpLineDest,null);
				try {
					is.close();
					// The image is saved at quality 100, and the bitmaps are recycled only after
					// the file is written. An exception while closing or saving skips the rest of
					// the recycling.
					ImageUtils.saveImageToSD(mActivity, Constants.PICTURE_TMP_PATH+"/" +"share.jpg", bmpTmp, 100);
					bmpTmp.recycle();
					mBitmap2.recycle(); 
					if (bmpTmpLineDest!=null){
						// 横条的图是该View自己的绘图缓存，交由View释放，下次取用时重建
						mActivity.findViewById(R.id.linear_bar_mid).destroyDrawingCache();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ShareSDK.initSDK(mActivity);
			mainActivity=mActivity;
			this.motifId=motifId;
			createComment();
	}//end construct
		
	/**
	 * 评论
	 */
	public void createComment(){
		ItemHandler lHandler=new ItemHandler(mainActivity) {
	        @Override
	        public void handleMessage(Message msg1) {   
	           // Code 0 also arrives after a failed request, because a new Message's what is 0. In
	           // that case obj is null and the fallback address is used.
	           if (msg1.what==0){
	           		String shareUrl=(String)msg1.obj;
	           		// Only a returned value containing a double quote is used, with every quote
	           		// removed. Anything else, null included, falls back to the fixed address.
	           		if (shareUrl!=null && shareUrl.indexOf("\"")>=0){
	        	   	shareUrl = shareUrl.replaceAll("\"", "");
	           		}else{
	           			shareUrl="http://www.share-site.example";
	           		}
	        	   	OnekeyShare oks = new OnekeyShare();
	        	   	//关闭sso授权
	        	   	oks.disableSSOWhenAuthorize(); 
	        	   	// title标题，微信、QQ和QQ空间等平台使用										
	        	   	oks.setTitle(mainActivity.getString(R.string.detail_share_text));
	        	   	// titleUrl QQ和QQ空间跳转链接
	        	   	oks.setTitleUrl(shareUrl);
	        	   	// text是分享文本，所有平台都需要这个字段
	        	   	oks.setText(comment);
	        	   	// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
	           		 oks.setImagePath(Constants.PICTURE_TMP_PATH+"/" +"share.jpg");
	        	   	// url在微信、微博，Facebook等平台中使用
	        	   	oks.setUrl(shareUrl);
	        	   	// comment是我对这条分享的评论，仅在人人网使用
	        	   	oks.setComment("说点什么吧......");
	        	   	// site是分享此内容的网站名称，仅在QQ空间使用
	        	   	oks.setSite(mainActivity.getString(R.string.app_name));
	        	   	// siteUrl是分享此内容的网站地址，仅在QQ空间使用
	        	   	oks.setSiteUrl(shareUrl);
	        	   	oks.setMotifId(motifId);
	        	   	// 启动分享GUI
	        	   	oks.show(mainActivity);
	           }
	        }
		};
		
		new Thread(){
			public void run() {
				Message msg = new Message();   
				try {
					String shareUrl=api.getMotifShareUrl(motifId, comment, mainActivity);
					msg.what=0;
					msg.obj=shareUrl;
				} catch (Exception e) {
					e.printStackTrace();
				}
				lHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Converts dp to pixels, rounding half up for positive values. For example, 15dp at density
	 * 1.5 gives 22.5 + 0.5 = 23.
	 */
	public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * The inverse of dip2px, with the same rounding. For example, 30px at density 2.0 gives 15.0 +
	 * 0.5 = 15.5, truncated to 15.
	 */
	public static int px2dip(Context context, float pxValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (pxValue / scale + 0.5f); 
	} 
}
