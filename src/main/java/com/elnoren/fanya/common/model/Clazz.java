/*
 * Plain data holder for one class as decoded from the server, with its course nested inside.
 */
package com.elnoren.fanya.common.model;

/**
 * A class: its id, chat and forum ids, its name, whether it is filed, and its course.
 */
public class Clazz {
    public String id;
    public String chatid;
    public String bbsid;
    public String name;
    public int isfiled;
    public Course course;
}
