/*
 * Hosts one tab of a web list inside the match fragment. initLayout inflates the page and must
 * come before init, because initView looks up views inside base. init records the tab index,
 * creates the handler, configures the WebView and loads a URL built from the owning fragment's
 * values and the tab's typeData entry. Page script calls openAppWin through the js2java bridge,
 * which posts to the handler, which opens the detail fragment through toDetail.
 */
package com.lanlevio.jincinyun.fragment.match;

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

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class MatchPage {

    private static final int RES_PAGE_ID = R.layout.fragment_webview;

    private MatchFragment fragment = null;

    private Context context = null;

    private View base = null;
    private WebView mWebView;
    private String strUrl = null;
    // True once a URL has been handed to the WebView. loadWebView skips loading while it is set,
    // and the reload tap resets it.
    public Boolean isLoad = false;
    private View viewReload = null;
    private MatchDetailFragment detailFragment = null;
    private LocalHandler mHandler = null;

    // Stays -1 until init sets it. It indexes typeData, so it must be 0 to 3 whenever loadWebView
    // builds a URL. It is also passed on to the detail fragment.
    private int index = -1;
    public String[] typeData = {"career", "jobfair", "online", "ljob"};


    public MatchPage(Context context, MatchFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public View initLayout() {
        base = fragment.getActivity().getLayoutInflater().inflate(RES_PAGE_ID, null);
        return base;
    }

    public void init(int index) {
        this.index = index;
        // The handler is created before the view, so mHandler is already set when the loaded page
        // can call the bridge.
        initService();
        initView();
    }


    public void initView() {
        viewReload = base.findViewById(R.id.viewReLoad);
        viewReload.setOnClickListener(onViewClickListener);

        mWebView = (WebView) base.findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);//自适应屏幕
        mWebView.getSettings().setDisplayZoomControls(false);

        settings.setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = fragment.getActivity().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        // CookieManager is shared by every WebView in the app, so this clears cookies for other
        // pages too. The page gets cid and token from its URL instead.
        CookieSyncManager.createInstance(fragment.getActivity().getApplicationContext());
        CookieManager.getInstance().removeAllCookie();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean cancel = false;
                // Web links stay in this WebView. Any other scheme goes to the system as an
                // ACTION_VIEW intent, and true is returned so the WebView does not try to load it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    cancel = false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        fragment.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens this link: it is dropped and the page stays.
                    }
                    cancel = true;
                }
                return cancel;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops the failed load and shows the reload view. isLoad stays true, so only the
                // reload tap makes loadWebView try again.
                view.stopLoading();
                showReLoad();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        mWebView.addJavascriptInterface(new JavaScriptObject(), "js2java");

        loadWebView();

    }

    // One detail fragment is kept per page. It is created, registered with the main activity and
    // given an empty bundle only on the first call. Each call then overwrites strTitle and strUrl
    // in that bundle and asks the owning fragment to show it.
    public void toDetail(String strTitle, String strUrl) {
        if (detailFragment == null) {
            detailFragment = new MatchDetailFragment();
            detailFragment.setBackFragment(fragment);
            FragmentMainActivity.getInstance().addPage2Fragment(detailFragment);
            detailFragment.setArguments(new Bundle());
        }
        detailFragment.setZIndex(1);
        detailFragment.getArguments().putString("strTitle", strTitle);
        detailFragment.getArguments().putString("strUrl", strUrl);
        detailFragment.setIndex(index);
        fragment.OnInfoClick(detailFragment, fragment);
    }

    public void loadWebView() {
        // Builds the URL only when nothing is loaded yet and the fragment has a cid. For example,
        // with index 2 the query carries type=online followed by the fragment's scope.
        if (isLoad == false && !StringUtil.isEmpty(fragment.strCid)) {
            strUrl = fragment.strUrlData + "?&device=0&from=app&cid=" + fragment.strCid + "&token=" + fragment.strToken + "&type=" + typeData[index] + "&scope=" + fragment.strScope;
            mWebView.loadUrl(strUrl);
            isLoad = true;
        }
    }

    public void showReLoad() {
        viewReload.setVisibility(View.VISIBLE);
    }

    public void hiddeReLoad() {
        viewReload.setVisibility(View.GONE);
    }

    View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.viewReLoad:
                    // Taps less than 2000 ms after the last accepted one are ignored.
                    // lastClickTime starts at 0, so the first tap passes. A second tap 1500 ms
                    // later is dropped, and one 2500 ms later reloads.
                    long time = System.currentTimeMillis();
                    long timeD = time - lastClickTime;
                    if (0 < timeD && timeD < 2000) {
                        return;
                    }
                    lastClickTime = time;
                    isLoad = false;
                    hiddeReLoad();
                    loadWebView();
                    break;


            }
        }
    };

    private long lastClickTime;

    public void initService() {
        mHandler = new LocalHandler();
    }


    // Runs on the thread whose Looper was current when initService created it. toDetail and its
    // fragment work therefore happen there, not on the WebView's bridge thread.
    class LocalHandler extends Handler {
        public static final int MSG_HANDLE_DELAY = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String title = bundle.getString("title");
            String url = bundle.getString("url");

            switch (msg.what) {
                case MSG_HANDLE_DELAY:
                    MatchPage.this.toDetail(title, url);
                    break;
                default:
                    break;
            }

        }
    }


    class JavaScriptObject {

        /**
         * @param title 消息标题
         * @param url   消息路径
         */
        @JavascriptInterface
        public void openAppWin(String title, String url) {
            // WebView calls bridge methods on its own thread. The title and url are therefore
            // packed into a message and posted to mHandler, rather than touching fragments here.
            Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            msg.setData(bundle);
            mHandler.sendMessageDelayed(msg, 0);
        }

    }
}
