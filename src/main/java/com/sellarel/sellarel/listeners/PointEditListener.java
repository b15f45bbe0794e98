/*
 * Callbacks to save an edited point item, in a full or a short form, and to reload one category.
 */
package com.sellarel.sellarel.listeners;

public interface PointEditListener {
    void save(String category, String name, String point, String previousName, String forcedCategory);

    void save(String name, String point);

    void refresh(String category);
}
