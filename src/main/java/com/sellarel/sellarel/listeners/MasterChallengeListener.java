/*
 * Callbacks to reload the suggested challenges of one category, or to report the suggestion
 * chosen.
 */
package com.sellarel.sellarel.listeners;

import com.sellarel.sellarel.models.MasterChallenge;

public interface MasterChallengeListener {
    void refresh(String category);

    void masterChallengeSelected(MasterChallenge masterChallenge);
}
