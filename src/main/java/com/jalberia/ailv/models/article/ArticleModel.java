/*
 * Help article group as it is received, with its entries held in the nested ListBean type.
 */
package com.jalberia.ailv.models.article;

import java.util.List;

/**
 * 帮助文章分组：list 为 null 时本身就是一篇文章，value 为其编号
 */
public class ArticleModel {

    private String name;
    private String value;
    private List<ListBean> list;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Declared static, so instances need no enclosing ArticleModel.
     */
    public static class ListBean {

        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
