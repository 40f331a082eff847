package com.elnoren.study.account;

/**
 * The signed-in account. Signing in is not part of this app's code: whoever starts the app sets
 * the account.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    private Account account;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public static class Account {
        private final String puid;

        public Account(String puid) {
            this.puid = puid;
        }

        public String getPuid() {
            return puid;
        }
    }
}
