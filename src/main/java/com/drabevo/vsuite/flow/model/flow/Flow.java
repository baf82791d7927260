/*
 * Plain bean for a flow: a title, an icon and the ordered step list that FlowBuilder.steps appends
 * to through getSteps.
 */
package com.drabevo.vsuite.flow.model.flow;

import java.util.LinkedList;
import java.util.List;

/**
 * A titled list of steps that FlowViewModel runs in order.
 */
public class Flow {

    private String title;
    private String icon;
    /**
     * Starts as an empty list, so builders can add to it without setting one first; setSteps
     * replaces the list, so a list held from an earlier getSteps is no longer the flow's.
     */
    private List<Step> steps = new LinkedList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<Step> getSteps() {
        return steps;
    }

    public void setSteps(List<Step> steps) {
        this.steps = steps;
    }
}
