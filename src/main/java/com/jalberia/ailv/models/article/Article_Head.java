/*
 * Expandable top-level row of the help list with a title and a value. Its child Article_Content
 * rows are held by the AbstractExpandableItem base class.
 */
package com.jalberia.ailv.models.article;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jalberia.ailv.adapter.Article_Adapter;

/**
 * 帮助列表的一级条目（可展开）
 */
public class Article_Head extends AbstractExpandableItem<Article_Content> implements MultiItemEntity {

    private String title;
    private String value;
    /**
     * False until setOnlyOne is called.
     */
    private boolean onlyOne;

    public Article_Head(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isOnlyOne() {
        return onlyOne;
    }

    public void setOnlyOne(boolean onlyOne) {
        this.onlyOne = onlyOne;
    }

    @Override
    public int getItemType() {
        // Tells this row apart from Article_Content, which reports TYPE_LEVEL_1.
        return Article_Adapter.TYPE_LEVEL_0;
    }
}
