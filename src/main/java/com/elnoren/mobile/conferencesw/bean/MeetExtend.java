/*
 * Bundles meeting switches as int flags (leaving, self-unmute, lock, mute-all, chat exit, video,
 * screen sharing and watermarks) and moves them through a Parcel. The Parcel constructor and
 * writeToParcel handle the same eleven ints in the same order, so a new field must go at the same
 * position in both.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetExtend implements Parcelable {
    /**
     * Field initializers run before the constructor body, and the only constructor reads every
     * field from the Parcel. These defaults, including 1 for isAllowScreenSelf, are therefore
     * overwritten on each read.
     */
    public int isAllowToLeave = 0;
    public int isAllowUnmuteSelf = 0;
    public int isLockMeet = 0;
    public int isMuteAll = 0;
    public int isAllowExitChat = 0;
    public int isCloseVideoAll = 0;
    public int isAllowVideoSelf = 0;
    public int isCloseScreenAll = 0;
    public int isAllowScreenSelf = 1;
    public int waterMark = 0;
    public int dynamicWaterMark = 0;


    public static final Creator<MeetExtend> CREATOR = new Creator<MeetExtend>() {
        @Override
        public MeetExtend createFromParcel(Parcel in) {
            return new MeetExtend(in);
        }

        @Override
        public MeetExtend[] newArray(int size) {
            return new MeetExtend[size];
        }
    };

    public MeetExtend(Parcel in) {
        isAllowToLeave = in.readInt();
        isAllowUnmuteSelf = in.readInt();
        isLockMeet = in.readInt();
        isMuteAll = in.readInt();
        isAllowExitChat = in.readInt();
        isCloseVideoAll = in.readInt();
        isAllowVideoSelf = in.readInt();
        isCloseScreenAll = in.readInt();
        isAllowScreenSelf = in.readInt();
        waterMark = in.readInt();
        dynamicWaterMark = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isAllowToLeave);
        dest.writeInt(isAllowUnmuteSelf);
        dest.writeInt(isLockMeet);
        dest.writeInt(isMuteAll);
        dest.writeInt(isAllowExitChat);
        dest.writeInt(isCloseVideoAll);
        dest.writeInt(isAllowVideoSelf);
        dest.writeInt(isCloseScreenAll);
        dest.writeInt(isAllowScreenSelf);
        dest.writeInt(waterMark);
        dest.writeInt(dynamicWaterMark);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
