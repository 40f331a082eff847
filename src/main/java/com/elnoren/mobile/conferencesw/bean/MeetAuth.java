/*
 * Meets the Parcelable contract so the object can travel inside parcelled objects and Bundles.
 * CREATOR builds a new instance from a Parcel, and writeToParcel adds no bytes, so a round trip
 * always yields a fresh instance.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The meeting's permissions object. No member of it is read in the app, so it carries nothing and
 * parcels as nothing.
 */
public class MeetAuth implements Parcelable {

    public static final Creator<MeetAuth> CREATOR = new Creator<MeetAuth>() {
        @Override
        public MeetAuth createFromParcel(Parcel in) {
            return new MeetAuth(in);
        }

        @Override
        public MeetAuth[] newArray(int size) {
            return new MeetAuth[size];
        }
    };

    /**
     * Reads nothing; any field added later must be read here in the same order that writeToParcel
     * writes it.
     */
    public MeetAuth(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
