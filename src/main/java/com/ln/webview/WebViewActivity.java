/*
 * Shows one web page in a WebView and picks the page from the starting intent's extras. initView
 * reads the extras, sets up the WebView and loads a URL. A WebViewClient then handles every link
 * the page follows and hides the loading prompt when a page finishes. All three ways out (back
 * key, return bar and floating button) send the same "action.ReLoadingMySelfInfo" broadcast before
 * finishing. The WebView is paused and resumed along with the activity.
 */
package com.ln.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.ln.view.FloatDragView;
import com.quaranix.android.lib.PromptMessage;

public class WebViewActivity extends Activity implements View.OnClickListener {
	private WebView mWebView;
	private LinearLayout ly_return,lltitle;
	private PromptMessage mPromptMessage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.sildewebview);
		initView();
	}

	private void initView() {
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		lltitle = (LinearLayout) findViewById(R.id.lltitle);
		TextView tv_name=(TextView)findViewById(R.id.tv_name);
		
		
		mWebView = (WebView) findViewById(R.id.mWebView);
		ly_return.setOnClickListener(this);
		
		
		// Any of these extras may be absent, giving null; the branches below test ContentId,
		// CourseId and DFJD against null.
		String ContentId = getIntent().getStringExtra("ContentId");
		String CourseId = getIntent().getStringExtra("CourseId");
		String DFJD = getIntent().getStringExtra("DFJD");
		String Name = getIntent().getStringExtra("Name");
		tv_name.setText(Name);
		
		String map = getIntent().getStringExtra("map");

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setBlockNetworkImage(false);
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    webSettings.setAllowFileAccess(true);

	    webSettings.setSupportZoom(true);
	    webSettings.setBuiltInZoomControls(true);
	    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	    webSettings.setDomStorageEnabled(true);
	    webSettings.setDatabaseEnabled(true);
	    webSettings.setDefaultTextEncodingName("UTF-8");
	    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
	    webSettings.setDisplayZoomControls(false);		

		// The page is chosen in this order. A non-null "map" extra wins over all others, then
		// DFJD, then a Name equal to the fixed title, then CourseId. ContentId is used only when
		// CourseId is null.
		if(map!=null){
			mWebView.loadUrl("http://app.example:71/MobileIndexes/Index");
			// In map mode the title bar is hidden, so the floating view is the only on-screen way
			// back.
			lltitle.setVisibility(View.GONE);
			FloatDragView.addFloatDragView(
					this,
					rl,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent("action.ReLoadingMySelfInfo");
							sendBroadcast(intent);
							finish();
						}
					});
		}else{
			if(DFJD!=null){
				mWebView.loadUrl("http://payment.cloud.ccb.com/index_mobile.jhtml?CTPPARAM=YOUR_CTPPARAM ");
			}else{
				if(Name.equals("关于我们")){
					mWebView.loadUrl("http://app.example:72/HtmlView/ContactUs");
				}else{
					if(CourseId==null){
						mWebView.loadUrl("http://app.example:72/HtmlView/CMSContentInfo?ContentId="+ContentId);
						Log.i("webview1","地址是"+"http://app.example:72/HtmlView/CMSContentInfo?ContentId="+ContentId);
					}else{
						// The course page also carries the user id taken from Basic.UserId when
						// this line runs.
						mWebView.loadUrl("http://app.example:72/HtmlView/LearnCourse?CourseId="+CourseId+"&UserId="+Basic.UserId);
						Log.i("webview2","地址是"+"http://app.example:72/HtmlView/CMSContentInfo?ContentId="+ContentId);
					}
				}
			}
		}


		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 网址带有mbspay:指令时不加载；.doc和.pdf文件交给WPS打开

				if (url.startsWith("mbspay:")) {
			        return true;
			    }else if(url.endsWith(".doc")||url.endsWith(".pdf")){
					if(checkWps()){
				    	// checkWps has just confirmed that this package has a launch intent, so
				    	// the intent is not null here.
				    	Intent intent = getPackageManager().getLaunchIntentForPackage("cn.wps.moffice_eng");
				    	Bundle bundle = new Bundle();
				    	intent.setData(Uri.parse(url));
				    	intent.putExtras(bundle);
				    	startActivity(intent);
					}else{
						Toast.makeText(WebViewActivity.this,"请到应用市场安装WPS",Toast.LENGTH_SHORT).show();
					}
			    	return true;
			    }else {
			    	// Any other link is loaded into this same WebView instead of an external
			    	// browser.
			    	view.loadUrl(url);
					view.getSettings().setJavaScriptEnabled(true); // 启用支持javascript
					view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			        return true;
			    }

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// 页面开始加载时调用
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 页面结束加载时调用
				mPromptMessage.CloseLoadingRelativeLayout();
			}
		});

		// 这是支持javascript的辅助类
		mWebView.setWebChromeClient(new WebChromeClient());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back press the WebView's own history is not used, so any page depth closes the
		// activity. Other keys go straight to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent("action.ReLoadingMySelfInfo");
			sendBroadcast(intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ly_return) {
			Intent intent = new Intent("action.ReLoadingMySelfInfo");
			sendBroadcast(intent);
			finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// WebView.onResume and onPause exist only from this API level, so older devices skip them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mWebView.onResume();
	}
	@Override
	protected void onPause() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mWebView.onPause();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}
	/**
	 * Reports whether the named package has a launchable activity, i.e. whether it is installed.
	 */
	private boolean checkWps() {
		PackageManager packageManager = getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage("cn.wps.moffice_eng");
		if (intent == null) {
			return false;
		} else {
			return true;
		}
	}
}
