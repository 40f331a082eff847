/*
 * A server model for one contact, with a fallback for the display name. puid, status and cata have
 * setters, so code can update a person in place.
 */
package com.elnoren.study.contacts;

import android.text.TextUtils;

/**
 * A person in the user's contacts, as the server describes it: id (puid), name, login name
 * (uname), picture, phone and e-mail. status and cata are the person's state that a live lesson
 * sets (its contact list puts the highest status first).
 */
public class ContactPersonInfo {
    private String puid;
    private String name;
    private String uname;
    private String pic;
    private String phone;
    private String email;
    /**
     * status is 0 until setStatus is called.
     */
    private int status;
    private int cata;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    /**
     * The name to show: the name, else the login name, else the puid.
     */
    public String getShowName() {
        // The fallback order is name, then uname, then puid. For example, name "" with uname "u1"
        // gives "u1"; if name and uname are both empty, the puid is returned as it is, which may
        // be null.
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return TextUtils.isEmpty(uname) ? puid : uname;
    }

    public String getUname() {
        return uname;
    }

    public String getPic() {
        return pic;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCata(int cata) {
        this.cata = cata;
    }
}
