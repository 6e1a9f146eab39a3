package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's pay task (a billing service, not rebuilt here). It answers an
 * unpaid resultStatus, 6001 (cancelled by the user), unless a test sets {@link #resultStatus}.
 */
public class PayTask {
    /** The resultStatus that Alipay answers with; only a test sets another. */
    public static String resultStatus = "6001";

    /**
     * The activity is ignored here; the Alipay SDK uses it to show its pay screen.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Call it off the UI thread, as it waits for the payment.
     */
    public Map<String, String> pay(String orderInfo) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", orderInfo == null || orderInfo.equals("") ? "4000" : resultStatus);
        return result;
    }
}
