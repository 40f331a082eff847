/*
 * Holds one teacher entry of a course (a numeric role code, the person object and the person id)
 * and passes it between Android components as a Parcelable. getRole turns the stored code into a
 * MeetRole constant. The Parcel constructor must read the fields in the same order that
 * writeToParcel writes them.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseTeacher implements Parcelable {

    public int role;
    public TeacherPerson person;
    public String personid;

    public TeacherPerson getPerson() {
        return person;
    }

    public String getPersonid() {
        return personid;
    }

    /**
     * Compares the stored code with the value of CREATOR, TEACHER, ASSISTANT and SPECTATOR in that
     * order and returns the first match. Any other code falls through to STUDENT, so an unknown
     * code never yields null.
     */
    public MeetRole getRole() {
        MeetRole roleCreator = MeetRole.CREATOR;
        if (role == roleCreator.value) {
            return roleCreator;
        }
        MeetRole roleTeacher = MeetRole.TEACHER;
        if (role == roleTeacher.value) {
            return roleTeacher;
        }
        MeetRole roleAssistant = MeetRole.ASSISTANT;
        if (role == roleAssistant.value) {
            return roleAssistant;
        }
        MeetRole roleSpectator = MeetRole.SPECTATOR;
        if (role == roleSpectator.value) {
            return roleSpectator;
        }
        return MeetRole.STUDENT;
    }

    public void setPerson(TeacherPerson person) {
        this.person = person;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public static final Creator<CourseTeacher> CREATOR = new Creator<CourseTeacher>() {
        @Override
        public CourseTeacher createFromParcel(Parcel in) {
            return new CourseTeacher(in);
        }

        @Override
        public CourseTeacher[] newArray(int size) {
            return new CourseTeacher[size];
        }
    };

    /**
     * This is the only constructor, so every instance is built from a Parcel. It reads role,
     * person and personid in exactly the order writeToParcel wrote them, and a mismatch would
     * shift every later read.
     */
    public CourseTeacher(Parcel in) {
        role = in.readInt();
        person =  in.readParcelable(TeacherPerson.class.getClassLoader());
        personid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(role);
        dest.writeParcelable(person, flags);
        dest.writeString(personid);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
