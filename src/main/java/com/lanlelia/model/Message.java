/*
 * Serializable holder for one message; is_read decides which mark MessageAdapter shows.
 */
package com.lanlelia.model;

import java.io.Serializable;

/**
 * A system message. name is the message title.
 */
public class Message implements Serializable {
    public String id;
    public String name;
    public String content;
    public String time;
    public boolean is_read;
}
