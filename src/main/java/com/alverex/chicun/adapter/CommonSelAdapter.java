/*
 * Binds a list of CommonSelBean choices to rows of the given layout, writing each name into
 * txt_name and mirroring isSel onto the row's selected state.
 */
package com.alverex.chicun.adapter;

import com.alverex.chicun.R;
import com.alverex.chicun.domain.CommonSelBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Shows each choice's name and marks the selected one.
 */
public class CommonSelAdapter extends BaseQuickAdapter<CommonSelBean, BaseViewHolder> {

    public CommonSelAdapter(int layoutResId, List<CommonSelBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonSelBean item) {
        helper.setText(R.id.txt_name, item.name);
        // The selected state is set on the whole row, so a selector background on the row layout
        // can show the choice; this adapter never changes isSel itself.
        helper.itemView.setSelected(item.isSel);
    }
}
