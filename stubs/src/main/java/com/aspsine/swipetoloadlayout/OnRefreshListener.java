// Stand-in for the swipe-to-load library (API as this app calls it): told when a refresh starts.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
