/*
 * Tracks the device position with a Baidu LocationClient. It keeps the latest latitude and
 * longitude in fields and in preferences, and passes them to the WebView's JavaScript on request.
 * initLocationClient must run before start, which uses the client it builds; it seeds the fields
 * from the last saved coordinates, so a value exists before the first callback. The listener
 * stores each usable fix and posts RESTART_LOCATION for a near-zero one. mHandler rebuilds the
 * client for that message and, for JS_GET_LOCATION, calls onReceiveLocation in the page.
 */
package com.minelor.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.minelor.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduLocation {
    static final String TAG = BaiduLocation.class.getSimpleName();
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    /**
     * Message codes read by mHandler's switch; any other code is ignored.
     */
    private static final int JS_GET_LOCATION = 1;
    private static final int RESTART_LOCATION = 4;

    Context mContext;
    LocationClient mLocClient;
    /**
     * Both stay 0.0 until initLocationClient loads saved values or a usable fix arrives, and
     * mHandler reports whatever is here at that moment.
     */
    double latitude;//纬度
    double longitude;//经度
    private LocationClientOption option;
    private static final int NORMAL_SCAN_INTERVAL = 10000;// 10秒钟扫描一次
    WebView mWebView;

    public BaiduLocation(Context context, WebView webView) {
        this.mContext = context;
        this.mWebView = webView;
    }

    /**
     * 百度定位监听
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * 初始化百度获取位置功能
     */
    final void initLocationClient() {
        // Only the saved latitude is tested, because onReceiveLocation always writes both keys
        // together.
        if (!PrefUtil.getString(LATITUDE, mContext).equals("")) {
            latitude = Double.valueOf(PrefUtil.getString(LATITUDE, mContext));
            longitude = Double.valueOf(PrefUtil.getString(LONGITUDE, mContext));
        }
        // Each call builds a new client and registers the same listener on it; the restart path
        // calls this again after stopping the old client.
        mLocClient = new LocationClient(mContext);
        mLocClient.registerLocationListener(myListener);
        option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Requests a fix every 10,000 ms, so the callback repeats while the client runs.
        option.setScanSpan(NORMAL_SCAN_INTERVAL);
        mLocClient.setLocOption(option);
    }

    public void start() {
        // mLocClient is null until initLocationClient has run, so calling this first throws
        // NullPointerException.
        mLocClient.start();
    }

    /**
     * 定位结果回调
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                Log.d(TAG, "Latitude :" + location.getLatitude());
                Log.d(TAG, "Longitude :" + location.getLongitude());
                // When both values are within 0.000001 of zero the result is treated as unusable.
                // The client stops and, 8 seconds later, is rebuilt and restarted.
                if (Math.abs(location.getLatitude()) < 0.000001 && Math.abs(location.getLongitude()) < 0.000001) {
                    mLocClient.stop();
                    // The wait runs on its own thread so the location callback returns at once,
                    // and the restart is posted to mHandler so the rebuild runs on the handler's
                    // thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(8 * 1000);
                            } catch (InterruptedException e) {
                            }
                            mHandler.sendEmptyMessage(RESTART_LOCATION);
                        }
                    }.start();
                } else {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // Saved as strings by concatenation, e.g. 39.9 becomes "39.9", which
                    // initLocationClient parses back with Double.valueOf.
                    PrefUtil.putString(LATITUDE, location.getLatitude() + "", mContext);
                    PrefUtil.putString(LONGITUDE, location.getLongitude() + "", mContext);
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //获取地理位置信息
                case JS_GET_LOCATION:
                    JSONObject json = new JSONObject();
                    try {
                        // Values go in as strings, so the page gets e.g.
                        // {"latitude":"39.9","longitude":"116.4"} inside a single-quoted
                        // JavaScript literal.
                        json.put(LATITUDE, "" + latitude);
                        json.put(LONGITUDE, "" + longitude);
                    } catch (JSONException e) {
                    }
                    Log.d(TAG, "获取地理坐标：" + json.toString());
                    mWebView.loadUrl("javascript:onReceiveLocation('" + json.toString() + "')");
                    break;
                //地理位置信息有误，需要重新初始化获取
                case RESTART_LOCATION:
                    // Creates a fresh client and option; the stopped client is not reused.
                    initLocationClient();
                    mLocClient.start();
                    break;
            }
        }
    };
}
