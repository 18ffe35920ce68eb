// Stand-in for the billing service: it always answers unpaid and changes nothing.
package com.paiba.app000005.charge;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChargeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("充值服务不可用：未支付");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
