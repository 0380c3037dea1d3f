/*
 * Builds a standalone page view that shows the web page at the fourth entry of the owning
 * WelcomeFragment's urlData inside a WebView, and turns the page's script calls into native detail
 * screens. init inflates the layout, creates the Handler and then configures the WebView and makes
 * the first load. That load waits until a cid exists and happens at most once until the reload
 * view is clicked. Calls to js2java.openAppWin arrive off the UI thread, are queued on
 * LocalHandler, and open an InfoDetailFragment only while the WebView shows a page from the home
 * host; load errors reveal the reload view.
 */
package com.lanlevio.jincinyun.fragment.welcome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlevio.jincinyun.R;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;
import com.lanlevio.jincinyun.util.StringUtil;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class InfoPage
{
	private static final int RES_PAGE_ID = R.layout.fragment_webview;
	private WelcomeFragment fragment = null;
	private Context context = null;
	private View base = null;
	private WebView mWebView;
	private String strUrl = null;
	// Set once a URL has been handed to the WebView; loadWebView returns early while it is true,
	// and only a reload click clears it.
	public Boolean isLoad = false;
	
	private View viewReload = null;
	// Created on the first toDetail call and reused for every later one.
	private InfoDetailFragment detailFragment = null;
	
	private LocalHandler mHandler = null;
	
	// Static, so the two-second reload debounce is shared by every InfoPage instance.
	private static long lastClickTime;
	
	public InfoPage(Context context, WelcomeFragment fragment)
	{
		this.context = context;
		this.fragment = fragment;
	}
	
	public View init()
	{
		base = fragment.getActivity().getLayoutInflater().inflate(RES_PAGE_ID, null);
		// The handler must exist before initView, because initView registers the script bridge
		// that posts to it and starts the first load.
		initService();
		initView();
		return base;
	}
	
	public void initService()
	{
		mHandler = new LocalHandler();
	}
	
	public void initView()
	{
		viewReload = base.findViewById(R.id.viewReLoad);
		viewReload.setOnClickListener(onViewClickListener);
		
		mWebView = (WebView)base.findViewById(R.id.webview);
		
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);     
		mWebView.getSettings().setSupportZoom(true); 
		mWebView.getSettings().setBuiltInZoomControls(true);  
		settings.setLoadWithOverviewMode(true);  
		mWebView.getSettings().setDisplayZoomControls(false); 
		
		settings.setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //关闭webview中缓存  
		
		mWebView.getSettings().setDomStorageEnabled(true);  
		mWebView.getSettings().setAppCacheMaxSize(1024*1024*8);//设置缓冲大小，我设的是8M  
		String appCachePath = fragment.getActivity().getCacheDir().getAbsolutePath();  
		mWebView.getSettings().setAppCachePath(appCachePath);  
		mWebView.getSettings().setAllowFileAccess(true);  
		mWebView.getSettings().setAppCacheEnabled(true);  
		
		// CookieManager is process-wide, so this clears cookies for every WebView in the app each
		// time a page is built here.
		CookieSyncManager.createInstance(fragment.getActivity().getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView mWebView, String strUrl)
			{
				super.onPageFinished(mWebView, strUrl);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl)
			{
				boolean rst = false;
				// Non-web schemes go to the system as an ACTION_VIEW intent and the WebView is
				// told the URL is handled (true); http and https links are loaded in this same
				// WebView.
				if(!strUrl.startsWith("http:") && !strUrl.startsWith("https:"))
				{
					Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
					try
					{
						fragment.startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						// No installed app opens this link: it is dropped and the page stays.
					}
					rst = true;
				}
				else
				{
					mWebView.loadUrl(strUrl);
				}
				
				return rst;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// Stops the failed load and shows the reload view, which stays until a reload
				// click hides it.
				view.stopLoading();
				showReLoad();
			}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		        return super.onJsAlert(view, url, message, result);
		    }
		});
		
		// Exposes JavaScriptObject to page scripts as window.js2java, so a page calls
		// js2java.openAppWin(title, url).
		mWebView.addJavascriptInterface(new JavaScriptObject(), "js2java");
		
		loadWebView();
	}
	
	View.OnClickListener onViewClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.viewReLoad:
					// divide fast click
					long curClickTime = System.currentTimeMillis();	
					long lngTimeD = curClickTime - lastClickTime;							
					// Example: an accepted click at 10,000 ms stores that time; a click at 11,500
					// ms (difference 1,500) is ignored, and one at 12,100 ms reloads. Ignored
					// clicks leave lastClickTime unchanged, and the first click passes because
					// lastClickTime starts at 0.
					if (0 < lngTimeD && lngTimeD < 2000)
					{												
						break;											
					}
					lastClickTime = curClickTime;
					
					// Clearing the flag is what lets loadWebView run again.
					isLoad = false;
					hiddeReLoad();
					loadWebView();
				break;
			}
		}
	};
	
	public void loadWebView()
	{
		// With no cid the load is skipped and isLoad stays false, so a later call can still load
		// once the cid is set.
		if( isLoad || StringUtil.isEmpty(fragment.strCid) )
		{
			return;
		}
		// Example: with cid 42 and token abc this appends ?&device=0&from=app&cid=42&token=abc to
		// urlData[3].
		strUrl = fragment.urlData[3] + "?&device=0&from=app&cid=" + fragment.strCid + "&token=" + fragment.strToken;
		mWebView.loadUrl(strUrl);
		isLoad = true;
	}
	
	// Registers the detail fragment with FragmentMainActivity only once; each call overwrites the
	// strTitle and strUrl arguments the detail page reads, then asks the WelcomeFragment to show
	// it. strTitle must not be null, since it is trimmed.
	public void toDetail(String strTitle, String strUrl)
	{
		if( detailFragment == null )
		{
			detailFragment = new InfoDetailFragment();
			
			detailFragment.setBackFragment(fragment);
			
			FragmentMainActivity.getInstance().addPage2Fragment(detailFragment);
			detailFragment.setArguments(new Bundle());
		}
		
		detailFragment.setZIndex(1);
		
		detailFragment.getArguments().putString("strTitle", strTitle.trim());
		detailFragment.getArguments().putString("strUrl", strUrl);
		fragment.OnInfoClick(detailFragment, fragment);
	}
	
	private boolean isHomeHost(String pageUrl)
	{
		if( pageUrl == null )
		{
			return false;
		}
		// Hosts are compared ignoring case. The result is false when the current URL has no host,
		// and also when urlData[3] has none, because equalsIgnoreCase(null) is false.
		String host = Uri.parse(pageUrl).getHost();
		String homeHost = Uri.parse(fragment.urlData[3]).getHost();
		return host != null && host.equalsIgnoreCase(homeHost);
	}
	
	public void showReLoad()
	{
		viewReload.setVisibility(View.VISIBLE);
	}
	
	public void hiddeReLoad()
	{
		viewReload.setVisibility(View.GONE);
	}
	
	class JavaScriptObject
	{
	    @JavascriptInterface   
	    public void openAppWin(String title, String url)
	    {
	    	// Bridge methods run on a WebView background thread, so title and url are packed into
	    	// a message and handled on the thread that created mHandler.
	    	Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("url", url);
			message.setData(bundle);
    		mHandler.sendMessageDelayed(message, 0);
	    }
	}
	
	// Bound to the Looper of the thread that ran initService, so handleMessage runs there.
	class LocalHandler extends Handler
	{
		public static final int MSG_HANDLE_DELAY = 0;
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			Bundle bundle = msg.getData();
			String title = bundle.getString("title");
			String url = bundle.getString("url");
			
			switch (msg.what)
			{
				case MSG_HANDLE_DELAY:
					// Only a page served from the same host as urlData[3] can open a detail
					// screen; a call made while another host is shown is dropped.
					if( isHomeHost(mWebView.getUrl()) )
					{
						toDetail(title, url);
					}
				break;
			}
			
		}
	}
}
