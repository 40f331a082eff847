/*
 * Each constant carries a fixed int code. The codes equal the ordinals today, but sorting and
 * server updates read value, so a new constant needs a code chosen for its place.
 */
package com.elnoren.mobile.conferencesw.bean;

/**
 * A member's role in an online lesson. {@link #value} is the role's code, and it is also the
 * member list's sort key: a smaller value is listed first, so hosts come before assistants,
 * students and spectators. ASSISTANT's 2 is the code that the role update sends to the server.
 */
public enum MeetRole {
    CREATOR(0),
    TEACHER(1),
    ASSISTANT(2),
    STUDENT(3),
    SPECTATOR(4);

    public final int value;

    MeetRole(int value) {
        this.value = value;
    }
}
