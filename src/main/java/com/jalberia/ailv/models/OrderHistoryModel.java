/*
 * Holds one page of order history: paging counters and flags plus a list of ListBean entries. Each
 * entry is a flat record of one order's rent, return, payment, cancel and ownership fields. Both
 * classes are plain holders whose getters return exactly what the setters last stored; nothing is
 * computed, validated or copied. The page flags are never derived from the counters. Several
 * ListBean fields are typed Object, so whatever fills them decides their runtime type, and readers
 * must check before casting.
 */
package com.jalberia.ailv.models;

import java.util.List;

public class OrderHistoryModel {


    /**
     * Stays 0 until set, so a default-constructed page and a page whose total was set to 0 look
     * the same through the getter.
     */
    private int totalRow;
    private int pageNumber;
    /**
     * Kept apart from pageNumber and totalPage: setting pageNumber 3 and totalPage 3 still leaves
     * this false unless setLastPage(true) is called too; firstPage behaves the same way.
     */
    private boolean lastPage;
    private boolean firstPage;
    private int totalPage;
    private int pageSize;
    /**
     * Null until setList is called; getList hands out this same reference, so edits through it
     * change this page.
     */
    private List<ListBean> list;

    public int getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Stores the caller's list without copying, so the caller and this page share any later edits.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested, so instances can be made without an OrderHistoryModel. It has the same field
     * names as OrderModel, but several types differ: Object where OrderModel has String or double,
     * double mileages, and a long time.
     */
    public static class ListBean {

        private int id;
        private String code;
        private int state;
        /**
         * Object-typed fields start as null and carry no type guarantee; check with instanceof
         * before casting, for example before treating one as a String.
         */
        private Object rent_add_code;
        private String rent_address;
        private Object rent_add_city;
        private String rent_time;
        /**
         * Primitive doubles start at 0.0, so an unset coordinate can't be told apart from a real
         * 0.0.
         */
        private double rent_lng;
        private double rent_lat;
        private double rent_mileage;
        private String return_time;
        private double return_lng;
        private double return_lat;
        private Object return_add_code;
        private Object return_add_city;
        private String return_address;
        /**
         * pay_type, rent_money, safe_money and offer_money are Object here, while money is a
         * double, so arithmetic on them needs a conversion first.
         */
        private Object pay_type;
        private double money;
        private Object rent_money;
        private Object safe_money;
        private Object offer_money;
        private Object pay_no;
        private int member_id;
        private Object member_phone;
        private double return_mileage;
        private double mileage;
        private int car_id;
        private Object cancel_time;
        private Object cancel_reason;
        private Object cancel_lng;
        private Object cancel_lat;
        private int client_id;
        /**
         * A long here but an int in OrderModel; copying it into OrderModel.setTime needs a
         * narrowing cast, which keeps only the low 32 bits.
         */
        private long time;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /**
         * Returns the raw Object unchanged; a caller expecting text should test for String first.
         */
        public Object getRent_add_code() {
            return rent_add_code;
        }

        public void setRent_add_code(Object rent_add_code) {
            this.rent_add_code = rent_add_code;
        }

        public String getRent_address() {
            return rent_address;
        }

        public void setRent_address(String rent_address) {
            this.rent_address = rent_address;
        }

        public Object getRent_add_city() {
            return rent_add_city;
        }

        public void setRent_add_city(Object rent_add_city) {
            this.rent_add_city = rent_add_city;
        }

        public String getRent_time() {
            return rent_time;
        }

        public void setRent_time(String rent_time) {
            this.rent_time = rent_time;
        }

        public double getRent_lng() {
            return rent_lng;
        }

        public void setRent_lng(double rent_lng) {
            this.rent_lng = rent_lng;
        }

        public double getRent_lat() {
            return rent_lat;
        }

        public void setRent_lat(double rent_lat) {
            this.rent_lat = rent_lat;
        }

        public double getRent_mileage() {
            return rent_mileage;
        }

        public void setRent_mileage(double rent_mileage) {
            this.rent_mileage = rent_mileage;
        }

        public String getReturn_time() {
            return return_time;
        }

        public void setReturn_time(String return_time) {
            this.return_time = return_time;
        }

        public double getReturn_lng() {
            return return_lng;
        }

        public void setReturn_lng(double return_lng) {
            this.return_lng = return_lng;
        }

        public double getReturn_lat() {
            return return_lat;
        }

        public void setReturn_lat(double return_lat) {
            this.return_lat = return_lat;
        }

        public Object getReturn_add_code() {
            return return_add_code;
        }

        public void setReturn_add_code(Object return_add_code) {
            this.return_add_code = return_add_code;
        }

        public Object getReturn_add_city() {
            return return_add_city;
        }

        public void setReturn_add_city(Object return_add_city) {
            this.return_add_city = return_add_city;
        }

        public String getReturn_address() {
            return return_address;
        }

        public void setReturn_address(String return_address) {
            this.return_address = return_address;
        }

        public Object getPay_type() {
            return pay_type;
        }

        public void setPay_type(Object pay_type) {
            this.pay_type = pay_type;
        }

        /**
         * The only money value typed as a primitive, so it reads 0.0 rather than null when never
         * set.
         */
        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public Object getRent_money() {
            return rent_money;
        }

        public void setRent_money(Object rent_money) {
            this.rent_money = rent_money;
        }

        public Object getSafe_money() {
            return safe_money;
        }

        public void setSafe_money(Object safe_money) {
            this.safe_money = safe_money;
        }

        public Object getOffer_money() {
            return offer_money;
        }

        public void setOffer_money(Object offer_money) {
            this.offer_money = offer_money;
        }

        public Object getPay_no() {
            return pay_no;
        }

        public void setPay_no(Object pay_no) {
            this.pay_no = pay_no;
        }

        public int getMember_id() {
            return member_id;
        }

        public void setMember_id(int member_id) {
            this.member_id = member_id;
        }

        public Object getMember_phone() {
            return member_phone;
        }

        public void setMember_phone(Object member_phone) {
            this.member_phone = member_phone;
        }

        /**
         * A double here, while OrderModel keeps return_mileage and mileage as int; copying across
         * needs a cast that drops the fraction, so 12.7 becomes 12.
         */
        public double getReturn_mileage() {
            return return_mileage;
        }

        public void setReturn_mileage(double return_mileage) {
            this.return_mileage = return_mileage;
        }

        public double getMileage() {
            return mileage;
        }

        public void setMileage(double mileage) {
            this.mileage = mileage;
        }

        public int getCar_id() {
            return car_id;
        }

        public void setCar_id(int car_id) {
            this.car_id = car_id;
        }

        /**
         * All four cancel fields are Object and return null until set.
         */
        public Object getCancel_time() {
            return cancel_time;
        }

        public void setCancel_time(Object cancel_time) {
            this.cancel_time = cancel_time;
        }

        public Object getCancel_reason() {
            return cancel_reason;
        }

        public void setCancel_reason(Object cancel_reason) {
            this.cancel_reason = cancel_reason;
        }

        public Object getCancel_lng() {
            return cancel_lng;
        }

        public void setCancel_lng(Object cancel_lng) {
            this.cancel_lng = cancel_lng;
        }

        public Object getCancel_lat() {
            return cancel_lat;
        }

        public void setCancel_lat(Object cancel_lat) {
            this.cancel_lat = cancel_lat;
        }

        public int getClient_id() {
            return client_id;
        }

        public void setClient_id(int client_id) {
            this.client_id = client_id;
        }

        public long getTime() {
            return time;
        }

        /**
         * Like every setter in both classes, this stores the value as given with no range check,
         * so negative values are kept too.
         */
        public void setTime(long time) {
            this.time = time;
        }
    }
}
