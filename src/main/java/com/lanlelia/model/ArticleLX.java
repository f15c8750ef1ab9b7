/*
 * Holds one selectable type; the id is kept as a String rather than a number.
 */
package com.lanlelia.model;

/**
 * A type entry from the server: its id and display name.
 */
public class ArticleLX {
    public String id;
    public String name;
}
