/*
 * Parcelable holder for a column's id and title, written to and read from the Parcel as two
 * strings.
 */
package com.lantania.zt.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 资讯栏目 (folder): 首页、健康页的资讯 tab
 */
public class DTOHomeFoder implements Parcelable {
    public String id;    // 栏目 id
    public String title; // 栏目名称

    public DTOHomeFoder() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them, id then title. A new field must
     * be added to both methods in the same position, or later values land in the wrong fields.
     */
    protected DTOHomeFoder(Parcel in) {
        id = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    public static final Creator<DTOHomeFoder> CREATOR = new Creator<DTOHomeFoder>() {
        @Override
        public DTOHomeFoder createFromParcel(Parcel in) {
            return new DTOHomeFoder(in);
        }

        @Override
        public DTOHomeFoder[] newArray(int size) {
            return new DTOHomeFoder[size];
        }
    };
}
