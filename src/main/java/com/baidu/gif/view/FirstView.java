/*
 * Declares the two view calls a presenter makes: adding a channels fragment built on a given
 * ChannelsPresenter, and switching to the cross activity.
 */
package com.baidu.gif.view;

import com.baidu.gif.presenter.ChannelsPresenter;

public interface FirstView {

    void addChannelsFragment(ChannelsPresenter channelsPresenter);

    void toCrossActivity();
}
