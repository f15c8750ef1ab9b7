/*
 * Plain holder for one comment; unlike Circle and PingJia it does not implement Serializable.
 */
package com.lanlelia.model;

/**
 * A comment on a circle post. usertype and userid name the commenter for a private chat.
 */
public class PingLun {
    public String name;
    public String avatar;
    public String sex;
    public String time;
    public String content;
    public int usertype;
    public String userid;
}
