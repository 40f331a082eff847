/*
 * Parcelable holder of a class's ids, name and the user's role, so it can be passed between
 * Android components. CREATOR rebuilds it through the Parcel constructor. That constructor must
 * read the fields in exactly the order writeToParcel writes them.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The class a lesson belongs to: its chat, class and course ids, its name, and the current user's
 * role in the class (0 is a student).
 */
public class MeetClass implements Parcelable {
    public String chatId;
    public String classId;
    public String courseId;
    public String className;
    public int clazzMemberRole;

    public static final Creator<MeetClass> CREATOR = new Creator<MeetClass>() {
        @Override
        public MeetClass createFromParcel(Parcel in) {
            return new MeetClass(in);
        }

        @Override
        public MeetClass[] newArray(int size) {
            return new MeetClass[size];
        }
    };

    public MeetClass(Parcel in) {
        // The order is four strings then one int, the same as in writeToParcel; reading out of
        // order would shift every later value into the wrong field.
        chatId = in.readString();
        classId = in.readString();
        courseId = in.readString();
        className = in.readString();
        clazzMemberRole = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this sequence must be made in the Parcel constructor as well, or
        // unparcelled objects get mixed-up ids.
        dest.writeString(chatId);
        dest.writeString(classId);
        dest.writeString(courseId);
        dest.writeString(className);
        dest.writeInt(clazzMemberRole);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
