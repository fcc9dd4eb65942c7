/*
 * Child row of the help list: an article id and title, both fixed at construction.
 */
package com.jalberia.ailv.models.article;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jalberia.ailv.adapter.Article_Adapter;

/**
 * 帮助列表的二级条目：一篇文章
 */
public class Article_Content implements MultiItemEntity {

    private int id;
    private String title;

    public Article_Content(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        // The multi-type adapter picks the row layout from this value.
        return Article_Adapter.TYPE_LEVEL_1;
    }
}
