/*
 * Wraps one MenuItem: menuItem(title) starts it, items() nests other builders' items, flow()
 * attaches a built Flow, and create() returns the same instance each time.
 */
package com.drabevo.vsuite.flow.model.menu;

import com.drabevo.vsuite.flow.model.flow.FlowBuilder;

/**
 * Builds a menu tree in code, starting from menuItem(title).
 */
public class MenuItemBuilder {

    private final MenuItem menuItem = new MenuItem();

    public static MenuItemBuilder menuItem(String title) {
        MenuItemBuilder builder = new MenuItemBuilder();
        builder.menuItem.setTitle(title);
        return builder;
    }

    /**
     * Appends the sub-items after any added before.
     */
    public MenuItemBuilder items(MenuItemBuilder... items) {
        for (MenuItemBuilder item : items) {
            // Adds the child's item object itself, so later changes made through the child builder
            // still reach this tree.
            menuItem.getItems().add(item.menuItem);
        }
        return this;
    }

    public MenuItemBuilder flow(FlowBuilder flow) {
        // Takes the builder's Flow now; since FlowBuilder.create returns its one Flow, later
        // changes through that builder still show here.
        menuItem.setFlow(flow.create());
        return this;
    }

    public MenuItem create() {
        return menuItem;
    }
}
