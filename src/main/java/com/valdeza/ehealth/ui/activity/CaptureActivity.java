package com.valdeza.ehealth.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdeza.ehealth.R;

/**
 * QR code scan page (ActivityLauncher.openCapture). The camera is a device that is not here, so
 * nothing is ever scanned: the page says so and closes with RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setResult(RESULT_CANCELED);

        TextView stateView = (TextView) findViewById(R.id.tv_scan_state);
        stateView.setText(R.string.camera_unavailable);
        Button closeButton = (Button) findViewById(R.id.btn_scan_close);
        closeButton.setText(R.string.cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
