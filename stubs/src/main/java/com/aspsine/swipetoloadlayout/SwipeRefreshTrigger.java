// Stand-in for the swipe-to-load library (API as this app calls it): a refresh header.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
