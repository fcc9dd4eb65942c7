/*
 * Binds each order history entry to a row showing rent and return address, duration and return
 * time, with both time lines formatted through string resources.
 */
package com.jalberia.ailv.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalberia.ailv.R;
import com.jalberia.ailv.models.OrderHistoryModel;

import java.util.List;

public class History_Adapter extends BaseQuickAdapter<OrderHistoryModel.ListBean,BaseViewHolder> {
    public History_Adapter(List<OrderHistoryModel.ListBean> data) {
        super(R.layout.item_historyfragment,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderHistoryModel.ListBean item) {
        helper.setText(R.id.tv_rentaddress_history_item,item.getRent_address());
        helper.setText(R.id.tv_returnaddress_history_item,item.getReturn_address());
        String stime;
        // Durations over 60 minutes split into hours and minutes, so 135 gives 2小时15分钟; 60 or less
        // stays in minutes, so 60 gives 60分钟.
        if (Long.valueOf(item.getTime()) > 60){
            int hour = (int) (item.getTime() / 60);
            int min = (int) (item.getTime() % 60);
            stime = hour + "小时" + min + "分钟";
        } else
            stime = item.getTime() + "分钟";
        helper.setText(R.id.tv_time_history_item,String.format(mContext.getString(R.string.history_time),stime));
        helper.setText(R.id.tv_returntime_history_item,String.format(mContext.getString(R.string.history_returntime), item.getReturn_time()));
    }
}
