/*
 * Shows one item_coupom row per string; convert binds nothing, so every row looks as the layout
 * inflates it.
 */
package com.jalberia.ailv.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalberia.ailv.R;

import java.util.List;

public class Coupon_Adapter extends BaseQuickAdapter<String,BaseViewHolder> {
    public Coupon_Adapter(List<String> data) {
        super(R.layout.item_coupom,data);
    }
    @Override
    protected void convert(BaseViewHolder helper, String item) {

    }
}
