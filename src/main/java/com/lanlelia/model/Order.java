/*
 * Serializable holder for one order, so a whole Order can be passed as an Intent extra.
 */
package com.lanlelia.model;

import java.io.Serializable;

/**
 * A customer's order as the order lists show it. The times are display strings; state,
 * refund_status, evaluation_status and complaint_status are the server's status codes.
 */
public class Order implements Serializable {
    public String orderid;
    public String ordernumber;
    public String title;
    public String yhname;
    public String zjname;
    public String xdtime;
    /**
     * jdtime and fktime default to empty strings, so an order without those times can be shown
     * without a null check.
     */
    public String jdtime = "";
    public String fktime = "";
    public String yytime;
    public String img;
    public int ystime;
    public int yhid;
    public int state;
    public int refund_status;
    public int evaluation_status;
    public int complaint_status;
    public double money;
}
