/*
 * Serializable holder for one result: status code, message, timestamp, data text, success and
 * cancellation flags.
 */
package com.talsazo.utility.entity;

import java.io.Serializable;

public class CustomResult implements Serializable{

    public int code;
    public String message;
    public long timestamp;
    public String data;
    public boolean success;
    public boolean cancelled;
    public String extra;

}
