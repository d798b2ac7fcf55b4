// Stand-in for the swipe-to-load library (API as this app calls it): a load-more footer.
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
