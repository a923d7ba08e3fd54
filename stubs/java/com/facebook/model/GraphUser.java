/*
 * Stand-in for the Facebook SDK 3.x GraphUser (sign-in service, not rebuilt): the members the
 * app's code reads.
 */
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();

    String getBirthday();

    Object getProperty(String name);
}
