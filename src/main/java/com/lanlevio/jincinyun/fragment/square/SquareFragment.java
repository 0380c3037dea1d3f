/*
 * Shows a school's web page in a WebView, with a URL built from the stored cid and token, and
 * reloads it when the stored school name changes. Each time the fragment becomes visible,
 * onFragmentVisible calls setSchoolData and then loadWebView. setSchoolData refreshes the cid,
 * token, name and logo and may reset isLoad and set isWebClear; loadWebView then loads only while
 * isLoad is false and a cid is known. The reload and refresh views also reset isLoad, and
 * isWebClear makes doUpdateVisitedHistory empty the back history once. A load error shows the
 * reload view, and the back key steps through the WebView history before the event passes on.
 */
package com.lanlevio.jincinyun.fragment.square;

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
import com.lanlevio.jincinyun.activity.ApplicationController;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;
import com.lanlevio.jincinyun.fragment.Login.SelectSchoolFragment;
import com.lanlevio.jincinyun.fragment.common.HomePageFragment;
import com.lanlevio.jincinyun.util.GetConfigUtil;
import com.lanlevio.jincinyun.util.JsonUtil;
import com.lanlevio.jincinyun.util.StringUtil;
import com.lanlevio.jincinyun.util.VolleyImageUtil;

import org.json.JSONObject;

public class SquareFragment extends HomePageFragment {
    private static final String TAG = "SquareFragment";
    private View mContentView = null;
    private WebView mWebView = null;

    private SelectSchoolFragment mSelectSchoolFragment = null;

    private String strUrl = null;
    /**
     * True once loadWebView has started a load, so showing the fragment again does not reload the
     * page. In this class it goes back to false only on a school change or a reload or refresh
     * click.
     */
    public Boolean isLoad = false;
    private View viewReload = null;

    //连续点击事件间隔时间
    private static long lastClickTime;
    /**
     * Both click stamps are static, so every SquareFragment instance shares them. lastClickTime
     * throttles the reload view and lastClickTimeRefresh the refresh view; both start at 0, so a
     * first click passes.
     */
    private static long lastClickTimeRefresh;
    private String strCid = null;
    private String strToken = null;
    private String strSchoolName = null;
    /**
     * One-shot flag: it is set when the next page should start with an empty back history, and it
     * is cleared by the first doUpdateVisitedHistory call after that.
     */
    private Boolean isWebClear = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView runs first because initContent reads mRootView right after it.
        super.onCreateView(inflater, container, savedInstanceState);
        initContent(inflater);
        return mRootView;
    }

    public void initContent(LayoutInflater inflater) {
        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
        // With attachToRoot true, inflate returns the container itself, not the inflated layout,
        // so mContentView is the container and the later findViewById calls search all of it.
        mContentView = LayoutInflater.from(mRootView.getContext())
                .inflate(R.layout.fragment_webview_inflate, container, true);

        initView();
    }

    public void initView() {

        //设置事件监听
        viewRefresh.setOnClickListener(viewOnClickListener);
        viewSchool.setOnClickListener(viewOnClickListener);
        viewBackSchool.setOnClickListener(viewOnClickListener);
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


        // CookieManager is process-wide, so removing all cookies each time the view is set up also
        // wipes the cookies of every other WebView in the app.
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
                // http and https links stay inside this WebView.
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
                // Returning true tells the WebView not to load the non-web scheme itself, whether
                // or not an activity took the Intent.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failed load is stopped and the reload view appears. isLoad is still true, so
                // loadWebView will not retry by itself; only a reload or refresh click starts
                // another load.
                view.stopLoading();
                showReLoad();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                //重新加载后，清空浏览记录
                if (isWebClear)
                {
                    isWebClear = false;
                    // Clearing history on this first update after a reset leaves the current page
                    // as the only entry, so the back key cannot return to pages from before the
                    // reload or the school change.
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
                // Only the key-down half of a back press is handled. When the WebView has nothing
                // to go back to, returning false lets other handlers take the event.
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
        // School data is re-read before loading, so a school change made while the fragment was
        // hidden resets isLoad in time for loadWebView to build the new URL.
        setSchoolData();
        loadWebView();
    }

    /**
     * 跳转到选择学校界面
     */
    public void toSelectSchoolFragment() {
        // A single SelectSchoolFragment is kept on the main activity and reused. It is created,
        // registered with addPage2Fragment and given an empty argument Bundle only while the
        // activity holds none.
        mSelectSchoolFragment = FragmentMainActivity.getInstance().mSelectSchoolFragment;
        if (mSelectSchoolFragment == null) {
            mSelectSchoolFragment = new SelectSchoolFragment();
            FragmentMainActivity.getInstance().addPage2Fragment(mSelectSchoolFragment);
            mSelectSchoolFragment.setArguments(new Bundle());
            FragmentMainActivity.getInstance().mSelectSchoolFragment = mSelectSchoolFragment;
        }
        mSelectSchoolFragment.setZIndex(1);
        // The back target is set on every call, not only when the fragment is created.
        mSelectSchoolFragment.setBackFragment(this);
        OnInfoClick(mSelectSchoolFragment, this);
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
        // With an empty cid the call does nothing and isLoad stays false, so the next visit or
        // click tries again.
        if (!isLoad && !StringUtil.isEmpty(strCid)) {
            // Example: cid 42 and token t1 give base + "?&device=0&from=app&cid=42&token=t1". The
            // values are appended as they are, with no URL encoding, and an empty token leaves the
            // URL ending in "&token=".
            strUrl = ApplicationController.urlBottomData[3]
                    + "?&device=0" +
                    "&from=app" +
                    "&cid=" + strCid +
                    "&token=" + strToken;
            mWebView.loadUrl(strUrl);
            isLoad = true;
        }
    }

    /**
     * 重新填充学校信息
     */
    public void setSchoolData() {

        // The cid is re-read on every call, even when no school data is stored, so loadWebView's
        // cid check always sees the current stored value.
        strCid = GetConfigUtil.getstrCid(getActivity());
        String strSchoolData = GetConfigUtil.getstrSchoolData(getActivity());

        // With no stored school data, the token, name and logo keep their previous values and the
        // header is left unchanged.
        if (!StringUtil.isEmpty(strSchoolData)) {

            JSONObject jsonSchoolData = JsonUtil.newJSON(strSchoolData);
            strToken = JsonUtil.getString(jsonSchoolData, "token");
            String strSchoolNewName = JsonUtil.getString(jsonSchoolData, "school_name");
            // strSchoolName is null only before the first successful read, so the first call never
            // forces a reload. After that, any change of name resets isLoad and asks for a history
            // clear.
            if (null != strSchoolName &&
                    !strSchoolName.equals(strSchoolNewName))
            {
                isLoad = false;
                isWebClear = true;
            }

            strSchoolName = strSchoolNewName;

            String strLogoUrl = JsonUtil.getString(jsonSchoolData, "logo");

            // Values that StringUtil.isEmpty reports as empty are replaced with "", so the header
            // text, the logo request and the token in the URL get an empty string.
            if (StringUtil.isEmpty(strToken)) strToken = "";
            if (StringUtil.isEmpty(strSchoolName)) strSchoolName = "";
            if (StringUtil.isEmpty(strLogoUrl)) strLogoUrl = "";

            txtSchool.setText(strSchoolName);
            // The default and error images are set before the logo request starts.
            imgSchool.setDefaultImageResId(R.drawable.img_school_dft);
            imgSchool.setErrorImageResId(R.drawable.img_school_dft);
            VolleyImageUtil.toGetHttpImage(imgSchool, strLogoUrl);
        }
    }

    //响应事件监听器
    View.OnClickListener viewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            long time;
            long timeD;
            switch (view.getId()) {
                //web界面重新加载
                case R.id.viewReLoad:
                    //当前系统时间（millis）
                    time = System.currentTimeMillis();
                    // Example: after an accepted click at 10000 ms, a click at 11500 ms gives
                    // timeD 1500 and is ignored, while one at 12100 ms gives 2100 and is accepted.
                    // A zero or negative difference, as after a clock change, is also accepted.
                    timeD = time - lastClickTime;
                    if (0 < timeD && timeD < 2000) {
                        return;
                    }
                    //上一次事件发生事件（mills）
                    lastClickTime = time;
                    // Resetting isLoad lets loadWebView rebuild and load the URL, and isWebClear
                    // makes the reloaded page the only history entry.
                    isLoad = false;
                    isWebClear = true;

                    // The reload view is hidden before the new load, so a second error shows it
                    // again.
                    hiddeReLoad();
                    loadWebView();

                    break;
                case R.id.viewSchool:
                    FragmentMainActivity.getInstance().showWelcome();
                    break;
                case R.id.view_refresh:
                    //当前系统时间（millis）
                    time = System.currentTimeMillis();
                    timeD = time - lastClickTimeRefresh;
                    // Refresh has its own stamp and a 5000 ms window, so refresh and reload clicks
                    // do not block each other. Unlike reload, refresh does not hide the reload
                    // view.
                    if (0 < timeD && timeD < 5000) {
                        return;
                    }
                    //上一次事件发生事件（mills）
                    lastClickTimeRefresh = time;

                    isWebClear = true;
                    isLoad = false;
                    loadWebView();
                    break;
                //跳转到选择学校界面
                case R.id.img_backSchool:
                    toSelectSchoolFragment();
                    break;
                default:
                    break;
            }
        }
    };
}
