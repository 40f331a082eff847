package com.elnoren.study.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Test
    public void signingInAndOutSwitchesBetweenAccountAndGuest() {
        AccountManager manager = AccountManager.getInstance();
        Account account = new Account();
        account.puid = "1001";
        manager.setAccount(account);
        assertTrue(manager.isLogin());
        assertFalse(manager.isGuest());
        assertEquals("1001", AccountManager.G().g().getPuid());

        // Signed out, callers still get an account to read, only without a puid.
        manager.setAccount(null);
        assertNull(manager.getAccount().getPuid());
        assertFalse(manager.isLoggedIn());
        assertTrue(manager.isGuest());
    }
}
