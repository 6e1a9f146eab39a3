package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay plug-in's pay screen (billing, not rebuilt here): it returns
 * {@link UPPayAssistEx#payResult} as {@code pay_result} at once.
 */
public class UPPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra("tn");
        Intent data = new Intent();
        data.putExtra("pay_result", tn == null || tn.equals("") ? "fail" : UPPayAssistEx.payResult);
        setResult(RESULT_OK, data);
        finish();
    }
}
