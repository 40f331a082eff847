/*
 * Parcelable description of a forwarded web resource, so it can be handed between Android
 * components. CREATOR rebuilds it through the Parcel constructor, which mirrors writeToParcel
 * field by field.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A web page the lesson forwards to its members: its url, logo, title and text, whether its text
 * is shown (showContent), and the catalogue it belongs to (cataid).
 */
public class MeetForward implements Parcelable {
    public String resUrl;
    public int showContent;
    public String resLogo;
    public String resTitle;
    public String resContent;
    public String cataid;

    public static final Creator<MeetForward> CREATOR = new Creator<MeetForward>() {
        @Override
        public MeetForward createFromParcel(Parcel in) {
            return new MeetForward(in);
        }

        @Override
        public MeetForward[] newArray(int size) {
            return new MeetForward[size];
        }
    };

    public MeetForward(Parcel in) {
        // The int showContent sits between resUrl and resLogo on both sides. Moving it in only one
        // of the two methods would make every later read return the wrong value.
        resUrl = in.readString();
        showContent = in.readInt();
        resLogo = in.readString();
        resTitle = in.readString();
        resContent = in.readString();
        cataid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same sequence as the Parcel constructor: string, int, then four strings.
        dest.writeString(resUrl);
        dest.writeInt(showContent);
        dest.writeString(resLogo);
        dest.writeString(resTitle);
        dest.writeString(resContent);
        dest.writeString(cataid);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
