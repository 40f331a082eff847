/*
 * Carries a meeting's settings across Android components as a Parcelable: identifiers, QR code
 * data, reporting intervals and URLs, member limits, nested class, extension, forward, auth, group
 * and recording objects, tokens and SDK type. A Parcel stores no field names, so writeToParcel and
 * the Parcel constructor must list fields in the same order and type. One mismatch shifts every
 * later read. Nested objects go through writeParcelable and come back with their own class loader.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingBean implements Parcelable {
    public String puid;
    public String qrcode_url;
    public String qrcode;
    public String title;
    public String createrName;
    public String uuid;
    /**
     * These initial values are replaced on every construction, because the only constructor reads
     * each field from the Parcel.
     */
    public int statInterval = 60;
    public int statTalkInterval = 10;
    public int sharePointerInterval = 5;
    public int id;
    public int hosterLimit = 10000;
    public String statPointerURL;
    public String statTalkPointerURL;
    public String sharePointerURL;
    /**
     * These two limits are declared after the three URL strings, but in both read and write they
     * travel right after hosterLimit, before the URLs.
     */
    public int compareMemLimit = 500;
    public int compareChosenMemLimit = 500;


    public MeetClass meetClass;
    public MeetExtend meetExtend;
    public MeetForward forwardCon;
    public MeetAuth meetAuth;
    public String tokens;
    public int sdkType = 0;

    //分组信息
    public MeetGroupInfo groupInfo;

    //回放 录制
    public RecordData recordData;

    public String feedbackUrl;

    //过滤音量
    public int filterVolume = 20;

    public int bind = 0;

    public String jobUrl;


    public static final Creator<MeetingBean> CREATOR = new Creator<MeetingBean>() {
        @Override
        public MeetingBean createFromParcel(Parcel in) {
            return new MeetingBean(in);
        }

        @Override
        public MeetingBean[] newArray(int size) {
            return new MeetingBean[size];
        }
    };

    public MeetingBean(Parcel in) {
        puid = in.readString();
        qrcode_url = in.readString();
        qrcode = in.readString();
        title = in.readString();
        createrName = in.readString();
        uuid = in.readString();
        statInterval = in.readInt();
        statTalkInterval = in.readInt();
        sharePointerInterval = in.readInt();
        id = in.readInt();
        hosterLimit = in.readInt();
        compareMemLimit = in.readInt();
        compareChosenMemLimit = in.readInt();
        statPointerURL = in.readString();
        statTalkPointerURL = in.readString();
        sharePointerURL = in.readString();
        // Each readParcelable passes the nested class's loader so the class name stored in the
        // parcel can be resolved. A null that writeParcelable wrote comes back as null.
        meetClass = in.readParcelable(MeetClass.class.getClassLoader());
        meetExtend = in.readParcelable(MeetExtend.class.getClassLoader());
        forwardCon = in.readParcelable(MeetForward.class.getClassLoader());
        meetAuth = in.readParcelable(MeetAuth.class.getClassLoader());
        tokens = in.readString();
        sdkType = in.readInt();

        groupInfo = in.readParcelable(MeetGroupInfo.class.getClassLoader());
        recordData = in.readParcelable(RecordData.class.getClassLoader());

        feedbackUrl = in.readString();
        filterVolume = in.readInt();
        bind = in.readInt();
        jobUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
        dest.writeString(qrcode_url);
        dest.writeString(qrcode);
        dest.writeString(title);
        dest.writeString(createrName);
        dest.writeString(uuid);
        dest.writeInt(statInterval);
        dest.writeInt(statTalkInterval);
        dest.writeInt(sharePointerInterval);
        dest.writeInt(id);
        dest.writeInt(hosterLimit);
        dest.writeInt(compareMemLimit);
        dest.writeInt(compareChosenMemLimit);
        dest.writeString(statPointerURL);
        dest.writeString(statTalkPointerURL);
        dest.writeString(sharePointerURL);
        dest.writeParcelable(meetClass, flags);
        dest.writeParcelable(meetExtend, flags);
        dest.writeParcelable(forwardCon, flags);
        dest.writeParcelable(meetAuth, flags);
        dest.writeString(tokens);
        dest.writeInt(sdkType);

        dest.writeParcelable(groupInfo, flags);
        dest.writeParcelable(recordData, flags);
        dest.writeString(feedbackUrl);
        dest.writeInt(filterVolume);
        dest.writeInt(bind);
        // jobUrl is the last value in both the constructor and here, so fields appended after it
        // leave all earlier positions unchanged.
        dest.writeString(jobUrl);


    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }
}
