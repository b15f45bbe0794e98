/*
 * Single callback telling its listener that a wish has changed.
 */
package com.sellarel.sellarel.listeners;

public interface WishListener {
    void wishUpdated();
}
