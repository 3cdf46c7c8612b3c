/*
 * Shows the aty_test layout and sends taps on its tv_test view to the analytics SDK's click
 * tracking; onResume adds nothing to the platform behaviour.
 */
package com.calvavio.mdeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class TestAty extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_test);
        findViewById(R.id.tv_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking call is the only thing a click does.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
