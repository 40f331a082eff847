/*
 * Parcelable record of a running cloud recording, so it can be passed between components. The
 * three strings go into the parcel as resourceId, sid, recordPuid. CREATOR's Parcel constructor
 * reads them back in that same order.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A running cloud recording: the recording service's resource id and session id (sid), and the
 * puid of the member who started it.
 */
public class RecordData implements Parcelable {
    public String resourceId;
    public String sid;
    public String recordPuid;

    public static final Creator<RecordData> CREATOR = new Creator<RecordData>() {
        @Override
        public RecordData createFromParcel(Parcel in) {
            return new RecordData(in);
        }

        @Override
        public RecordData[] newArray(int size) {
            return new RecordData[size];
        }
    };

    public RecordData(Parcel in) {
        // Must mirror writeToParcel exactly; swapping two reads would silently exchange the
        // resource id and the session id.
        resourceId = in.readString();
        sid = in.readString();
        recordPuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
        dest.writeString(sid);
        dest.writeString(recordPuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
