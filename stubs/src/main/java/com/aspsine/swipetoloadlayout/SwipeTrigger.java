// Stand-in for the swipe-to-load library (API as this app calls it): what SwipeToLoadLayout tells
// its refresh header and load-more footer as a swipe goes on.
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    /** A swipe (or a refresh / load-more started in code) begins. */
    void onPrepare();

    /**
     * @param y         how far the header or footer is pulled out, in pixels
     * @param isComplete true once the refresh / load-more has ended
     * @param automatic true when started in code rather than by a finger
     */
    void onMove(int y, boolean isComplete, boolean automatic);

    /** The finger is lifted. */
    void onRelease();

    /** The refresh / load-more has ended. */
    void onComplete();

    /** Back at rest. */
    void onReset();
}
