/*
 * Shows one pack's pt name, price and HTML content, all taken from the fragment arguments; it has
 * no presenter and sends no request.
 */
package com.valdeza.ehealth.ui.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.sign.PackInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;

public class PackDetailFragment extends BaseFragment {

    PackInfo packInfo;
    String ptName;
    /**
     * Chooses the price source: true shows packInfo.packPrice as given, and false formats the
     * numeric price field with String.valueOf. PackChoseFragment passes false.
     */
    boolean packPrice = false;

    TextView ptNameView;
    TextView priceView;
    TextView contentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            packInfo = bundle.getParcelable("packInfo");
            ptName = bundle.getString("ptName");
            packPrice = bundle.getBoolean("packPrice");
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pack_detail;
    }

    @Override
    public String getTitle() {
        return getString(R.string.pack_detail);
    }

    @Override
    public void initViews() {
        ptNameView = (TextView) rootView.findViewById(R.id.tv_pt);
        priceView = (TextView) rootView.findViewById(R.id.tv_price);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);

        super.initViews();
    }

    @Override
    public void loadData() {
        if (ptName != null) {
            ptNameView.setText(ptName);
        }
        // Without a pack only the name is filled; price and content keep their layout defaults.
        if (packInfo == null) return;
        if (packPrice) {
            priceView.setText(getString(R.string.sign_pack_price, packInfo.packPrice));
        } else {
            priceView.setText(getString(R.string.sign_pack_price, String.valueOf(packInfo.price)));
        }
        // The content is HTML markup, so Html.fromHtml parses it instead of showing raw tags.
        contentView.setText(Html.fromHtml(packInfo.content));
    }
}
