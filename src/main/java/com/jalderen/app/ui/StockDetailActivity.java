/*
 * Shows a web page for one stock. The url and name intent extras fill a WebView and a title, a
 * progress bar tracks loading, and the back button finishes the activity.
 */
package com.jalderen.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalderen.app.R;

public class StockDetailActivity extends BaseActivity {
	private Button btnStockBack;
	private WebView webView = null;
	private String url = null; 
	private ProgressBar pb;
	private Context context;
	private TextView tvName = null;
	private String stockName = null;
	Typeface iconfont = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_detail);
		Intent intent = getIntent();
		// Both extras are read before initView, which uses them; a missing extra gives null.
		url = intent.getStringExtra("url");
		stockName = intent.getStringExtra("name");
		context=this;
		initView();
	}
	
	private void initView() {
		iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont/icomoon.ttf");
		
		pb =(ProgressBar)findViewById(R.id.pb);
		pb.setMax(100);
		
		tvName = (TextView) findViewById(R.id.stock_detail_name);
		webView = (WebView) findViewById(R.id.wv_stock);
		btnStockBack = (Button) findViewById(R.id.btn_stock_back);
		
		tvName.setText(stockName);
		btnStockBack.setTypeface(iconfont);

		// JavaScript, zoom controls and a wide viewport with overview mode let the page lay out as
		// a zoomable full page.
		WebSettings lwebsetting = webView.getSettings();
		lwebsetting.setJavaScriptEnabled(true); //启动JavaScript 
		lwebsetting.setSupportZoom(true);//支持双击缩放                  
		lwebsetting.setBuiltInZoomControls(true);//设置可以支持缩放 
        lwebsetting.setUseWideViewPort(true);
        lwebsetting.setLoadWithOverviewMode(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new webViewClient());//不调用系统浏览器
		webView.setWebChromeClient(new ChromeClient());//显示进度条
		
		btnStockBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StockDetailActivity.this.finish();
			}
		});
	}
	
	//WebViewClient帮助WebView去处理一些页面控制和请求通知
	private class webViewClient extends WebViewClient {
		/**
		 * Loads every followed link in this same WebView and returns true, so the system browser
		 * is not opened.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			webView.loadUrl(url);
			return true;
		}
	}
	
	private class ChromeClient extends WebChromeClient {
		 @Override
	     public void onProgressChanged(WebView view, int newProgress) {
	         // Progress runs from 0 to 100 to match setMax(100). At 100 the bar is hidden, and it
	         // stays hidden for later pages in the same view.
	         pb.setProgress(newProgress);
	         if(newProgress ==100)
	        	 pb.setVisibility(View.GONE);
	         super.onProgressChanged(view, newProgress);
	     }
	}
}
