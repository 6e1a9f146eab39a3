package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay plug-in (a billing service, not rebuilt here). startPay opens its pay
 * activity for a result; that answers {@code pay_result} "cancel" unless a test sets
 * {@link #payResult}.
 */
public class UPPayAssistEx {
    /** The pay_result that the plug-in answers with; only a test sets another. */
    public static String payResult = "cancel";

    public static final int REQUEST_CODE = 10;

    public static void startPay(Activity activity, String tn, String mode) {
        Intent intent = new Intent(activity, UPPayActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
