/*
 * Lists the strings as checkbox cells, each ticked when the caller's SparseBooleanArray holds true
 * for its adapter position. A change the caller makes there shows once the row is bound again.
 */
package com.jalberia.ailv.adapter;

import android.util.SparseBooleanArray;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalberia.ailv.R;

import java.util.List;

public class FeedBack_Defect_Adapter extends BaseQuickAdapter<String,BaseViewHolder> {
    private SparseBooleanArray booleanArray ;
    public FeedBack_Defect_Adapter(List<String> data, SparseBooleanArray booleanArray) {
        super(R.layout.item_gridview_feedback,data);
        this.booleanArray = booleanArray;
    }
    @Override
    protected void convert(BaseViewHolder helper, String item) {
        CheckBox checkBox = helper.getView(R.id.cb_item_gridview_feedback);
        // A position missing from the array reads as false, so its box is unticked.
        if (booleanArray.get(helper.getAdapterPosition()))
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);
        helper.setText(R.id.tv_item_gridview_feedback,item);
    }

}
