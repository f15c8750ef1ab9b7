/*
 * Serializable holder for one product; ProductAdapter prints title, money, mark and sales, and
 * loads img.
 */
package com.lanlelia.model;

import java.io.Serializable;

/**
 * A product (service) of the specialist. mark is the score out of 5 (server score / 10), tj the
 * condition, serviceTime the service length, imgId the cover's image id.
 */
public class Product implements Serializable {
    public int id;
    public String title;
    public String img;
    public int imgId;
    /**
     * money and mark are doubles, so they print with a decimal part, for example 99 as 99.0.
     */
    public double money;
    public double mark;
    public int sales;
    public String tj;
    public String content;
    public int serviceTime;
}
