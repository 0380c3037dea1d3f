/*
 * Builds and drives a WebView page that sits inside a WelcomeFragment, which supplies the base
 * URL, cid and token it loads. init inflates the layout, creates the handler and configures the
 * WebView, and that setup makes the first load attempt; after it, isLoad blocks further loads
 * until the reload view is clicked. Page script can call openAppWin through the "js2java" bridge.
 * The call is posted to LocalHandler, which opens the detail fragment only for http or https URLs
 * on the same host as the loaded page. That detail fragment is created once and reused.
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

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class BothChoicePage {

    private static final int RES_PAGE_ID = R.layout.fragment_webview;
    private WelcomeFragment fragment = null;

    private Context context = null;
    private View base = null;

    private WebView mWebView;

    private String strUrl = null;
    // True after a load has started. Only the reload click sets it back to false, so loadWebView
    // loads at most once between reload clicks.
    public Boolean isLoad = false;
    private View viewReload = null;

    private BothChoiceDetailFragment detailFragment = null;
    private LocalHandler mHandler = null;
    //连续点击事件间隔时间
    private static long lastClickTime;


    public BothChoicePage(Context context, WelcomeFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public View init() {
        base = fragment.getActivity().getLayoutInflater()
                .inflate(RES_PAGE_ID, null);
        // initService must run before initView, because initView loads the page and any openAppWin
        // call from its script needs mHandler.
        initService();
        initView();
        return base;
    }

    public void initService() {
        // A Handler created without arguments binds to the Looper of the calling thread, so init
        // must run on a thread that has one; bridge calls are then handled on that thread.
        mHandler = new LocalHandler();
    }

    public void initView() {

        viewReload = base.findViewById(R.id.viewReLoad);
        viewReload.setOnClickListener(onViewClickListener);

        mWebView = (WebView) base.findViewById(R.id.webview);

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
        String appCachePath = fragment.getActivity().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);

        /**允许访问文件*/
        mWebView.getSettings().setAllowFileAccess(true);
        /**启用应用缓存*/
        mWebView.getSettings().setAppCacheEnabled(true);

        // CookieManager is process-wide, so removing all cookies here also clears them for every
        // other WebView in the app.
        CookieSyncManager.createInstance(fragment.getActivity().getApplicationContext());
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
                    fragment.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link: it is dropped and the page stays.
                }
                // Returning true keeps the WebView from loading the non-web scheme itself, whether
                // or not an activity handled it.
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                webView.stopLoading();
                // The failed load is stopped and the reload view appears; the page is not loaded
                // again until that view is clicked.
                showReLoad();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        /**jsinterface接口*/
        mWebView.addJavascriptInterface(new JavaScriptObject(), "js2java");

        // The first load happens during setup, so it uses whatever cid, token and base URL the
        // fragment holds at that moment.
        loadWebView();
    }

    public void loadWebView() {

        // The fragment's cid, token and urlData[1] are read at call time. With an empty cid
        // nothing loads and isLoad stays false, so the next reload click tries again.
        if (!isLoad && !StringUtil.isEmpty(fragment.strCid)) {
            // Example: base B, cid 42 and token t1 give B?&device=0&from=app&cid=42&token=t1, with
            // the values appended unencoded.
            strUrl = fragment.urlData[1] +
                    "?&device=0" +
                    "&from=app" +
                    "&cid=" + fragment.strCid +
                    "&token=" + fragment.strToken;
            mWebView.loadUrl(strUrl);
            isLoad = true;
        }
    }

    // Bridge methods run on a WebView background thread, not the UI thread, so openAppWin only
    // packs its arguments into a Message and leaves all fragment work to mHandler.
    class JavaScriptObject {
        @JavascriptInterface
        public void openAppWin(String strTitle, String strDetailUrl) {

            Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
            Bundle mBundle = new Bundle();
            mBundle.putString("title", strTitle);
            mBundle.putString("url", strDetailUrl);
            message.setData(mBundle);
            // A zero delay simply queues the message on the handler's thread.
            mHandler.sendMessageDelayed(message, 0);
        }
    }

    // Returns true only for an http or https target, in any letter case, whose host matches the
    // host of strUrl ignoring case. A different host, another scheme, an empty target, or no page
    // URL built yet all give false.
    private boolean isSameHost(String strTargetUrl) {
        if (StringUtil.isEmpty(strTargetUrl) || StringUtil.isEmpty(strUrl)) {
            return false;
        }
        Uri targetUri = Uri.parse(strTargetUrl);
        String strScheme = targetUri.getScheme();
        if (!"http".equalsIgnoreCase(strScheme) && !"https".equalsIgnoreCase(strScheme)) {
            return false;
        }
        // The host comes from strUrl, the URL that loadWebView last built, not from the page
        // currently shown. If that URL has no host, the result is false.
        String strHost = Uri.parse(strUrl).getHost();
        return strHost != null && strHost.equalsIgnoreCase(targetUri.getHost());
    }

    public void toDetail(String strTitle, String strUrl) {
        // One detail fragment is created, given the WelcomeFragment as its back target, registered
        // and given an empty Bundle; later calls reuse it.
        if (detailFragment == null) {
            detailFragment = new BothChoiceDetailFragment();
            detailFragment.setBackFragment(fragment);
            FragmentMainActivity.getInstance().addPage2Fragment(detailFragment);
            detailFragment.setArguments(new Bundle());
        }
        detailFragment.setZIndex(1);
        // Arguments are overwritten on every call and read by the detail fragment's
        // onFragmentVisible, so they must be set before OnInfoClick shows it.
        detailFragment.getArguments().putString("strTitle", strTitle.trim());
        detailFragment.getArguments().putString("strUrl", strUrl);
        fragment.OnInfoClick(detailFragment, fragment);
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

    //响应事件监听器
    View.OnClickListener onViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //web界面重新加载
                case R.id.viewReLoad:
                    //当前系统时间（millis）
                    long time = System.currentTimeMillis();
                    long timeD = time - lastClickTime;
                    // Clicks within 2000 ms of the last accepted one are ignored. The stamp is
                    // static, so every BothChoicePage instance shares it.
                    if (0 < timeD && timeD < 2000) {
                        return;
                    }
                    //上一次事件发生事件（mills）
                    lastClickTime = time;
                    // Resetting isLoad is what allows loadWebView to build the URL and load again.
                    isLoad = false;

                    hiddeReLoad();
                    loadWebView();

                    break;
                default:
                    break;
            }
        }
    };

    class LocalHandler extends Handler {

        /**
         * The only message code: openAppWin sends it and handleMessage acts on it.
         */
        public final static int MSG_HANDLE_DELAY = 0;

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // 得到消息里传递的参数
            Bundle mBundle = msg.getData();

            // The bundle is read before the code check; messages from openAppWin carry "title" and
            // "url", and any other code is ignored.
            String title = mBundle.getString("title");
            String url = mBundle.getString("url");

            switch (msg.what) {
                case MSG_HANDLE_DELAY:
                    // A URL that fails isSameHost is dropped without any feedback to the page.
                    if (isSameHost(url)) {
                        toDetail(title, url);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
