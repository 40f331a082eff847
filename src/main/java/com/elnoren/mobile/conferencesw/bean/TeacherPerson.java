/*
 * Meets the Parcelable contract so a teacher entry can be parcelled with whatever holds it.
 * CREATOR returns a new instance from a Parcel, and writeToParcel adds no bytes, so nothing
 * survives a round trip except the object itself.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The person behind a course teacher entry. No member of it is read in the app, so it carries
 * nothing and parcels as nothing.
 */
public class TeacherPerson implements Parcelable {

    public static final Creator<TeacherPerson> CREATOR = new Creator<TeacherPerson>() {
        @Override
        public TeacherPerson createFromParcel(Parcel in) {
            return new TeacherPerson(in);
        }

        @Override
        public TeacherPerson[] newArray(int size) {
            return new TeacherPerson[size];
        }
    };

    /**
     * Reads nothing; fields added later must be read here in the order writeToParcel writes them.
     */
    public TeacherPerson(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
