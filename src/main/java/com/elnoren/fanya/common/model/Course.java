/*
 * Adds the user's role to the shared id of a course item.
 */
package com.elnoren.fanya.common.model;

/**
 * A course as the class info lists it; role is the current user's role in it, taken from the
 * class entry's isteacher.
 */
public class Course extends BaseGearBean {
    public int role;
}
