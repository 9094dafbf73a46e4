package com.zalrilia.ptracking.Models;

import com.google.gson.annotations.Expose;

/**
 * Answer of the notify and installation calls. When exception is true, messages says why.
 */
public class GenericResponseForm {

    @Expose
    private boolean exception;
    @Expose
    private String messages;

    public boolean getException() {
        return exception;
    }

    public String getMessages() {
        return messages;
    }
}
