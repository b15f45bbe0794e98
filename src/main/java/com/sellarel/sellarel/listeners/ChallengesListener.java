/*
 * Notified after a challenge has been added, or after one has changed.
 */
package com.sellarel.sellarel.listeners;

public interface ChallengesListener {
    void challengeAdded();

    void challengeUpdated();
}
