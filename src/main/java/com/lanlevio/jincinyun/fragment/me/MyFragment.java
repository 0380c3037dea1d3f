/*
 * Shows a WebView page under a header with the school's name and logo. The page URL is built from
 * entry 4 of ApplicationController.urlBottomData plus the cid and token from stored config. Each
 * time the fragment becomes visible, setSchoolData rereads the stored school, and loadWebView
 * loads the page if it is not already loaded. A changed school name, the reload view or the
 * refresh button forces a fresh load and sets isWebClear. The next history update then wipes the
 * back history, so the back key cannot return to earlier pages.
 */
package com.lanlevio.jincinyun.fragment.me;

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

public class MyFragment extends HomePageFragment {

    private static final String TAG = "MyFragment";

    private View mContentView = null;


    private SelectSchoolFragment mSelectSchoolFragment = null;

    private WebView mWebView;
    private String strUrl = null;
    /**
     * True once a URL has been loaded. loadWebView does nothing while it is set; the reload,
     * refresh and school-change paths reset it.
     */
    public Boolean isLoad = false;
    private View viewReload = null;
    private String strCid = null;
    private String strToken = null;
    private String strSchoolName = null;
    /**
     * Set just before a forced load. The next visited-history update clears the WebView history
     * and resets this flag.
     */
    private Boolean isWebClear = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initContent(inflater);

        return mRootView;
    }

    public void initContent(LayoutInflater inflater) {
        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
        // With attachToRoot true, inflate returns container itself. Later lookups on mContentView
        // therefore search the whole container.
        mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_webview_inflate, container, true);
        initView();

    }

    public void initView() {
        viewRefresh.setOnClickListener(viewOnClickListener);
        viewSchool.setOnClickListener(viewOnClickListener);
        viewBackSchool.setOnClickListener(viewOnClickListener);

        viewReload = mContentView.findViewById(R.id.viewReLoad);
        viewReload.setOnClickListener(viewOnClickListener);

        mWebView = (WebView) mContentView.findViewById(R.id.webview);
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
        String appCachePath = getActivity().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        CookieSyncManager.createInstance(getActivity().getApplicationContext());
        // CookieManager is app-wide, so this clears cookies for every WebView. The page identifies
        // the school through cid and token in its URL.
        CookieManager.getInstance().removeAllCookie();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean cancel = false;
                // Web links load in this WebView. Other schemes go to the system as an ACTION_VIEW
                // intent and are cancelled here.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    cancel = false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens this link: it is dropped and the page stays.
                    }
                    cancel = true;
                }
                return cancel;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                showReLoad();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // A forced load is pending here, so clearHistory leaves only the current entry,
                // and canGoBack is false on the freshly loaded page.
                if (isWebClear) {
                    isWebClear = false;
                    mWebView.clearHistory();
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes a back key press only when the WebView has earlier pages. Otherwise it
                // returns false, so the back press passes to the host.
                boolean cancel = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {//按下
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();//返回上一页面
                            cancel = true;
                        }
                    }
                }

                return cancel;
            }
        });

    }


    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // School data is read first, so a school change seen here has already reset isLoad and the
        // new cid and token go into the URL.
        setSchoolData();
        loadWebView();
    }

    public void toSelectSchoolFragment() {
        // The school selection fragment is shared through the main activity. It is created and
        // registered only if the activity has none, then reused, with this fragment set as its
        // back target each time.
        mSelectSchoolFragment = FragmentMainActivity.getInstance().mSelectSchoolFragment;
        if (mSelectSchoolFragment == null) {
            mSelectSchoolFragment = new SelectSchoolFragment();
            FragmentMainActivity.getInstance().addPage2Fragment(mSelectSchoolFragment);
            mSelectSchoolFragment.setArguments(new Bundle());
            FragmentMainActivity.getInstance().mSelectSchoolFragment = mSelectSchoolFragment;
        }
        mSelectSchoolFragment.setZIndex(1);
        mSelectSchoolFragment.setBackFragment(this);
        OnInfoClick(mSelectSchoolFragment, this);
    }


    public void showReLoad() {
        viewReload.setVisibility(View.VISIBLE);
    }

    public void hiddeReLoad() {
        viewReload.setVisibility(View.GONE);
    }

    View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.viewReLoad:
                    long time = System.currentTimeMillis();
                    long timeD = time - lastClickTime;
                    // A reload tap under 2000 ms after the last accepted one is ignored. Otherwise
                    // isLoad is cleared and a history wipe is flagged before loading again.
                    if (0 < timeD && timeD < 2000) {
                        return;
                    }
                    lastClickTime = time;
                    isLoad = false;
                    isWebClear = true;
                    hiddeReLoad();
                    loadWebView();
                    break;

                case R.id.view_refresh:
                    long time_refresh = System.currentTimeMillis();
                    long timeD_refresh = time_refresh - lastClickTimeRefresh;
                    // Refresh uses a longer 5000 ms guard. With a tap accepted at t, a tap at
                    // t+3000 is ignored and one at t+6000 reloads. The reload view's visibility is
                    // left as it is.
                    if (0 < timeD_refresh && timeD_refresh < 5000) {
                        return;
                    }
                    lastClickTimeRefresh = time_refresh;
                    isWebClear = true;
                    isLoad = false;
                    loadWebView();
                    break;
                case R.id.viewSchool:
                    FragmentMainActivity.getInstance().showWelcome();
                    break;
                case R.id.img_backSchool:
                    toSelectSchoolFragment();
                    break;
            }
        }
    };

    /**
     * These fields are static, so the tap times are shared by every MyFragment instance.
     */
    private static long lastClickTime;
    private static long lastClickTimeRefresh;

    public void loadWebView() {

        if (isLoad == false && !StringUtil.isEmpty(strCid)) {
            // Example: with strCid "12" and strToken "ab", the URL is the base followed by
            // ?&device=0&from=app&cid=12&token=ab.
            strUrl = ApplicationController.urlBottomData[4] + "?&device=0&from=app&cid=" + strCid + "&token=" + strToken;
            mWebView.loadUrl(strUrl);
            isLoad = true;
        }
    }

    public void setSchoolData() {
        // cid is refreshed on every call. The token, name and header change only when the stored
        // school data is non-empty.
        strCid = GetConfigUtil.getstrCid(getActivity());
        String strSchoolData = GetConfigUtil.getstrSchoolData(getActivity());
        if (!StringUtil.isEmpty(strSchoolData)) {
            JSONObject jsonSchoolData = JsonUtil.newJSON(strSchoolData);
            strToken = JsonUtil.getString(jsonSchoolData, "token");
            String strSchoolNewName = JsonUtil.getString(jsonSchoolData, "school_name");
            // On the first call strSchoolName is still null, so no comparison is made. Later, any
            // change in the stored name clears isLoad and flags a history wipe, so the next
            // loadWebView loads the new school.
            if (strSchoolName != null) {
                if (!strSchoolName.equals(strSchoolNewName)) {
                    isLoad = false;
                    isWebClear = true;
                }
            }
            strSchoolName = strSchoolNewName;
            String strLogoUrl = JsonUtil.getString(jsonSchoolData, "logo");
            // Empty values become empty strings before the header is filled and the token is put
            // into the URL.
            if (StringUtil.isEmpty(strToken)) {
                strToken = "";
            }
            if (StringUtil.isEmpty(strSchoolName)) {
                strSchoolName = "";
            }
            if (StringUtil.isEmpty(strLogoUrl)) {
                strLogoUrl = "";
            }

            txtSchool.setText(strSchoolName);
            // The same placeholder serves as both the default and the error image for the school
            // logo.
            imgSchool.setDefaultImageResId(R.drawable.img_school_dft);
            imgSchool.setErrorImageResId(R.drawable.img_school_dft);
            VolleyImageUtil.toGetHttpImage(imgSchool, strLogoUrl);

        }

    }


}
