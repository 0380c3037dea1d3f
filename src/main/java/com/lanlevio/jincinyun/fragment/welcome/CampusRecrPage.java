/*
 * Builds a page view for a WelcomeFragment that shows a list page in a WebView and opens detail
 * pages from it. init inflates the layout, creates the message handler and then sets up the
 * WebView, which loads the welcome fragment's first urlData entry with device, from, cid and token
 * parameters, at most once until a reload. Page script calls openAppWin through the js2java
 * bridge; the call is posted to LocalHandler, which passes only same-host http or https URLs on to
 * toDetail. toDetail creates one CampusRecrDetailFragment on first use, reuses it after that,
 * fills in its title and URL and hands it to the welcome fragment.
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

/**
 * 校园招聘页面
 */
@SuppressLint({"JavascriptInterface","SetJavaScriptEnabled"})
public class CampusRecrPage{

    private static final int RES_PAGE_ID    =   R.layout.fragment_webview;

    private WebView mWebView 			= 	null;
    private WelcomeFragment fragment 	= 	null;
    private Context context 			= 	null;
    private View base 					= 	null;
    // Last URL loaded, built in loadWebView.
    private String strUrl 		 		= 	null;				/**首次加载网址*/
    // True once a load has been issued; loadWebView returns early while it is set, and within this
    // class only the reload click clears it.
    public Boolean isLoad 				= 	false;
    private View viewReload 	 		= 	null;
    // Static, so the two-second reload throttle is shared by every instance.
    private static long lastClickTime;

    // Created by the first toDetail call and reused for every later detail.
    private CampusRecrDetailFragment detailFragment 	= 	null;
    // Created by initService before initView runs, because the bridge that initView registers
    // posts to it.
    private LocalHandler mHandler 						= 	null;

    View.OnClickListener onViewClickListener 			= 	new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.viewReLoad:                /***防止用户一次点开多次进入*/
                    long time = System.currentTimeMillis();
                    long timeD = time - lastClickTime;
                    // Same throttle as the detail pages: the last accepted click at 10000 ms drops
                    // a click at 11500 and accepts one at 12100.
                    if (0 < timeD && timeD < 2000L) {
                        return;
                    }
                    lastClickTime = time;
                    // Cleared first, or loadWebView would stop at its isLoad check.
                    isLoad = false;
                    hiddeReLoad();
                    loadWebView();
                    break;
            }
        }
    };

    // Only stores the context and the welcome fragment; no view exists until init is called.
    public CampusRecrPage(Context context, WelcomeFragment fragment) {
        super();
        this.context = context;
        this.fragment = fragment;
    }

    public View init(){
        base 				= 	this.fragment.getActivity().getLayoutInflater().inflate(RES_PAGE_ID, null);
        // initService must come first, since initView registers the bridge that posts to mHandler
        // and also starts the first load.
        initService();
        initView();
        return base;
    }


    public void initView(){
        viewReload 	 	= 	base.findViewById(R.id.viewReLoad);
        viewReload.setOnClickListener(onViewClickListener);
        mWebView 	= (WebView) base.findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setUseWideViewPort(true); 						//设置此属性，可任意比例缩放
        mWebView.getSettings().setSupportZoom(true);  				//可以缩放
        mWebView.getSettings().setBuiltInZoomControls(true);  		//显示放大缩小
        webSettings.setLoadWithOverviewMode(true);
        mWebView.getSettings().setDisplayZoomControls(false);  		//隐藏原生的缩放控件

        webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Script, DOM storage and no-cache loading are set up the same way as on the detail pages.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = fragment.getActivity().getCacheDir().getAbsolutePath(); 		//获取webview缓存数据地址
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true); 			//启用应用缓存

        CookieSyncManager.createInstance(fragment.getActivity().getApplicationContext());
        // Each build of this page removes every cookie from the app's WebView cookie store.
        CookieManager.getInstance().removeAllCookie();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView mWebView, String strUrl) {
                super.onPageFinished(mWebView, strUrl);

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {
                boolean isIntercepted 	= false;
                // Non-http(s) schemes are opened through the welcome fragment's startActivity,
                // because this class is not itself a fragment.
                if (!strUrl.startsWith("http:") && !strUrl.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                    try {
                        fragment.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens this link: it is dropped and the page stays.
                    }
                    isIntercepted 	= 	true;
                }else{
                    mWebView.loadUrl(strUrl);
                }

                return isIntercepted;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load is stopped and the reload view is shown; tapping it clears isLoad
                // and loads again.
                view.stopLoading();
                /**读取失败提示重新加载*/
                showReLoad();
            }

        });


        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Exposes openAppWin to page scripts as window.js2java; only methods marked
        // @JavascriptInterface can be reached from script.
        mWebView.addJavascriptInterface(new JavaScriptObject(), "js2java");   /**javascript to java*/

        // If the welcome fragment has no cid yet, nothing loads and isLoad stays false, so a later
        // loadWebView call can try again.
        loadWebView();
    }


    // On first use the detail fragment gets the welcome fragment as its back target, is added to
    // the main activity and receives an empty Bundle; later calls reuse it and overwrite the same
    // two keys. strTitle must not be null because it is trimmed.
    public void toDetail(String strTitle, String strUrl){
        if(detailFragment == null){
            detailFragment 	= 	new CampusRecrDetailFragment();
            detailFragment.setBackFragment(this.fragment);
            FragmentMainActivity.getInstance().addPage2Fragment(detailFragment);
            detailFragment.setArguments(new Bundle());
        }
        // The z index is set to 1 on every call, not only the first.
        detailFragment.setZIndex(1);
        detailFragment.getArguments().putString("strTitle", strTitle.trim());
        detailFragment.getArguments().putString("strUrl",strUrl);
        // OnInfoClick receives both the detail fragment and the welcome fragment itself.
        this.fragment.OnInfoClick(detailFragment,this.fragment);
    }


    public void loadWebView(){
        // Nothing loads while a load is already issued or while the welcome fragment's strCid is
        // empty according to StringUtil.isEmpty.
        if(isLoad || StringUtil.isEmpty(fragment.strCid)){
            return;
        }

        // With first urlData entry L, cid 5 and token t this gives
        // L?&device=0&from=app&cid=5&token=t.
        strUrl 		= 	this.fragment.urlData[0]+"?&device=0&from=app&cid="+fragment.strCid+"&token="+fragment.strToken;
        mWebView.loadUrl(strUrl);
        isLoad 		=	true;
    }


    public void showReLoad(){
        viewReload.setVisibility(View.VISIBLE);
    }

    /**
     * 详情地址须与本页面同一站点
     * */
    private boolean isSiteUrl(String url) {
        // A null url, a null urlData or a null first entry all count as off-site.
        if (url == null || this.fragment.urlData == null || this.fragment.urlData[0] == null) {
            return false;
        }
        Uri target = Uri.parse(url.trim());
        Uri base = Uri.parse(this.fragment.urlData[0]);
        String scheme = target.getScheme();
        String host = target.getHost();
        // Only the host is compared with the base, ignoring case, and the scheme must be http or
        // https whatever the base uses. An http link passes for an https base on the same host, a
        // relative link has no host and fails, and a javascript or file URL fails.
        return host != null && host.equalsIgnoreCase(base.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    public void hiddeReLoad(){
        viewReload.setVisibility(View.GONE);
    }

    /**
     * 初始化消息处理
     * */
    public void initService(){
        // A Handler built with no Looper binds to the calling thread's looper, so init must run on
        // a thread that has one; messages are handled there.
        mHandler 	= 	new LocalHandler();
    }


    /**
     * javascript to java
     * */
    class JavaScriptObject {
        /**
         * Page script calls this on a WebView thread, not the UI thread, so it only packs title
         * and url into a message for mHandler.
         */
        @JavascriptInterface
        public void openAppWin(String title,String url) {
            Message localMessage 	= 	mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
            Bundle data 			= 	new Bundle();
            data.putString("title",title);
            data.putString("url",url);
            localMessage.setData(data);
            // A zero delay still queues the message rather than running toDetail on the calling
            // thread.
            mHandler.sendMessageDelayed(localMessage, 0L);
        }
    }


    // Handles bridge messages; only what value 0 does anything.
    class LocalHandler extends Handler {
        public static final int MSG_HANDLE_DELAY 	= 	0;
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle 	= 	msg.getData();
            String title 	= 	bundle.getString("title");
            String url 		= 	bundle.getString("url");
            switch (msg.what) {
                case MSG_HANDLE_DELAY:
                    // URLs on another host or with another scheme are dropped without any
                    // feedback.
                    if (isSiteUrl(url)) {
                        toDetail(title, url);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
