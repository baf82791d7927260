package com.drabevo.vsuite.android.core.api.dto;

import java.util.List;

/**
 * One page of a backend listing; content holds its items.
 */
public class PagedContent<T> {

    private List<T> content;

    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }
}
