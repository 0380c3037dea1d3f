/*
 * Shows one match item's web page in a WebView placed under the detail header. Each time the
 * fragment becomes visible, it reads the title and base URL from its arguments, appends device,
 * source, cid and token values, and loads the result; when hidden, it swaps in a blank page. Back
 * returns to the stored back fragment through the main activity. Share sends a URL without cid and
 * token, titled by index. A load error shows a reload view, and its clicks are debounced to one
 * per 2 seconds. isWebClear makes the first history update after showing clear WebView history.
 */
package com.lanlevio.jincinyun.fragment.match;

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

public class MatchDetailFragment extends DetailBaseFragment
{
	/**
	 * Static, so the reload debounce is shared by every instance of this fragment.
	 */
	private static long lastClickTime;

	/**
	 * Picks the share title in toShare; values outside 0 to 3 leave the title empty.
	 */
	private int index = -1; // 第几个Fragment
	private View mContentView = null;
	private String strTitle = null;
	private String strUrl = null; // webview真实URL
	/**
	 * Base URL from the arguments; strUrl is this plus the query parameters.
	 */
	private String strInitialUrl = null; // webviewURL
	private String strCid = null;
	private String strToken = null;

	private WebView mWebView = null;

	private View viewReload = null; // 重新加载

	private ShareUtil shareUtil = null;

	/**
	 * Set on each show and consumed by the first doUpdateVisitedHistory after it.
	 */
	private Boolean isWebClear = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Super inflates the detail header and sets viewBack, viewShare and txtTitle, which
		// initContent uses.
		super.onCreateView(inflater, container, savedInstanceState);
		// 初始化页面内容
		initContent(inflater);
		this.shareUtil = new ShareUtil(getActivity());
		return this.mRootView;
	}

	public void initContent(LayoutInflater inflater)
	{
		LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);

		// With attachToRoot true, inflate returns the container itself, so later lookups search
		// the whole container.
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_webview_inflate, container, true);

		// 监听
		viewBack.setOnClickListener(viewOnClickListener);
		viewShare.setOnClickListener(viewOnClickListener);

		// 加载错误时的操作
		viewReload = mContentView.findViewById(R.id.viewReLoad);
		viewReload.setOnClickListener(viewOnClickListener);

		mWebView = (WebView) mContentView.findViewById(R.id.webview);

		// WebSettings
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.getSettings().setDisplayZoomControls(false);

		settings.setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setDomStorageEnabled(true);
		// 8 MB, that is 8388608 bytes.
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getActivity().getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		// 缓存设置end

		// clearCookies
		CookieSyncManager.createInstance(getActivity().getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		// clearCookies end

		this.mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView mWebView, String strUrl)
			{
				super.onPageFinished(mWebView, strUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl)
			{
				// http and https links stay in this WebView; other schemes such as tel: are handed
				// to the system with ACTION_VIEW.
				if (strUrl.startsWith("http:") || strUrl.startsWith("https:"))
				{
					mWebView.loadUrl(strUrl);
					return false;
				}
				else
				// 其他的URL则会开启一个Activity来处理,从而跳出WebView
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
					try
					{
						MatchDetailFragment.this.startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						// No installed app opens this link: it is dropped and the page stays.
					}
					// Returning true stops the WebView from loading the non-web URL itself.
					return true;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// 加载出错时停止加载并显示重新加载
				view.stopLoading();
				// The reload view stays visible until it is clicked.
				showReLoad();
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
			{
				super.doUpdateVisitedHistory(view, url, isReload);
				// Clears history on the first update after showing, so the back key cannot reach
				// the blank page or an earlier item's page.
				if (isWebClear)
				{
					isWebClear = false;
					mWebView.clearHistory();
				}
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				return super.onJsAlert(view, url, message, result);
			}
		});

		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean handled = false;
				// The back key is consumed only when the WebView has a page to go back to;
				// otherwise it falls through to default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack())
				{
					mWebView.goBack(); // goBack()表示返回WebView的上一页面
					handled = true;
				}

				return handled;
			}
		});
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void onFragmentVisible()
	{
		super.onFragmentVisible();
		isWebClear = true;

		// 设置标题与URL
		this.strTitle = this.getArguments().getString("strTitle");
		this.strInitialUrl = this.getArguments().getString("strUrl");
		// 设置其他参数
		this.strCid = GetConfigUtil.getstrCid(getActivity());
		this.strToken = GetConfigUtil.getstrToken(getActivity());
		// With base U, cid 7 and token t this gives U?&device=0&from=app&cid=7&token=t.
		this.strUrl = this.strInitialUrl + "?&device=0&from=app&cid=" + this.strCid + "&token=" + this.strToken;
		this.txtTitle.setText(strTitle);

		loadWebView();
	}

	public void onFragmentHidden()
	{
		super.onFragmentHidden();
		// 清空页面内容
		if (mWebView != null)
		{
			// A blank document replaces the page, so a hidden fragment keeps no old content
			// running.
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		}
	}

	View.OnClickListener viewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.view_back:
				// Uses the fragment given to setBackFragment.
				FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
				break;
			case R.id.view_share:
				toShare();
				break;
			case R.id.viewReLoad:
				long time = System.currentTimeMillis();
				long timeD = time - lastClickTime;
				// Only accepted clicks update lastClickTime: with a first click at t, a click at
				// t+1500 is ignored and one at t+2500 is accepted.
				if (0 < timeD && timeD < 2000)
				{
					return;
				}
				lastClickTime = time;
				hiddeReLoad();
				loadWebView();
				break;
			}
		}
	};

	public void showReLoad()
	{
		this.viewReload.setVisibility(View.VISIBLE);
	}

	public void hiddeReLoad()
	{
		this.viewReload.setVisibility(View.GONE);
	}

	public void loadWebView()
	{
		// strUrl is built in onFragmentVisible, so this is meant to be called after the fragment
		// has been shown.
		mWebView.loadUrl(strUrl);
	}

	/**
	 * 分享
	 */
	public void toShare()
	{
		String strShareTitle = "";
		// Index 0 to 3 maps to the car, both, rec and info share titles in ConstantUtil.
		if (this.index == 0)
		{
			strShareTitle = ConstantUtil.share_title_car;
		}
		else if (this.index == 1)
		{
			strShareTitle = ConstantUtil.share_title_both;
		}
		else if (this.index == 2)
		{
			strShareTitle = ConstantUtil.share_title_rec;
		}
		else if (this.index == 3)
		{
			strShareTitle = ConstantUtil.share_title_info;
		}

		// The shared URL keeps device and from but leaves out cid and token.
		String strShareUrl = this.strInitialUrl + "?&device=0&from=app";
		shareUtil.toShareOther(strShareUrl, strShareTitle, this.strTitle);
	}
}
