/*
 * Product filter conditions in two levels: data holds first-level conditions, each with a key, a
 * caption and a list of second-level options. Options add isSelected, isChecked and isShow flags
 * to displaycode and displayname, can nest child options, and implement Parcelable so they can
 * pass through a Parcel.
 */
package com.lantania.zt.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.lantania.tool.result.BaseResult;

import java.util.List;

/**
 * 产品中心筛选条件接口
 */
public class ResultProductCondition extends BaseResult {
    public ConditionData data;

    public static class ConditionData {
        public List<FirstLevelCondition> bdtQueryCond;
    }

    public static class FirstLevelCondition {
        /**
         * key : 来源
         * value :
         * caption : 来源
         */
        public String key;
        public String caption;
        public List<SecondLevelCondition> value;
    }

    public static class SecondLevelCondition implements Parcelable {
        /**
         * displaycode : 1
         * displayname : 拇指保
         * value :
         * isChecked : false
         */
        public boolean isSelected = false; // 添加
        public boolean isChecked = false;  // 选中
        public boolean isShow = true;
        public String displaycode;
        public String displayname;
        /**
         * child is not written to a Parcel, so an option rebuilt from one has child null.
         */
        public List<SecondLevelCondition> child;

        /**
         * Reads fields in exactly the order writeToParcel writes them: three flag bytes, then
         * displayname, then displaycode; any change must be made in both places.
         */
        public SecondLevelCondition(Parcel in) {
            isSelected = in.readByte() != 0;
            isChecked = in.readByte() != 0;
            isShow = in.readByte() != 0;
            displayname = in.readString();
            displaycode = in.readString();
        }

        public static final Creator<SecondLevelCondition> CREATOR = new Creator<SecondLevelCondition>() {
            @Override
            public SecondLevelCondition createFromParcel(Parcel in) {
                return new SecondLevelCondition(in);
            }

            @Override
            public SecondLevelCondition[] newArray(int size) {
                return new SecondLevelCondition[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each boolean becomes one byte, 1 for true and 0 for false; the reader treats any
            // nonzero byte as true.
            dest.writeByte((byte) (isSelected ? 1 : 0));
            dest.writeByte((byte) (isChecked ? 1 : 0));
            dest.writeByte((byte) (isShow ? 1 : 0));
            dest.writeString(displayname);
            dest.writeString(displaycode);
        }
    }
}
