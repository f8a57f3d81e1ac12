/*
 * Abstract base for screens where the user picks a family relation from a dictionary list loaded
 * by a FamilyPresenter. loadData asks the presenter for the list, and the result arrives as a
 * DictListEvent that caches it in dictList. Tapping the relation row then opens a bottom
 * ListDialog. Choosing an entry writes its name into tvRelation and its id into dictId for
 * subclasses to use.
 */
package com.valdeza.ehealth.ui.family;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.ui.widget.dialog.ListDialog;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public abstract class RelationFragment extends BaseFragment<FamilyPresenter> {

    TextView        tvRelation;
    LinearLayout    relationLayout;
    List<Dict>      dictList;
    /**
     * Stays 0 until the user picks an entry in the dialog.
     */
    long            dictId;

    @Override
    public void initViews() {
        tvRelation = rootView.findViewById(R.id.tv_relation);
        relationLayout = rootView.findViewById(R.id.ll_relation);
        // The relation row is optional in a subclass layout; when it is absent, no click listener
        // is set.
        if (relationLayout != null) {
            relationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relationClick();
                }
            });
        }
        super.initViews();
    }

    @Override
    public void loadData() {
        presenter.loadDictList();
    }

    public void relationClick() {
        // dictList stays null until a success event arrives. A tap made before then starts another
        // load and shows a tip, and the user has to tap again once the data is in.
        if (dictList == null) {
            loadData();
            ToastUtil.show(getContext(), R.string.get_data_tip);
        } else {
            showRelationDialog();
        }
    }

    private void showRelationDialog() {
        // The text currently shown in tvRelation is passed to the dialog along with the cached
        // list.
        ListDialog dialog = new ListDialog(getContext(), tvRelation.getText().toString(), dictList, new ListDialog.OnDictSelectedListener() {
            @Override
            public void onDictSelected(Dict dict, int position) {
                tvRelation.setText(dict.dictName);
                dictId = dict.dictId;
            }
        });
        dialog.showAtBottom();
    }

    @Subscribe
    public void onEvent(DictListEvent event) {
        // Every subscriber receives every DictListEvent, so events produced by another fragment's
        // presenter are dropped here.
        if (event.presenter != presenter) {
            return;
        }

        switch (event.eventType) {
            case 1000:
                // The cached reference is the same list object handed to removeSelfDict and later
                // shown by the dialog.
                dictList = event.dictList;
                presenter.removeSelfDict(dictList);
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }
}
