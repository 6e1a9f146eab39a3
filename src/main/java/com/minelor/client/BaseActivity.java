/*
 * Hosts a page loaded from bundled assets in a WebView and connects it to native location, payment
 * and share features. The page's JavaScript calls WebAppInterface, which only packs its argument
 * into a message for mHandler. The handler does the work on the main thread and answers by loading
 * javascript: URLs such as onReceiveLocation or toPayResult. A LocationClient keeps latitude and
 * longitude fresh, caches them in preferences, and is stopped and started with the activity's
 * pause and resume. After each page load the PHPSESSID cookie is compared with the stored one, and
 * a new value is saved and sent to EdzService through startService.
 */
package com.minelor.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.minelor.alipay.AliPay;
import com.minelor.share.ShareHelper;
import com.minelor.unionpay.UnionPay;
import com.minelor.util.AppInfoHelper;
import com.minelor.util.PrefUtil;
import com.minelor.wxpay.WxPayManager;
import com.minelor.push.EdzService;
import com.minelor.push.PushAppInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {

    final static String TAG = BaseActivity.class.getSimpleName();

    private static final String LOAD_HTML_FILE = "file:///android_asset/www/Index.html";
    private static final String COOKIE_PHP = "Cookie_PHP";

    /**
     * Message codes for mHandler. The first five come from WebAppInterface, and RESTART_LOCATION
     * comes from the retry thread in MyLocationListenner.
     */
    private static final int JS_GET_LOCATION = 1;
    private static final int JS_WX_PAY = 2;
    private static final int JS_ALI_PAY = 3;
    private static final int JS_UNION_PAY = 4;
    private static final int JS_ONE_KEY_SHARE = 5;
    private static final int RESTART_LOCATION = 6;

    /**
     * Bundle keys under which each bridge method stores the page's JSON string for handleMessage
     * to read back.
     */
    private static final String WX_PAY_INFO = "wx_pay_info";
    private static final String ALI_PAY_INFO = "ali_pay_info";
    private static final String UNION_PAY_INFO = "union_pay_info";
    private static final String ONE_KEY_SHARE = "one_key_share";

    /**
     * Used both as the preference keys for the cached fix and as the field names in the JSON sent
     * to onReceiveLocation.
     */
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    /**
     * Scan span in milliseconds handed to LocationClientOption, so the client reports a fix about
     * every 10 s.
     */
    private static final int NORMAL_SCAN_INTERVAL = 10 * 1000;

    /**
     * Last known fix. It stays 0.0 until the preference cache or the listener fills it, and
     * JS_GET_LOCATION reports whatever it holds.
     */
    double latitude;
    double longitude;

    Context mContext;

    WebView myWebView = null;

    private LocationClientOption option;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();

    WxPayManager mWXPayManager;
    private IWXAPI msgApi = null;

    private static Activity mActivity;
    private PushAppInfo mPushAppInfo;

    /**
     * Last PHPSESSID value seen. It is loaded from preferences in onCreate and compared after
     * every page load, so EdzService is only restarted when the value changes.
     */
    String Cookie_PHP = null;

    /**
     * Time of the last back press that only showed the exit toast, used for the two-press exit.
     */
    private long mExitTime = 0;
    /**
     * Set in onPause and cleared in onResume, so a delayed location restart never starts the
     * client while the activity is paused.
     */
    private boolean mPaused = false;

    /**
     * Builds the WebView and makes it the whole content view. It reads mContext, so it must run
     * after onCreate has set it.
     */
    protected void init() {
        initWebView();
        setContentView(myWebView);
    }

    /**
     * Seeds the fields from the preference cache, then builds a new LocationClient with GPS on,
     * bd09ll coordinates and the 10 s scan span. It never starts the client; onResume or
     * RESTART_LOCATION do that. Each call replaces mLocClient.
     */
    final void initLocationClient() {
        if (!PrefUtil.getString(LATITUDE, mContext).equals("")) {
            // 先填充缓存的经纬度
            latitude = Double.valueOf(PrefUtil.getString(LATITUDE, mContext));
            // The listener always writes both keys together, so a non-empty latitude means a
            // longitude is stored too.
            longitude = Double.valueOf(PrefUtil.getString(LONGITUDE, mContext));
        }

        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);

        option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(NORMAL_SCAN_INTERVAL);

        mLocClient.setLocOption(option);
    }

    /**
     * Receives fixes from mLocClient. A fix at (0, 0) is treated as a failure and retried; any
     * other fix replaces the fields and the cache.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                Log.d(TAG, "Latitude :" + location.getLatitude());
                Log.d(TAG, "Longitude :" + location.getLongitude());

                // Both coordinates must lie within 1e-6 of zero, e.g. 0.0000004 and -0.0000002, to
                // count as no fix. A point with either coordinate off zero is kept.
                if (Math.abs(location.getLatitude()) < 0.000001d && Math.abs(location.getLongitude()) < 0.000001d) {
                    // 定位有问题，先不保存，稍后重新定位
                    mLocClient.stop();

                    // The 8 s wait runs on its own thread so this callback returns at once. The
                    // restart is posted to mHandler so the client is rebuilt on the handler's
                    // thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(8000);
                            } catch (InterruptedException e) {
                            }
                            mHandler.sendEmptyMessage(RESTART_LOCATION);
                        }
                    }.start();
                } else {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // 存缓存
                    PrefUtil.putString(LATITUDE, latitude + "", mContext);
                    PrefUtil.putString(LONGITUDE, longitude + "", mContext);
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }  // MyLocationListenner end

    /**
     *  跟web交互的类
     */
    public class WebAppInterface {
        Context mContext;


        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * The page calls these methods on a WebView background thread. Each one only posts a
         * message and leaves the real work to mHandler on the main thread.
         */
        @JavascriptInterface
        public void getLocationFromNativeForAndroid() {
            Log.d(TAG, "获取地理坐标");
            mHandler.sendEmptyMessage(JS_GET_LOCATION);
        }

        @JavascriptInterface
        public void wxPay(final String jsonString) {
            Message msg = mHandler.obtainMessage();
            // The JSON string travels in the message's data bundle under its own key and is read
            // back with getString in handleMessage.
            msg.getData().putSerializable(WX_PAY_INFO, jsonString);
            msg.what = JS_WX_PAY;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void aliPay(final String jsonString) {
            Message msg = mHandler.obtainMessage();
            msg.getData().putSerializable(ALI_PAY_INFO, jsonString);
            msg.what = JS_ALI_PAY;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void unionPay(String jsonString) {
            Message msg = mHandler.obtainMessage();
            msg.getData().putSerializable(UNION_PAY_INFO, jsonString);
            msg.what = JS_UNION_PAY;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void oneKeyShare(String jsonString) {
            Message msg = mHandler.obtainMessage();
            msg.getData().putSerializable(ONE_KEY_SHARE, jsonString);
            msg.what = JS_ONE_KEY_SHARE;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Reads the pay_result extra of any returning Intent, whatever the requestCode. It maps
     * success, fail and cancel to the same toPayResult codes the WeChat receiver uses: 9000, -1
     * and -2. Any other value, or a null Intent, leaves the page untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String payResult = data.getExtras().getString("pay_result");

            if (payResult.equalsIgnoreCase("success")) {
                // 银联成功，与微信支付成功同样处理
                Log.d("UnionPay", "银联支付成功");
                myWebView.loadUrl("javascript:toPayResult('9000')");
            } else if (payResult.equalsIgnoreCase("fail")) {
                Log.d("UnionPay", "银联支付失败");
                myWebView.loadUrl("javascript:toPayResult('-1')");
            } else if (payResult.equalsIgnoreCase("cancel")) {
                Log.d("UnionPay", "银联支付取消");
                myWebView.loadUrl("javascript:toPayResult('-2')");
            }
        }
    }

    /**
     * Handles action_wx_pay_result broadcasts. When the result extra is missing, the code defaults
     * to 900, which matches none of 0, -1 or -2, so the page gets no callback.
     */
    private BroadcastReceiver mWXPayBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("action_wx_pay_result")) {
                int resultCode = intent
                        .getIntExtra("extra_wx_pay_result_code", 900);

                Log.d("WXpay", "resultcode =" + resultCode);
                if (resultCode == 0) {// success

                    Log.d("WXpay", "微信支付成功");
                    myWebView.loadUrl("javascript:toPayResult('9000')");
                } else if (resultCode == -1) {// fail
                    Log.d("WXpay", "微信支付失败");
                    myWebView.loadUrl("javascript:toPayResult('-1')");
                } else if (resultCode == -2) {// cancel
                    Log.d("WXpay", "微信支付用户取消");
                    myWebView.loadUrl("javascript:toPayResult('-2')");
                }

            }
        }

    };

    /**
     * Order matters here. mContext must be set before initLocationClient reads the cache, and
     * mActivity before AppInfoHelper uses it. The receiver registered here is unregistered in
     * onDestroy.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msgApi = WXAPIFactory.createWXAPI(this, null);

        mContext = this;
        mActivity = this;
        mWXPayManager = new WxPayManager(this, msgApi);
        initLocationClient();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_wx_pay_result");
        registerReceiver(mWXPayBroadcastReceiver, filter);

        // If a session id was stored earlier, it reaches EdzService on the first startService call
        // below.
        Cookie_PHP = PrefUtil.getString(COOKIE_PHP, BaseActivity.this);

        mPushAppInfo = AppInfoHelper.getPushAppInfo(mActivity);
        Log.d(TAG, mPushAppInfo.describe());
        startService();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        unregisterReceiver(mWXPayBroadcastReceiver);
    }

    /**
     * Turns on JavaScript, geolocation, DOM storage and databases, and keeps geolocation data in
     * the app's private database directory. It then installs the cookie watcher and the permission
     * prompt, exposes WebAppInterface as myInterfaceName and loads the bundled index page.
     */
    @SuppressWarnings("deprecation")
    private void initWebView() {

        myWebView = new WebView(mContext);
        WebSettings webSettings = myWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        String databasePath = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();

        webSettings.setGeolocationDatabasePath(databasePath);
        webSettings.setDefaultTextEncodingName("GBK");

        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);

        myWebView.setWebViewClient(new WebViewClient() {  //  WebViewClient
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 获取cookie
                String cookies = CookieManager.getInstance().getCookie(url);
                Log.e(TAG, "url=" + url);
                Log.e(TAG, "cookies=" + (cookies != null ? "[present]" : "null"));

                // For a header such as a=1; PHPSESSID=abc, the split gives a=1 and "
                // PHPSESSID=abc". Trimming the match and dropping the 10 characters of PHPSESSID=
                // leaves abc. If several parts match, the last one wins.
                if (cookies != null && !cookies.equals("")) {
                    String PHPSESSID = "PHPSESSID=";
                    if (cookies.contains(PHPSESSID)) {
                        String phpSessionId = "";
                        if (cookies.contains(";")) {
                            String[] cookieParts = cookies.split(";");

                            for (String cookiePart : cookieParts) {
                                if (cookiePart.contains(PHPSESSID)) {
                                    phpSessionId = cookiePart.trim().substring(PHPSESSID.length()); // 去除空格后得到 PHPSESSID的值
                                }
                            }

                        } else {
                            // With no semicolon the string is treated as a single cookie, and its
                            // value is everything after the first 10 characters.
                            phpSessionId = cookies.substring(PHPSESSID.length());
                        }

                        // When nothing was stored yet (null), any id found counts as new. A new id
                        // is saved, kept in the field and sent to EdzService; an unchanged one
                        // causes no work.
                        if (!phpSessionId.equals(BaseActivity.this.Cookie_PHP)) {
                            // 不等需要更新
                            PrefUtil.putString(COOKIE_PHP, phpSessionId, mContext);
                            Cookie_PHP = phpSessionId;

                            startService();
                        }
                    }
                }
            }
        });

        // Asks the user in a dialog that can't be cancelled. Either button answers the callback,
        // granting access only for the positive button and never retaining the choice.
        myWebView.setWebChromeClient(new WebChromeClient() {  // WebChromeClient
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                // 询问用户是否允许该网页获取位置
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                builder.setMessage(origin + " 请求获取您的位置");
                DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                    }
                };
                builder.setPositiveButton("允许", answer);
                builder.setNegativeButton("拒绝", answer);
                builder.setCancelable(false);
                builder.create().show();

                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // 首页
        myWebView.addJavascriptInterface(new WebAppInterface(BaseActivity.this), "myInterfaceName");
        myWebView.loadUrl(LOAD_HTML_FILE);
    }

    /**
     * Replaces the stored Intent so later getIntent calls see the newest one. The page is not
     * reloaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Back first walks the WebView history. With no history left, two presses within 2000 ms
     * finish the activity: presses at 0 ms and 1500 ms exit, while 0 ms and 2500 ms only show the
     * toast again. Back is always consumed, and other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean quit = false;      //  true 表示按键已处理

        Log.d(TAG, "url:" + (myWebView != null ? myWebView.getUrl() : null));

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (myWebView != null && myWebView.canGoBack()) {
                myWebView.goBack();

                quit = true;
            } else {
                if (System.currentTimeMillis() - mExitTime < 2000) {
                    finish();
                    quit = true;
                } else {
                    Toast.makeText(BaseActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                    quit = true;
                }
            }
            return quit;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main thread. Bridge requests and the location restart are carried out here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case JS_GET_LOCATION:

                    // Sends the last fix, or the cached or zero values if none has arrived. Values
                    // are strings, e.g. {"latitude":"31.2","longitude":"121.5"}, passed as one
                    // single-quoted argument.
                    JSONObject ob = new JSONObject();

                    try {
                        ob.put(LATITUDE, "" + latitude);
                        ob.put(LONGITUDE, "" + longitude);
                    } catch (JSONException e) {
                    }

                    Log.d(TAG, "获取地理坐标：" + ob.toString());

                    myWebView.loadUrl("javascript:onReceiveLocation('" + ob.toString() + "')");

                    break;
                case JS_WX_PAY:
                    Log.d(TAG, "微信支付");
                    String wxPayInfo = msg.getData().getString(WX_PAY_INFO);
                    mWXPayManager.pay(wxPayInfo);

                    break;
                case JS_ALI_PAY:
                    Log.d(TAG, "支付宝支付");
                    // A new AliPay is made for each request and given the WebView. WeChat instead
                    // reuses the mWXPayManager built in onCreate.
                    AliPay aliPay = new AliPay(BaseActivity.this, myWebView);
                    String aliPayInfo = msg.getData().getString(ALI_PAY_INFO);
                    aliPay.pay(aliPayInfo);
                    break;
                case JS_UNION_PAY:
                    Log.d(TAG, "银联支付");
                    String unionPayInfo = msg.getData().getString(UNION_PAY_INFO);
                    UnionPay unionPay = new UnionPay(BaseActivity.this);
                    unionPay.pay(unionPayInfo);
                    break;
                case JS_ONE_KEY_SHARE:
                    Log.d(TAG, "一键分享");
                    String shareInfo = msg.getData().getString(ONE_KEY_SHARE);
                    ShareHelper.share(mContext, shareInfo);
                    break;
                // Rebuilds the location client after a failed fix. If the activity is paused, the
                // client stays stopped and onResume starts it.
                case RESTART_LOCATION:
                    initLocationClient();
                    // 暂停或销毁后不启动，onResume 会再启动
                    if (!mPaused) {
                        mLocClient.start();
                    }
                    break;
            }
        }
    };

    /**
     * Stops location updates while the activity is hidden and sets mPaused, so a pending
     * RESTART_LOCATION doesn't start them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        mPaused = true;
        mLocClient.stop();
    }

    /**
     * Starts location updates, which is also the client's first start after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        mPaused = false;
        mLocClient.start();
    }

    /**
     * Copies the current session id into mPushAppInfo and sends the object to EdzService as the
     * PushAppInfo extra. Called from onCreate and whenever the page's PHPSESSID changes. It
     * overloads the framework's startService(Intent), which it calls to deliver the Intent.
     */
    public void startService() {
        Intent intent = new Intent(mContext, EdzService.class);
        mPushAppInfo.cookie = Cookie_PHP;
        intent.putExtra("PushAppInfo", mPushAppInfo);
        startService(intent);
    }

}  //  BaseActivity
