/*
 * Shows a contract page in a WebView and runs the signing steps for one sign record. The sign
 * button first opens the signature capture page. The captured bitmap comes back as a
 * SignatureEvent and is drawn into the page through JavaScript; the same button then commits it
 * through SignAddPresenter. The 1000 event, which carries price and order data, chooses the next
 * page: a zero price opens the success page and any other price opens payment, and both paths then
 * run onNavigationClick. The handler switches only on event type and does not check which
 * presenter sent the event.
 */
package com.valdeza.ehealth.ui.sign;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.SignatureEvent;
import com.valdeza.ehealth.model.param.PayRequest;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.fragment2.PayFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SignAddPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.ehealth.util.ui.ViewClickUtil;

import org.greenrobot.eventbus.Subscribe;

public class SignContractFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Taken from the arguments. A missing value leaves 0, and loadData then hides the sign button.
     */
    long signId;
    String contractUrl;

    WebView webView;

    TextView signTextView;
    TextView updateSignTextView;

    Bitmap signBitmap;

    @Override
    public BasePresenter createPresenter() {
        return newContractPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            signId = arguments.getLong("signId");
            contractUrl = arguments.getString("contUrl");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_contract;
    }

    @Override
    public String getTitle() {
        return getString(R.string.home_doctor_contract);
    }

    public SignAddPresenter newContractPresenter() {
        return new SignAddPresenter();
    }

    @Override
    public void initViews() {
        webView = (WebView) rootView.findViewById(R.id.web_view);
        // 0 is a fully transparent colour, so the fragment background shows behind the contract.
        webView.setBackgroundColor(0);
        // JavaScript must stay on for the setPhoto call that puts the signature image into the
        // loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        signTextView = (TextView) rootView.findViewById(R.id.tv_sign);
        updateSignTextView = (TextView) rootView.findViewById(R.id.tv_update_sign);
        ViewClickUtil.setClickListener(signTextView, this);
        ViewClickUtil.setClickListener(updateSignTextView, this);

        super.initViews();
    }

    @Override
    public void loadData() {
        if (contractUrl != null) {
            webView.loadUrl(contractUrl);
        }
        if (signId == 0) {
            signTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == signTextView) {
            // The first tap only captures a signature. Once signBitmap holds one, the same button
            // sends it with the sign id.
            if (signBitmap == null) {
                ActivityLauncher.startCommonPage(getContext(), SignatureFragment.class.getName());
            } else {
                showProgress(false);
                ((SignAddPresenter) presenter).commitSignature(signBitmap, signId);
            }
        } else if (view == updateSignTextView) {
            // Re-signing always reopens the capture page; the new bitmap replaces the old one when
            // its event arrives.
            ActivityLauncher.startCommonPage(getContext(), SignatureFragment.class.getName());
        }
    }

    @Subscribe
    public void onEvent(SignatureEvent event) {
        // Runs for every event type, so the progress indicator shown for the commit is cleared
        // whatever the outcome.
        hideLoading();
        switch (event.eventType) {
            case 1:
                // Type 1 brings the captured signature. The bitmap is kept for the later commit
                // and passed to the page as a base64 PNG data URL; then the button text changes to
                // confirm and the re-sign button appears.
                signBitmap = event.signatureBitmap;
                String signBase64 = BitmapUtil.bitmapToBase64(signBitmap);
                webView.loadUrl("javascript:setPhoto('data:image/png;base64," + signBase64 + "')");
                signTextView.setText(R.string.confirm_sign);
                updateSignTextView.setVisibility(View.VISIBLE);
                break;

            case 1000:
                float price = 0;
                // A null or unparsable price is caught and leaves price at 0, which takes the free
                // path. For example, "0" or "0.00" open the success page and "15.5" opens payment.
                try {
                    price = Float.valueOf(event.price);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (price == 0) {
                    ActivityLauncher.startCommonPage(getContext(), SignSuccessFragment.class.getName());
                } else {
                    // The payment request reuses the organization, price and service id from the
                    // event, with the logged-in user as payer.
                    PayRequest payRequest = new PayRequest();
                    payRequest.userId = ISATApplication.getLoginUserId();
                    payRequest.orgId = event.orgId;
                    payRequest.money = event.price;
                    payRequest.busiId = event.servId;
                    payRequest.busiType = 1000110L;
                    payRequest.desp = getString(R.string.home_doctor_sign);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("request", payRequest);
                    bundle.putInt("type", 8106104);
                    bundle.putString("docName", event.teamName);
                    bundle.putString("orderName", event.servName);
                    bundle.putString("payDeadline", event.payDeadline);
                    ActivityLauncher.startCommonPageWithBundle(getContext(),
                            PayFragment.class.getName(), bundle);
                }
                // Runs after either page has been started, on both the free and the paid path.
                onNavigationClick();
                break;

            case 1001:
                showError(event);
                break;

            default:
                break;
        }
    }
}
