/*
 * Binds each wallet history entry to a row with its creation date, its type as the description and
 * its money formatted through the money string resource.
 */
package com.jalberia.ailv.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalberia.ailv.R;
import com.jalberia.ailv.models.wallet.WalletHistoryModel;

import java.util.List;

public class WalletDetail_Adapter extends BaseQuickAdapter<WalletHistoryModel.ListBean,BaseViewHolder> {
    public WalletDetail_Adapter(List<WalletHistoryModel.ListBean> data) {
        super(R.layout.item_walletdetailfragment,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WalletHistoryModel.ListBean item) {
        helper.setText(R.id.tv_createdate_walletdetail_item,item.getCreated_date());
        helper.setText(R.id.tv_desc_walletdetail_item,item.getType());
        helper.setText(R.id.tv_amount_walletdetail_item,String.format(mContext.getString(R.string.money),item.getMoney()));
    }
}
