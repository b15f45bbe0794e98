/*
 * Callback that hands over the Child the user picked from a list.
 */
package com.sellarel.sellarel.listeners;

import com.sellarel.sellarel.models.Child;

public interface ChildListener {
    void onChildSelected(Child child);
}
