/*
 * Plain holder for the logged-in account's profile and credentials.
 */
package com.lanlelia.model;

/**
 * The logged-in specialist. sclx to sclx4 are the good types ("" when unused), zjjs the
 * introduction, audit the audit status ("未审核", "已审核", ...).
 */
public class User {
    /**
     * id, audit and the four sclx fields start as empty strings, so string comparisons on them
     * never meet null unless something assigns it; the other strings start null.
     */
    public String id = "";
    public String phone;
    public String password;
    public String token;
    public String ry_token;
    public boolean auto;
    public String name;
    public String sex;
    public String avatar;
    public String province;
    public String city;
    public String qq;
    public String wx;
    public String zjjs;
    public String audit = "";
    public String sclx = "";
    public String sclx2 = "";
    public String sclx3 = "";
    public String sclx4 = "";
}
