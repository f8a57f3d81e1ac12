/*
 * Collects a handwritten signature on a SignaturePad. When the confirm menu action fires, it posts
 * the signature as a SignatureEvent on the default EventBus and then leaves the page. The signed
 * flag, set by the pad's listener, gates the commit so that a pad nobody has drawn on is refused
 * with a toast.
 */
package com.valdeza.ehealth.ui.sign;

import android.graphics.Bitmap;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.SignatureEvent;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class SignatureFragment extends BaseFragment  {

    private SignaturePad signaturePad;

    /**
     * Set from the pad's onSigned callback and read by onCommitAction to refuse a commit before
     * anything has been drawn.
     */
    boolean signed = false;

    @Override
    public String getTitle() {
        return getString(R.string.signature);
    }

    @Override
    public void initViews() {

        signaturePad = (SignaturePad) rootView.findViewById(R.id.signature_pad);
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                signed = true;
            }

            @Override
            public void onClear() {
            }
        });
        super.initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_signature;
    }

    @Override
    public BasePresenter createPresenter() {
        // The signature page works without a presenter and makes no data requests.
        return null;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_confirm;
    }

    @Override
    public void onCommitAction() {
        if(!signed){
            ToastUtil.show(getContext(),R.string.please_signed_first);
            return;
        }
        // Both the bitmap and the SVG form are read from the pad at commit time and handed on
        // together.
        sendEvent(signaturePad.getSignatureBitmap(),signaturePad.getSignatureSvg());
    }

    private void sendEvent(Bitmap signBitmap,String svg){
        // The event carries both signature forms; it is posted on the default bus, and only then
        // does onNavigationClick leave the page.
        SignatureEvent event = new SignatureEvent(1);
        event.signatureBitmap = signBitmap;
        event.svg = svg;
        EventBus.getDefault().post(event);
        onNavigationClick();
    }
}
