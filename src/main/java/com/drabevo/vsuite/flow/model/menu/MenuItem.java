package com.drabevo.vsuite.flow.model.menu;

import com.drabevo.vsuite.flow.model.flow.Flow;

import java.util.LinkedList;
import java.util.List;

/**
 * An entry of the menu tree. Choosing it opens its items, runs its flow, or starts the manifest
 * activity whose simple class name is given as activity.
 */
public class MenuItem {

    private String title;
    private List<MenuItem> items = new LinkedList<>();
    private Flow flow;
    private String activity;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MenuItem> getItems() {
        return items;
    }

    public void setItems(List<MenuItem> items) {
        this.items = items;
    }

    public Flow getFlow() {
        return flow;
    }

    public void setFlow(Flow flow) {
        this.flow = flow;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }
}
