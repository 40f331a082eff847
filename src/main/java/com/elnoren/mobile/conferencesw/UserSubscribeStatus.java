package com.elnoren.mobile.conferencesw;

/**
 * A member's subscription state in the fallback conference engine. The member manager only keeps a
 * list of them; no member of it is read.
 */
public class UserSubscribeStatus {
}
