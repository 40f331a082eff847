package com.elnoren.mobile.conferencesw;

/**
 * One member's live status in the lesson.
 */
public class UserStatusData {
    public int mUid;
}
