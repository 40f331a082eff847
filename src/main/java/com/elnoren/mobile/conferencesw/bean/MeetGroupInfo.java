/*
 * Parcelable description of the group activity in progress, passed between Android components. It
 * can be built from its four values or rebuilt from a Parcel through CREATOR. The Parcel path
 * reads back exactly what writeToParcel wrote.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The group activity a lesson is running: its id, its title, the meeting's own id for it and the
 * grouping type.
 */
public class MeetGroupInfo implements Parcelable {
    public long activityId;
    public long meet_activityId;
    public int activityGroupType;
    public String activityTitle;

    /**
     * The argument order (id, title, meeting id, type) differs from the parcel order, so callers
     * must follow this signature rather than the field layout.
     */
    public MeetGroupInfo(long activityId, String activityTitle, long meet_activityId, int activityGroupType) {
        this.activityId = activityId;
        this.activityTitle = activityTitle;
        this.meet_activityId = meet_activityId;
        this.activityGroupType = activityGroupType;
    }

    public static final Creator<MeetGroupInfo> CREATOR = new Creator<MeetGroupInfo>() {
        @Override
        public MeetGroupInfo createFromParcel(Parcel in) {
            return new MeetGroupInfo(in);
        }

        @Override
        public MeetGroupInfo[] newArray(int size) {
            return new MeetGroupInfo[size];
        }
    };

    public MeetGroupInfo(Parcel in) {
        // The parcel order is the two longs first, then the int type, then the title.
        // writeToParcel uses the same order, and the two must stay in step.
        activityId = in.readLong();
        meet_activityId = in.readLong();
        activityGroupType = in.readInt();
        activityTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(activityId);
        dest.writeLong(meet_activityId);
        dest.writeInt(activityGroupType);
        dest.writeString(activityTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
