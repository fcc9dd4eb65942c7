/*
 * Carries one order's rent, return, payment, cancel and running-fee fields, and lets the order
 * pass between Android components as a Parcelable. writeToParcel writes all 35 fields in a fixed
 * sequence. The protected Parcel constructor, reached through CREATOR, reads them back in that
 * same sequence, so the two lists must always change together. Otherwise it is a plain holder
 * whose setters store values without checks.
 */
package com.jalberia.ailv.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderModel implements Parcelable {

    private int id;
    private String code;
    private int state;
    private String rent_add_code;
    private String rent_address;
    private String rent_add_city;
    private String rent_time;
    private double rent_lng;
    private double rent_lat;
    private double rent_mileage;
    private String return_time;
    private double return_lng;
    private double return_lat;
    private String return_add_code;
    private String return_add_city;
    private String return_address;
    private String pay_type;
    private double money;
    private double rent_money;
    private double safe_money;
    private double offer_money;
    private String pay_no;
    private int member_id;
    private String member_phone;
    /**
     * return_mileage and mileage are int, so whoever sets them must first round or truncate any
     * fractional value.
     */
    private int return_mileage;
    private int mileage;
    private int car_id;
    private String cancel_time;
    private String cancel_reason;
    private double cancel_lng;
    private double cancel_lat;
    private int client_id;
    /**
     * now_min and now_fee are stored as given; nothing in this class computes one from the other
     * or from the rent time.
     */
    private double now_min;//当前分钟数
    private double now_fee;//当前费用
    /**
     * An int, so a value above 2147483647 cannot be held here.
     */
    private int time;

    /**
     * These accessors come first while the field is declared last; only the parcel order, not the
     * order of members, matters for parceling.
     */
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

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

    public String getRent_add_code() {
        return rent_add_code;
    }

    public void setRent_add_code(String rent_add_code) {
        this.rent_add_code = rent_add_code;
    }

    public String getRent_address() {
        return rent_address;
    }

    public void setRent_address(String rent_address) {
        this.rent_address = rent_address;
    }

    public String getRent_add_city() {
        return rent_add_city;
    }

    public void setRent_add_city(String rent_add_city) {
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

    public String getReturn_add_code() {
        return return_add_code;
    }

    public void setReturn_add_code(String return_add_code) {
        this.return_add_code = return_add_code;
    }

    public String getReturn_add_city() {
        return return_add_city;
    }

    public void setReturn_add_city(String return_add_city) {
        this.return_add_city = return_add_city;
    }

    public String getReturn_address() {
        return return_address;
    }

    public void setReturn_address(String return_address) {
        this.return_address = return_address;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getRent_money() {
        return rent_money;
    }

    public void setRent_money(double rent_money) {
        this.rent_money = rent_money;
    }

    public double getSafe_money() {
        return safe_money;
    }

    public void setSafe_money(double safe_money) {
        this.safe_money = safe_money;
    }

    public double getOffer_money() {
        return offer_money;
    }

    public void setOffer_money(double offer_money) {
        this.offer_money = offer_money;
    }

    public String getPay_no() {
        return pay_no;
    }

    public void setPay_no(String pay_no) {
        this.pay_no = pay_no;
    }

    public int getMember_id() {
        return member_id;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public String getMember_phone() {
        return member_phone;
    }

    public void setMember_phone(String member_phone) {
        this.member_phone = member_phone;
    }

    public int getReturn_mileage() {
        return return_mileage;
    }

    public void setReturn_mileage(int return_mileage) {
        this.return_mileage = return_mileage;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public int getCar_id() {
        return car_id;
    }

    public void setCar_id(int car_id) {
        this.car_id = car_id;
    }

    public String getCancel_time() {
        return cancel_time;
    }

    public void setCancel_time(String cancel_time) {
        this.cancel_time = cancel_time;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public double getCancel_lng() {
        return cancel_lng;
    }

    public void setCancel_lng(double cancel_lng) {
        this.cancel_lng = cancel_lng;
    }

    public double getCancel_lat() {
        return cancel_lat;
    }

    public void setCancel_lat(double cancel_lat) {
        this.cancel_lat = cancel_lat;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public double getNow_min() {
        return now_min;
    }

    public void setNow_min(double now_min) {
        this.now_min = now_min;
    }

    public double getNow_fee() {
        return now_fee;
    }

    public void setNow_fee(double now_fee) {
        this.now_fee = now_fee;
    }

    /**
     * Needed because declaring the Parcel constructor removes Java's implicit default constructor;
     * every field starts at 0, 0.0 or null.
     */
    public OrderModel() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors; every field written is a primitive or a
        // String.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the layout: writeInt(id) comes first,
        // writeString(code) second, and so on down to writeInt(time) last. The Parcel constructor
        // must read the same types in the same order. If a writeDouble were inserted after code,
        // readInt for state would take the first 4 of that double's 8 bytes, and every later field
        // would be shifted.
        dest.writeInt(this.id);
        // writeString accepts null and readString gives null back, so unset strings make the round
        // trip as null.
        dest.writeString(this.code);
        dest.writeInt(this.state);
        dest.writeString(this.rent_add_code);
        dest.writeString(this.rent_address);
        dest.writeString(this.rent_add_city);
        dest.writeString(this.rent_time);
        dest.writeDouble(this.rent_lng);
        dest.writeDouble(this.rent_lat);
        dest.writeDouble(this.rent_mileage);
        dest.writeString(this.return_time);
        dest.writeDouble(this.return_lng);
        dest.writeDouble(this.return_lat);
        dest.writeString(this.return_add_code);
        dest.writeString(this.return_add_city);
        dest.writeString(this.return_address);
        dest.writeString(this.pay_type);
        // Four money values go as doubles in a row; reading any of them with readInt would
        // misplace all the fields after it.
        dest.writeDouble(this.money);
        dest.writeDouble(this.rent_money);
        dest.writeDouble(this.safe_money);
        dest.writeDouble(this.offer_money);
        dest.writeString(this.pay_no);
        dest.writeInt(this.member_id);
        dest.writeString(this.member_phone);
        // Both mileages go as ints to match their int fields; reading them with readDouble would
        // misalign everything that follows.
        dest.writeInt(this.return_mileage);
        dest.writeInt(this.mileage);
        dest.writeInt(this.car_id);
        dest.writeString(this.cancel_time);
        dest.writeString(this.cancel_reason);
        dest.writeDouble(this.cancel_lng);
        dest.writeDouble(this.cancel_lat);
        dest.writeInt(this.client_id);
        // now_min and now_fee are parceled like the stored fields, so the receiver sees the values
        // they held when the order was sent.
        dest.writeDouble(this.now_min);
        dest.writeDouble(this.now_fee);
        dest.writeInt(this.time);
    }

    /**
     * Protected, so outside code gets instances from a Parcel through CREATOR. Each read must
     * match writeToParcel field for field and type for type.
     */
    protected OrderModel(Parcel in) {
        this.id = in.readInt();
        this.code = in.readString();
        this.state = in.readInt();
        this.rent_add_code = in.readString();
        this.rent_address = in.readString();
        this.rent_add_city = in.readString();
        this.rent_time = in.readString();
        this.rent_lng = in.readDouble();
        this.rent_lat = in.readDouble();
        this.rent_mileage = in.readDouble();
        this.return_time = in.readString();
        this.return_lng = in.readDouble();
        this.return_lat = in.readDouble();
        this.return_add_code = in.readString();
        this.return_add_city = in.readString();
        this.return_address = in.readString();
        this.pay_type = in.readString();
        this.money = in.readDouble();
        this.rent_money = in.readDouble();
        this.safe_money = in.readDouble();
        this.offer_money = in.readDouble();
        this.pay_no = in.readString();
        this.member_id = in.readInt();
        this.member_phone = in.readString();
        this.return_mileage = in.readInt();
        this.mileage = in.readInt();
        this.car_id = in.readInt();
        this.cancel_time = in.readString();
        this.cancel_reason = in.readString();
        this.cancel_lng = in.readDouble();
        this.cancel_lat = in.readDouble();
        this.client_id = in.readInt();
        this.now_min = in.readDouble();
        this.now_fee = in.readDouble();
        // Reading time last leaves the parcel position just past this object, where any value
        // written after it starts.
        this.time = in.readInt();
    }

    /**
     * Android looks up this public static field by the name CREATOR when reading an OrderModel
     * from a Parcel, so renaming it or dropping static breaks unparceling.
     */
    public static final Parcelable.Creator<OrderModel> CREATOR = new Parcelable.Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel source) {
            return new OrderModel(source);
        }

        @Override
        public OrderModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for example three null
            // slots for size 3; the caller fills it.
            return new OrderModel[size];
        }
    };
}
