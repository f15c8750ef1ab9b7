/*
 * Plain holder read by RankingAdapter; it is not Serializable.
 */
package com.lanlelia.model;

/**
 * A place in the ranking (1-based) and the price paid for it.
 */
public class Ranking {
    public int rank;
    public double money;
}
