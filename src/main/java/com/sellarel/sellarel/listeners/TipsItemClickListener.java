/*
 * Callback receiving the name and point amount of a tapped suggestion.
 */
package com.sellarel.sellarel.listeners;

public interface TipsItemClickListener {
    void onClick(String name, int point);
}
