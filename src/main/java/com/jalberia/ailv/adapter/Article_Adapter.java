/*
 * Shows a two-level expandable list: level 0 rows are Article_Head headers and level 1 rows are
 * Article_Content entries, each type with its own layout. Tapping a header expands or collapses
 * its children. A header marked only-one instead goes to the UrlOnClickListener with a value and a
 * title, as entry taps do.
 */
package com.jalberia.ailv.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jalberia.ailv.R;
import com.jalberia.ailv.models.article.Article_Content;
import com.jalberia.ailv.models.article.Article_Head;

import java.util.List;

public class Article_Adapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * View types registered with addItemType; convert casts by them, and items of any other type
     * bind nothing.
     */
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    private UrlOnClickListener urlOnClick;

    public Article_Adapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(TYPE_LEVEL_0, R.layout.item_helpfragment);
        addItemType(TYPE_LEVEL_1, R.layout.item_second_helpfragment);
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case Article_Adapter.TYPE_LEVEL_0:
                final Article_Head head = (Article_Head) item;
                helper.setText(R.id.tv_title_helpfragment, ((Article_Head) item).getTitle());
                helper.setImageResource(R.id.img_arrow_helpfragment, head.isExpanded() ? R.drawable.ic_keyboard_arrow_down_grey_500_24dp : R.drawable.ic_keyboard_arrow_right_grey_500_24dp);
                // The listener is checked when the row is bound, so a header bound before
                // setUrlOnClick toggles instead until it is bound again.
                if (head.isOnlyOne() && urlOnClick != null){
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                urlOnClick.urlOnClick(head.getValue(),head.getTitle());
                        }
                    });

                } else {
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Position is read at click time, since expanding or collapsing rows
                            // above shifts it after binding.
                            int pos = helper.getAdapterPosition();
                            if (head.isExpanded()) {
                                collapse(pos);
                            } else {
                                expand(pos);
                            }
                        }
                    });
                }
                break;

            case Article_Adapter.TYPE_LEVEL_1:
                final Article_Content second = (Article_Content) item;
                helper.setText(R.id.tv_second_helpfragment, second.getTitle());
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (urlOnClick != null)
                            urlOnClick.urlOnClick(String.valueOf(second.getId()),second.getTitle());
                    }
                });
                break;
        }
    }

    public void setUrlOnClick(UrlOnClickListener urlOnClick) {
        this.urlOnClick = urlOnClick;
    }

    public interface UrlOnClickListener{
        void urlOnClick(String url,String title);
    }
}
