/*
 * Theme label that Android components can pass to each other as a Parcelable; isHot reports true
 * only when hot equals 1.
 */
package com.aldelin.linkage.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 主题标签
 */
public class ThemeLabel implements Parcelable {

    public long id;
    //标签名称
    public String name;
    //标签说明
    public String description;
    //是否热门 1热门
    public int hot;

    public ThemeLabel() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them (long, string, string, int);
     * changing one order without the other garbles every later field.
     */
    protected ThemeLabel(Parcel in) {
        id = in.readLong();
        name = in.readString();
        description = in.readString();
        hot = in.readInt();
    }

    public boolean isHot() {
        return hot == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(hot);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up CREATOR by name to rebuild labels from a Parcel.
     */
    public static final Creator<ThemeLabel> CREATOR = new Creator<ThemeLabel>() {
        @Override
        public ThemeLabel createFromParcel(Parcel in) {
            return new ThemeLabel(in);
        }

        @Override
        public ThemeLabel[] newArray(int size) {
            return new ThemeLabel[size];
        }
    };
}
