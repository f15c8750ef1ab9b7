/*
 * Plain holder for one article. It is Serializable, so a whole Article can be put into an Intent
 * or Bundle as an extra.
 */
package com.lanlelia.model;

import java.io.Serializable;
import java.util.List;

/**
 * An article or diary entry. imgList and imgId are parallel: imgId.get(i) is the server id of the
 * picture at imgList.get(i).
 */
public class Article implements Serializable {
    public int id;
    public String title;
    public String content;
    public String img;
    public int lx;
    public int isprivate;
    public List<String> imgList;
    public List<String> imgId;
}
