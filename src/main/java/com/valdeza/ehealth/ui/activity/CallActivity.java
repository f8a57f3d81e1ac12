package com.valdeza.ehealth.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdeza.ehealth.R;

/**
 * Call screen. Extras: "HostId" (the caller; our own id for a call we make), "CallId" (0 for a
 * call we make, the SDK's id for an incoming call we accepted), "CallType" (the callers send 2 for
 * both voice and video, so it is not shown) and, for a call we make, "identify" (whom we call). The call SDK here carries no media, so the screen shows who the call
 * is with until the user hangs up.
 */
public class CallActivity extends BaseActivity implements View.OnClickListener {

    TextView peerView;
    TextView stateView;
    Button hangUpButton;

    String hostId;
    int callId;
    String identify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        hostId = getIntent().getStringExtra("HostId");
        callId = getIntent().getIntExtra("CallId", 0);
        identify = getIntent().getStringExtra("identify");

        peerView = (TextView) findViewById(R.id.tv_call_peer);
        stateView = (TextView) findViewById(R.id.tv_call_state);
        hangUpButton = (Button) findViewById(R.id.btn_hang_up);

        // A call we make is with "identify"; an incoming one is with its sponsor, the HostId.
        peerView.setText(TextUtils.isEmpty(identify) ? hostId : identify);
        stateView.setText(callId == 0 ? R.string.calling : R.string.in_call);
        hangUpButton.setText(R.string.hang_up);
        hangUpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_hang_up) {
            hangUp();
        }
    }

    @Override
    public void onBackPressed() {
        hangUp();
    }

    /**
     * Ends the call and closes the screen.
     */
    void hangUp() {
        finish();
    }
}
