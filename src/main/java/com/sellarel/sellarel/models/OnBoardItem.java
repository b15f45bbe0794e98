package com.sellarel.sellarel.models;

/** One onboarding page, shown as a drawable. */
public class OnBoardItem {
    private final int imageID;

    public OnBoardItem(int imageResId) {
        this.imageID = imageResId;
    }

    public int getImageID() {
        return imageID;
    }
}
