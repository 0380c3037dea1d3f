/*
 * Shows one position detail page in a WebView hosted by a DetailBaseFragment. The view and WebView
 * are set up once in onCreateView. Every onFragmentVisible re-reads the title and base URL from
 * the arguments, adds device, from, cid and token query parameters and loads the result;
 * onFragmentHidden swaps in an empty document. Non-http(s) links go to other apps, load errors
 * expose a throttled reload view, and isWebClear makes the first history update of each showing
 * clear the back history. Sharing uses the base URL with device and from only.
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

/**
 * 最新职位详情页面
 */
public class InfoDetailFragment extends DetailBaseFragment{

    /**
     * Receives the inflate result from initContent, which with attachToRoot true is the container;
     * views in the inflated layout are found through it.
     */
    private View mContentView       =   null;

    private String strTitle         =   null;
    /**
     * Base URL plus query parameters, rebuilt on each showing and null before the first one.
     */
    private String strUrl 		 	= 	null;
    /**
     * Argument URL without cid and token, used by toShare.
     */
    private String strInitialUrl 	= 	null;
    private String strCid 			=   null;
    private String strToken 		= 	null;

    private WebView mWebView 		= 	null;
    private View viewReload 	 	= 	null;
    /**
     * Static, so the reload throttle spans every instance of this class.
     */
    private static long lastClickTime;
    private ShareUtil shareUtil		=	null;
    /**
     * Raised by onFragmentVisible and lowered again by the first history update that follows.
     */
    private Boolean isWebClear 		= 	false;

    /**
     * Shared by the back, share and reload views and dispatched on view id.
     */
    View.OnClickListener viewOnClickListener 	= 	new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_back:
                    FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
                    break;
                case R.id.view_share:
                    toShare();
                    break;
                case R.id.viewReLoad:                /***防止用户一次点开多次进入*/
                    long time = System.currentTimeMillis();
                    long timeD = time - lastClickTime;
                    // Clicks within two seconds of the last accepted one are ignored and do not
                    // move lastClickTime: 10000 then 11500 is dropped, 12100 is accepted; a zero
                    // or negative gap passes.
                    if (0 < timeD && timeD < 2000L) {
                        return;
                    }
                    lastClickTime = time;
                    // Hidden before loading so a failure of this retry can show it again.
                    hiddeReLoad();
                    loadWebView();
                    break;
            }
        }
    };


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inherited mRootView, viewBack, viewShare and txtTitle are used after this call, so
        // the base class's onCreateView comes first.
        super.onCreateView(inflater, container, savedInstanceState);
        initContent(inflater);
        shareUtil 			= 	new ShareUtil(getActivity());
        return mRootView;
    }

    public void initContent(LayoutInflater inflater) {
        LinearLayout container 		= 	(LinearLayout) mRootView.findViewById(R.id.container);
        mContentView 				= 	LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_webview_inflate, container,true);
        viewBack.setOnClickListener(viewOnClickListener);
        viewShare.setOnClickListener(viewOnClickListener);

        viewReload 					= 	mContentView.findViewById(R.id.viewReLoad);
        viewReload.setOnClickListener(viewOnClickListener);
        initWebView();
    }

    /**
     * Configures the WebView once per view creation; the settings, link routing and history
     * handling are the same as on the campus detail page.
     */
    private void initWebView() {        mWebView 		= (WebView) mContentView.findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setUseWideViewPort(true); 						//设置此属性，可任意比例缩放
        mWebView.getSettings().setSupportZoom(true);  				//可以缩放
        mWebView.getSettings().setBuiltInZoomControls(true);  		//显示放大缩小
        webSettings.setLoadWithOverviewMode(true);
        mWebView.getSettings().setDisplayZoomControls(false);  		//隐藏原生的缩放控件

        // Scripts, script-opened windows and DOM storage are on, and LOAD_NO_CACHE skips the HTTP
        // cache on every load.
        webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 1024*1024*8 caps the app cache at 8,388,608 bytes in the activity's cache directory.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getActivity().getCacheDir().getAbsolutePath(); 		//获取webview缓存数据地址
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true); 			//启用应用缓存

        CookieSyncManager.createInstance(getActivity().getApplicationContext());
        // All cookies in the app's WebView cookie store are removed whenever this view is set up;
        // cid and token reach the page through the query string.
        CookieManager.getInstance().removeAllCookie();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView mWebView, String strUrl) {
                super.onPageFinished(mWebView, strUrl);

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {
                boolean isIntercepted 	= false;
                // A URL without an http or https prefix is sent as ACTION_VIEW to another app and
                // returns true, so the WebView does not load it.
                if (!strUrl.startsWith("http:") && !strUrl.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens this link: it is dropped and the page stays.
                    }
                    isIntercepted 	= 	true;
                }else{
                    // http and https links are loaded here explicitly, and false is returned.
                    mWebView.loadUrl(strUrl);
                }

                return isIntercepted;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops the failed load; the reload view stays until tapped.
                view.stopLoading();
                /**读取失败提示重新加载*/
                showReLoad();
            }


            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Clearing at the first history entry of the new load removes pages from earlier
                // showings, so back cannot reach another position's page.
                if(isWebClear){
                    isWebClear = false;
                    mWebView.clearHistory();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        /**直接返回上一层*/
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // With back history the key steps back inside the WebView; without it, returning
                // false lets the key reach other handlers.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    if (keyCode == KeyEvent.KEYCODE_BACK&&mWebView.canGoBack()){
                        mWebView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void onFragmentVisible(){
        super.onFragmentVisible();
        // Raised before loadWebView so that this load's first history update clears history.
        isWebClear = true;
        strTitle         = getArguments().getString("strTitle");
        strInitialUrl     = getArguments().getString("strUrl");
        strCid            = GetConfigUtil.getstrCid(getActivity());
        strToken          = GetConfigUtil.getstrToken(getActivity());
        // With base URL B, cid 5 and token t the result is B?&device=0&from=app&cid=5&token=t;
        // null values appear as the text null.
        strUrl            = strInitialUrl+"?&device=0&from=app&cid="+strCid+"&token="+strToken;
        txtTitle.setText(strTitle);
        loadWebView();
    }



    public void onFragmentHidden(){
        super.onFragmentHidden();
        // Loads an empty document so the next showing starts blank until its own URL arrives.
        if(mWebView != null)mWebView.loadDataWithBaseURL(null,"", "text/html",  "utf-8",null); 	 //清空页面
    }


    public void showReLoad(){
        viewReload.setVisibility(View.VISIBLE);
    }

    public void hiddeReLoad(){
        viewReload.setVisibility(View.GONE);
    }

    public void loadWebView(){
        // Repeats the URL from the latest onFragmentVisible; the reload view calls this too.
        mWebView.loadUrl(strUrl);
    }

    public void toShare(){
        // Shares the base URL with device and from only, leaving out cid and token, under
        // ConstantUtil.share_title_info.
        shareUtil.toShareOther(strInitialUrl + "?&device=0&from=app", ConstantUtil.share_title_info, strTitle);
    }


}
