/*
 * A plain server model: its public fields are filled in by the caller or a JSON reader, and the
 * getters read them back. An empty instance, with every field null, is how AccountManager
 * represents a guest, because isLogin checks only puid.
 */
package com.elnoren.study.account;

/**
 * A user account as the server describes it: the user's id (puid), name, login name (uname),
 * phone, and the school (fid, schoolname) the user belongs to.
 */
public class Account {
    public String puid;
    public String name;
    public String uname;
    public String phone;
    public String fid;
    public String schoolname;

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }

    public String getUname() {
        return uname;
    }

    public String getPhone() {
        return phone;
    }

    public String getFid() {
        return fid;
    }

    public String getSchoolname() {
        return schoolname;
    }
}
