/*
 * Callbacks for taps on a child's points, wish or challenge entry, each passing that child.
 */
package com.sellarel.sellarel.listeners;

import com.sellarel.sellarel.models.Child;

public interface KidsPagerListener {
    void onPointsClicked(Child child);

    void onWishClicked(Child child);

    void onChallengeClicked(Child child);
}
