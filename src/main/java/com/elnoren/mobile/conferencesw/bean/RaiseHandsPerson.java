/*
 * Value holder for a raised hand whose identity is only handPuid. handName and raiseHandsTime are
 * extra data that equals and hashCode ignore. A set or list lookup therefore finds an existing
 * entry even when the time or name differs.
 */
package com.elnoren.mobile.conferencesw.bean;

/**
 * A member whose hand is up. A member has one hand: two entries are equal when their handPuid is,
 * whatever their name or time.
 */
public class RaiseHandsPerson {
    private String handPuid;
    private String handName;
    private long raiseHandsTime;

    public RaiseHandsPerson(String handPuid, String handName, long raiseHandsTime) {
        this.handPuid = handPuid;
        this.handName = handName;
        this.raiseHandsTime = raiseHandsTime;
    }

    public String getHandPuid() {
        return handPuid;
    }

    public long getRaiseHandsTime() {
        return raiseHandsTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RaiseHandsPerson)) {
            return false;
        }
        String other = ((RaiseHandsPerson) o).handPuid;
        // Null-aware comparison: two entries that both have a null handPuid are equal.
        return handPuid == null ? other == null : handPuid.equals(other);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null puid hashes to 0, and equal puids always hash alike.
        return handPuid == null ? 0 : handPuid.hashCode();
    }
}
