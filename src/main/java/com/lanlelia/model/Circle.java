/*
 * Serializable holder for one circle post.
 */
package com.lanlelia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A circle post. imglist holds at most the first three picture URLs.
 */
public class Circle implements Serializable {
    public String id;
    public String name;
    /**
     * avatar, sex and imglist start empty rather than null, so readers need no null check unless
     * something assigns null.
     */
    public String avatar = "";
    public String sex = "";
    public String content;
    public String time;
    public String type;
    public int like;
    public int forward;
    public int comment;
    public List<String> imglist = new ArrayList<>();
}
