package com.zalrilia.ptracking.Models;

import com.google.gson.annotations.Expose;

/**
 * One condition of a search: the named field compared by the function with the value, read as
 * the given type.
 */
public class Filter {

    @Expose
    private String function;
    @Expose
    private String type;
    @Expose
    private String name;
    @Expose
    private String value;

    public void setFunction(String function) {
        this.function = function;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
