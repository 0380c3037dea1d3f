/*
 * Shows one detail web page under a title, with back, share and reload controls; BothChoicePage
 * reuses a single instance for every detail it opens. On each visit, onFragmentVisible reads the
 * title and base URL from the arguments and the cid and token from GetConfigUtil. It then builds
 * the full URL, loads it and sets isWebClear, so the first history update empties the back
 * history. Hiding the fragment loads an empty page. A load error shows the reload view, whose
 * click loads the same URL again.
 */
package com.lanlevio.jincinyun.fragment.welcome;

import android.annotation.SuppressLint;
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

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class BothChoiceDetailFragment extends DetailBaseFragment {

    private static final String TAG = "BothChoiceDetailFragment";
    private View mContentView = null;

    private String strTitle = null;
    private String strUrl = null;

    // strInitialUrl is the argument URL as given. strUrl is that URL plus the query built in
    // onFragmentVisible, and it is the one that loadWebView and the reload click use.
    private String strInitialUrl = null;
    private String strCid = null;
    private String strToken = null;
    //连续点击事件间隔时间
    private static long lastClickTime;

    private WebView mWebView = null;
    private View viewReload = null;

    private ShareUtil shareUtil = null;
    // Set on every visit and cleared by the first doUpdateVisitedHistory call after it.
    private Boolean isWebClear = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView must run before initContent, which reads mRootView.
        super.onCreateView(inflater, container, savedInstanceState);
        initContent(inflater);
        shareUtil = new ShareUtil(getActivity());
        return mRootView;
    }

    public void initContent(LayoutInflater inflater) {

        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
        // With attachToRoot true, inflate returns the container, so mContentView is the container
        // and the later lookups search all of it.
        mContentView = LayoutInflater.from(mRootView.getContext())
                .inflate(R.layout.fragment_webview_inflate, container, true);


        viewBack.setOnClickListener(viewOnClickListener);
        viewShare.setOnClickListener(viewOnClickListener);
        viewReload = mContentView.findViewById(R.id.viewReLoad);
        viewReload.setOnClickListener(viewOnClickListener);

        mWebView = (WebView) mContentView.findViewById(R.id.webview);

        WebSettings settings = mWebView.getSettings();

        /**设置此属性，可任意比例缩放*/
        settings.setUseWideViewPort(true);
        /**表示支持缩放*/
        mWebView.getSettings().setSupportZoom(true);
        /** 设置内置的缩放控件。
         * 若为false，则该WebView不可缩放*/
        mWebView.getSettings().setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        /**隐藏webview缩放按钮*/
        mWebView.getSettings().setDisplayZoomControls(false);
        /**如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript*/
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);


        // LOAD_NO_CACHE，不使用缓存，只从网络获取数据。
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        // 启用DOM存储
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        /**应用缓存目录*/
        String appCachePath = getActivity().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);

        /**允许访问文件*/
        mWebView.getSettings().setAllowFileAccess(true);
        /**启用应用缓存*/
        mWebView.getSettings().setAppCacheEnabled(true);

        // CookieManager is process-wide, so wiping cookies here each time the view is built also
        // clears them for every other WebView in the app.
        CookieSyncManager.createInstance(getActivity().getApplicationContext());
        //清除cookie
        CookieManager.getInstance().removeAllCookie();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView mWebView, String strUrl) {
                super.onPageFinished(mWebView, strUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {
                if (strUrl.startsWith("http:") ||
                        strUrl.startsWith("https:")) {
                    mWebView.loadUrl(strUrl);
                    return false;
                }

                // Otherwise allow the OS to handle it
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link: it is dropped and the page stays.
                }
                // Returning true keeps the WebView from loading the non-web scheme itself, whether
                // or not an activity was found.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failed load is stopped and the reload view appears; nothing retries until
                // the reload view is clicked or the fragment is shown again.
                view.stopLoading();
                showReLoad();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                //重新显示后，清空浏览记录
                if (isWebClear)
                {
                    isWebClear = false;
                    // Clearing on the first update after a visit means the back key cannot step
                    // from this page into the previous detail's pages or into the blank page
                    // loaded on hide.
                    mWebView.clearHistory();

                }
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only back key-down events are handled. With nothing to go back to, returning
                // false lets the press reach other handlers, such as the host's.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();

        // Set before the load so that the coming history update clears what the previous detail
        // left behind.
        isWebClear = true;
        // getArguments() is null until a Bundle has been set, so arguments must be set before the
        // first show. BothChoicePage.toDetail sets them when it creates the fragment and updates
        // "strTitle" and "strUrl" before each show.
        strTitle = getArguments().getString("strTitle");
        strInitialUrl = getArguments().getString("strUrl");
        strCid = GetConfigUtil.getstrCid(getActivity());
        strToken = GetConfigUtil.getstrToken(getActivity());
        // Example: base B, cid 42 and token t1 give B?&device=0&from=app&cid=42&token=t1. The
        // values are appended without encoding, and a base that already has a query still gets the
        // extra "?".
        strUrl = strInitialUrl
                + "?&device=0" +
                "&from=app" +
                "&cid=" + strCid +
                "&token=" + strToken;
        txtTitle.setText(strTitle);
        loadWebView();
    }

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
        if (null != mWebView) {
            // An empty HTML document replaces the page while the fragment is hidden, so the last
            // page does not stay loaded and cannot be seen before the next URL loads.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        }
    }

    /**
     * 显示重新加载
     */
    public void showReLoad() {
        viewReload.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏重新加载
     */
    public void hiddeReLoad() {
        viewReload.setVisibility(View.GONE);
    }

    public void loadWebView() {
        // There is no load guard here, so every visit and every reload click fetches strUrl again.
        mWebView.loadUrl(strUrl);
    }

    // Example: base B gives the shared link B?&device=0&from=app, which is passed along with the
    // fixed share title constant and this page's title.
    public void toShare(){
        // Shares the item's page without the cid and token that only this install may send.
        shareUtil.toShareOther(strInitialUrl + "?&device=0&from=app", ConstantUtil.share_title_both,strTitle);
    }

    //响应事件监听器
    View.OnClickListener viewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                //后退界面事件
                case R.id.view_back:
                    // Back returns to the fragment passed to setBackFragment; BothChoicePage sets
                    // that to its WelcomeFragment.
                    FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
                    break;
                case R.id.view_share:
                    toShare();
                    break;
                //web界面重新加载
                case R.id.viewReLoad:
                    //当前系统时间（millis）
                    long time = System.currentTimeMillis();
                    long timeD = time - lastClickTime;
                    // Clicks within 2000 ms of the last accepted one are ignored. The stamp is
                    // static, so every instance of this class shares it.
                    if (0 < timeD && timeD < 2000) {
                        return;
                    }
                    //上一次事件发生事件（mills）
                    lastClickTime = time;

                    // Unlike onFragmentVisible, reload does not set isWebClear, so history is
                    // kept.
                    hiddeReLoad();
                    loadWebView();
                    break;
                default:
                    break;
            }
        }
    };

}
