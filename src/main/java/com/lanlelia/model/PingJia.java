/*
 * Serializable holder for one review.
 */
package com.lanlelia.model;

import java.io.Serializable;
import java.util.List;

/**
 * A customer's review. star counts filled stars, falf turns the last one into a half star; zp and
 * zptime are the follow-up review ("" when there is none); returnList holds the replies.
 */
public class PingJia implements Serializable {
    public String id;
    public String name;
    public String avatar;
    public String content;
    public String time;
    public int star;
    public boolean falf;
    /**
     * Defaults to "" so a missing follow-up can be tested as empty without a null check;
     * returnList has no default and stays null until assigned.
     */
    public String zp = "";
    public String zptime;
    public List<String> returnList;
}
