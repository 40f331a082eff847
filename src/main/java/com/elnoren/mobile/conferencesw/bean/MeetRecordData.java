/*
 * mRecordData is transient, so Gson and Java serialization skip it. It stays null until it is
 * filled from recordData.
 */
package com.elnoren.mobile.conferencesw.bean;

/**
 * A lesson's recording as the server reports it. recordData is the recording's details as JSON
 * text; the manager parses it into {@link #mRecordData}.
 */
public class MeetRecordData {
    public String idStr;
    public String recordData;
    public transient RecordData mRecordData;
}
