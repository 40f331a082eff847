/*
 * Holds the server id that course items share; Course inherits it.
 */
package com.elnoren.fanya.common.model;

/**
 * The common part of the course items the server lists: the item's id.
 */
public class BaseGearBean {
    public String id;
}
