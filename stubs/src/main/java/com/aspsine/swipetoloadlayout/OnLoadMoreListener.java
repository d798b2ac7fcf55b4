// Stand-in for the swipe-to-load library (API as this app calls it): told when a load-more starts.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
