/*
 * Shows one recruitment item in a WebView placed inside the layout that DetailBaseFragment
 * supplies, with back, share and reload controls. The item comes from the strTitle and strUrl
 * arguments that RecruitmentPage.toDetail writes. Each time the fragment becomes visible it
 * rebuilds the URL with the stored cid and token and loads it, and the first history update after
 * that clears the WebView's back history. Hiding the fragment replaces the page with an empty
 * document. Inside the WebView the back key walks web history before the back button leaves for
 * the fragment given by getBackFragment.
 */
package com.lanlevio.jincinyun.fragment.welcome;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanlevio.jincinyun.R;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;
import com.lanlevio.jincinyun.constant.ConstantUtil;
import com.lanlevio.jincinyun.fragment.common.DetailBaseFragment;
import com.lanlevio.jincinyun.util.GetConfigUtil;
import com.lanlevio.jincinyun.util.ShareUtil;

public class RecruitmentDetailFragment extends DetailBaseFragment
{

	private View mContentView = null;
	
	private String strTitle = null;
	private String strUrl = null;
	/**
	 * The argument URL without query parameters, used both to build strUrl and, without cid and
	 * token, for sharing.
	 */
	private String strInitialUrl = null;
	private String strCid = null;
	private String strToken = null;
	
	private WebView mWebView = null;
	private View viewReload = null;
	
	private ShareUtil shareUtil = null;
	
	/**
	 * Static, so the reload debounce is shared by every instance of this fragment.
	 */
	private static long lastClickTime;
	
	/**
	 * Set on each show; doUpdateVisitedHistory consumes it to clear history exactly once.
	 */
	private Boolean isWebClear = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// super must run first: it provides mRootView and the viewBack, viewShare and txtTitle
		// views used by initContent and onFragmentVisible.
		super.onCreateView(inflater, container, savedInstanceState);
		
		initContent(inflater);
		shareUtil = new ShareUtil(getActivity());
		
		return mRootView;
	}
	
	public void initContent(LayoutInflater inflater) {
		
		LinearLayout container = (LinearLayout)mRootView.findViewById(R.id.container);
		// With attachToRoot true, inflate returns the container itself, so mContentView is the
		// LinearLayout and the lookups below search the attached content through it.
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_webview_inflate, container, true);
		
		viewBack.setOnClickListener(viewOnClickListener);
		viewShare.setOnClickListener(viewOnClickListener);
		
		viewReload = mContentView.findViewById(R.id.viewReLoad);
		viewReload.setOnClickListener(viewOnClickListener);
		
		mWebView = (WebView)mContentView.findViewById(R.id.webview);
		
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
		String appCachePath = getActivity().getCacheDir().getAbsolutePath();  
		mWebView.getSettings().setAppCachePath(appCachePath);  
		mWebView.getSettings().setAllowFileAccess(true);  
		mWebView.getSettings().setAppCacheEnabled(true);
		
		// CookieManager is process-wide, so this clears cookies for every WebView in the app
		// whenever this view is created.
		CookieSyncManager.createInstance(getActivity().getApplicationContext());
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
				// Non-web schemes go to an external app and are reported as handled; web links
				// load in this WebView.
				if(!strUrl.startsWith("http:") && !strUrl.startsWith("https:"))
				{
					Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
					try
					{
						RecruitmentDetailFragment.this.startActivity(intent);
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
				// Stops the failed load and shows the reload view until a reload click hides it.
				view.stopLoading();
				showReLoad();
			}
			
			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
			{
				super.doUpdateVisitedHistory(view, url, isReload);
				// Runs at the first history update after onFragmentVisible, so entries from
				// earlier items and the blank page from onFragmentHidden are removed and goBack
				// cannot return to them.
				if(isWebClear){
					isWebClear = false;
					mWebView.clearHistory();
				}
			}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		        return super.onJsAlert(view, url, message, result);
		    }
		});
		
		mWebView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event)
			{
				boolean rst  = false;
				// Consumes only a back press on key down while web history exists; otherwise it
				// returns false and the key is handled elsewhere.
				if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack())
				{
					mWebView.goBack();
					rst = true;
				}
				return rst;
			}
		});
	}
	
	View.OnClickListener viewOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.view_back:
					// Returns to the fragment given by getBackFragment, which
					// RecruitmentPage.toDetail sets to its WelcomeFragment.
					FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
				break;
				case R.id.view_share:
					toShare();
				break;
				case R.id.viewReLoad:
					// divide fast click
					long curClickTime = System.currentTimeMillis();	
					long lngTimeD = curClickTime - lastClickTime;							
					// Same two-second window as the list pages, but with no load flag, so each
					// accepted click reloads strUrl.
					if (0 < lngTimeD && lngTimeD < 2000)
					{												
						break;											
					}
					lastClickTime = curClickTime;
					
					hiddeReLoad();
					loadWebView();
				break;
			}
		}
	};
	
	@Override
	public void onFragmentVisible()
	{
		super.onFragmentVisible();
		isWebClear = true;
		// Keys must match those written by toDetail; getArguments is non-null because toDetail
		// sets a Bundle when it creates the fragment.
		strTitle = getArguments().getString("strTitle");
		strInitialUrl = getArguments().getString("strUrl");
		strCid = GetConfigUtil.getstrCid(getActivity());
		strToken = GetConfigUtil.getstrToken(getActivity());
		// Example: an item link with cid 42 and token abc becomes the link followed by
		// ?&device=0&from=app&cid=42&token=abc. cid and token come from GetConfigUtil, not from
		// the WelcomeFragment.
		strUrl = strInitialUrl + "?&device=0&from=app&cid=" + strCid + "&token=" + strToken;
		txtTitle.setText(strTitle);
		loadWebView();
	}
	
	@Override
	public void onFragmentHidden()
	{
		super.onFragmentHidden();
		if( mWebView != null )
		{
			// Replaces the page with an empty document, so the last item and its scripts do not
			// stay loaded while hidden.
			mWebView.loadDataWithBaseURL(null,"", "text/html", "utf-8",null);
		}
	}
	
	public void showReLoad()
	{
		viewReload.setVisibility(View.VISIBLE);
	}
	
	public void hiddeReLoad()
	{
		viewReload.setVisibility(View.GONE);
	}
	
	public void loadWebView()
	{
		// Needs strUrl, which onFragmentVisible sets before its own call here.
		mWebView.loadUrl(strUrl);
	}
	
	public void toShare()
	{
		// Shares the bare item link with only device and from, leaving out cid and token.
		shareUtil.toShareOther(strInitialUrl + "?&device=0&from=app", ConstantUtil.share_title_rec, strTitle);
	}
}
