/*
 * Fills the About page with a version label, the app icon chosen by AppIconHelper, and phone and
 * email texts drawn without underlines.
 */
package com.valdeza.ehealth.ui.settings;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.AppUpdatePresenter;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.util.AppIconHelper;
import com.valdeza.ehealth.util.SystemUtil;

public class AboutFragment extends BaseFragment{

    @Override
    public BasePresenter createPresenter() {
        return createAboutPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.about);
    }

    public AppUpdatePresenter createAboutPresenter() {
        return new AppUpdatePresenter();
    }

    @Override
    public void initViews() {
        TextView phoneTv = (TextView) rootView.findViewById(R.id.tv_phone);
        TextView emailTv = (TextView) rootView.findViewById(R.id.tv_email);
        TextView version = (TextView) rootView.findViewById(R.id.tv_version);
        // The version text is the literal prefix 版本: followed by the app's version name.
        version.setText("版本:" + SystemUtil.getVersionName(getContext()));
        ImageView appIcon  = (ImageView) rootView.findViewById(R.id.ic_app_icon);
        appIcon.setImageResource(AppIconHelper.getAppIconResId());
        // A TextView whose text is a plain String is left alone. Spannable text gets one span over
        // its full length that turns underlining off.
        if (phoneTv.getText() instanceof Spannable) {
            Spannable sp = (Spannable) phoneTv.getText();
            sp.setSpan(new NoUnderlineSpan(), 0, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (emailTv.getText() instanceof Spannable) {
            Spannable sp = (Spannable) emailTv.getText();
            sp.setSpan(new NoUnderlineSpan(), 0, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        super.initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    /**
     * Calls the UnderlineSpan behaviour first and then clears the underline. That order matters,
     * because reversing it would turn the underline back on.
     */
    private static class NoUnderlineSpan extends UnderlineSpan{

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

}
