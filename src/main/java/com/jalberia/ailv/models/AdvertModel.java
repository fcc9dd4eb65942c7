/*
 * Advert data that can be written into a Parcel and rebuilt from one through CREATOR.
 */
package com.jalberia.ailv.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告，可放入 Bundle 传给广告弹窗
 */
public class AdvertModel implements Parcelable {

    private int id;
    private String title;
    private String images;
    private String url;
    private int voucher_system_id;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImages() {
        return images;
    }

    public String getUrl() {
        return url;
    }

    public int getVoucher_system_id() {
        return voucher_system_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.images);
        dest.writeString(this.url);
        dest.writeInt(this.voucher_system_id);
    }

    protected AdvertModel(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.images = in.readString();
        this.url = in.readString();
        this.voucher_system_id = in.readInt();
    }

    /**
     * The platform looks up this static field by the name CREATOR when unparcelling, so it must
     * keep that name.
     */
    public static final Creator<AdvertModel> CREATOR = new Creator<AdvertModel>() {
        @Override
        public AdvertModel createFromParcel(Parcel source) {
            return new AdvertModel(source);
        }

        @Override
        public AdvertModel[] newArray(int size) {
            return new AdvertModel[size];
        }
    };
}
