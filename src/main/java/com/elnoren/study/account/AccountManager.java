/*
 * A lazily created singleton holds the current Account in a volatile field, so a setAccount on one
 * thread is seen by reads on other threads. Null is replaced by a fresh empty Account. That keeps
 * getAccount non-null and lets isLogin decide by puid alone.
 */
package com.elnoren.study.account;

import android.text.TextUtils;

/**
 * Holds the signed-in account. Signing in happens elsewhere and hands the account over with
 * {@link #setAccount(Account)}; until then, and after it is set to null, the account is an empty
 * one (no puid): the user is a guest and not logged in.
 */
public class AccountManager {
    private static AccountManager instance;

    private volatile Account account = new Account();

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * The signed-in account, or an empty one; never null.
     */
    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account == null ? new Account() : account;
    }

    public boolean isLogin() {
        // An empty puid counts as not logged in, the same as a null one.
        return !TextUtils.isEmpty(account.getPuid());
    }

    /**
     * True while nobody is signed in.
     */
    public boolean isGuest() {
        return !isLogin();
    }
}
