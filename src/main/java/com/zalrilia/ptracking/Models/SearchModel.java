package com.zalrilia.ptracking.Models;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Body of the patient search: one page of rows that pass every filter.
 */
public class SearchModel {

    @Expose
    private int page;
    @Expose
    private int pageSize;
    @Expose
    private List<Filter> filters;

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }
}
