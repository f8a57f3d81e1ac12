/*
 * Fetches the logged-in user's QR code image through BaseUserPresenter when data loads, writes the
 * received bytes to a per-user file in the cache directory, and shows that file in the user QR
 * view. Storage permission is requested as the fragment is created, ahead of that write. Replies
 * arrive as QREvent through EventBus, with 1000 handled as success and 1001 as failure.
 */
package com.valdeza.ehealth.ui.doctor;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.QREvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.presenter.BaseUserPresenter;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.util.FileUtil2;
import com.valdeza.ehealth.util.PermissionUtil;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;

public class QrCodeFragment extends BaseFragment {

    ImageView qrCodeImage;
    TextView tvOrName;
    ImageView ivUserAvatar;
    FrameLayout flDoc;
    LinearLayout llUser;
    ImageView ivQrCodeUser;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionUtil.requestStoragePermission(getActivity());
    }

    @Override
    public String getTitle() {
        return getString(R.string.mine_qr_code);
    }

    public BaseUserPresenter newPresenter() {
        return new BaseUserPresenter();
    }

    @Override
    public void initViews() {
        flDoc = (FrameLayout) rootView.findViewById(R.id.fl_doc);
        llUser = (LinearLayout) rootView.findViewById(R.id.ll_user);
        qrCodeImage = (ImageView) rootView.findViewById(R.id.iv_qrcode);
        tvOrName = (TextView) rootView.findViewById(R.id.tv_orName);
        ivUserAvatar = (ImageView) rootView.findViewById(R.id.iv_user_ava);
        ivQrCodeUser = (ImageView) rootView.findViewById(R.id.iv_qrcode_user);
        // Only the user section is switched to visible here.
        llUser.setVisibility(View.VISIBLE);
        super.initViews();
    }

    @Override
    public void loadData() {
        ((BaseUserPresenter) presenter).requestQrCode(ISATApplication.getLoginUserId());
    }

    @Subscribe
    public void onEvent(QREvent event) {
        // Events raised by a different presenter instance are ignored, so another screen's QR
        // request cannot change this view.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                // store the received QR code image and show it
                File file = FileUtil2.saveToFile(event.img, StoragePaths.cacheDir
                        + ISATApplication.getLoginUserId() + ".jpg");
                // Nothing is shown when saving yields no file or the file is missing, so the view
                // keeps its previous content.
                if (file != null && file.exists()) {
                    ImageLoaderFactory.getInstance().displayImage(getContext(), ivQrCodeUser, Uri
                            .fromFile(file), true);
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_code;
    }
}
