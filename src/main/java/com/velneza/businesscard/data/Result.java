package com.velneza.businesscard.data;

/**
 * Common part of every server reply: Code 0 means success; Message, when not null, is toasted
 * by ApiAccessor.
 */
public class Result {

    private int Code;
    private String Message;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }
}
