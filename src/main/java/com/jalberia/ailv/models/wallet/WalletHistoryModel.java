/*
 * One page of wallet history mapped from JSON: two flags say whether this is the first or the last
 * page, and list holds the entries of this page.
 */
package com.jalberia.ailv.models.wallet;

import java.util.List;

/**
 * 钱包明细的一页
 */
public class WalletHistoryModel {

    private boolean firstPage;
    private boolean lastPage;
    /**
     * Null if the JSON has no list key.
     */
    private List<ListBean> list;

    public boolean isFirstPage() {
        return firstPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One entry, with a date string, a type string and an amount.
     */
    public static class ListBean {

        private String created_date;
        private String type;
        /**
         * The amount is a double, so it carries binary floating-point rounding.
         */
        private double money;

        public String getCreated_date() {
            return created_date;
        }

        public String getType() {
            return type;
        }

        public double getMoney() {
            return money;
        }
    }
}
