/*
 * Binds an uploader profile item: avatar, name, description, subscriber and upload counts, and a
 * subscribe button. The constructor keeps the avatar and button views and wires two taps to the
 * presenter: the button calls subscribe on mPresenter cast to UploaderFeedPresenter, and the whole
 * item calls onClick. The presenter pushes state back through the setters.
 */
package com.baidu.gif.view.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.gif.R;
import com.baidu.gif.presenter.UploaderFeedPresenter;
import com.baidu.gif.view.UploaderFeedView;
import com.baidu.sw.library.network.Networker;
import com.duowan.mobile.netroid.image.NetworkImageView;

/**
 * 作者简介.
 *
 */
public class UploaderFeedViewHolder extends BaseFeedViewHolder implements UploaderFeedView {

    /**
     * Read only inside setSubscribed, so setSubscribeButtonLongSize must be called before
     * setSubscribed for the button text to match. Changing it later does not update the text until
     * setSubscribed runs again.
     */
    private boolean mSubscribeButtonLongSize = false;

    private NetworkImageView mAvatarImageView;
    private Button mSubscribeButton;

    public UploaderFeedViewHolder(View rootView) {
        super(rootView);

        mAvatarImageView = getView(R.id.uploader_avatar);
        // The placeholder shows while the avatar URL loads.
        mAvatarImageView.setDefaultImageResId(R.drawable.avatar_placeholder);

        mSubscribeButton = getView(R.id.uploader_subscribe);
        // The cast assumes an UploaderFeedPresenter is attached before the button is tapped.
        mSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UploaderFeedPresenter)mPresenter).subscribe();
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClick();
            }
        });

    }

    @Override
    public void setAvatar(String avatarUrl) {
        Networker.displayImage(avatarUrl, mAvatarImageView);
    }

    @Override
    public void setName(String name) {
        TextView nameView = getView(R.id.uploader_name);
        nameView.setText(name);
    }

    @Override
    public void setSubscribedCount(int subscribedCount) {
        TextView subscribedCountView = getView(R.id.subscribed_count);
        // String.valueOf is needed because TextView.setText(int) treats an int as a string
        // resource id.
        subscribedCountView.setText(String.valueOf(subscribedCount));
    }

    @Override
    public void setUploadCount(int uploadCount) {
        TextView uploadCountView = getView(R.id.upload_count);
        uploadCountView.setText(String.valueOf(uploadCount));
    }

    @Override
    public void setDesc(String desc) {
        TextView descView = getView(R.id.uploader_desc);
        descView.setText(desc);
    }

    @Override
    public void setSubscribed(boolean subscribed) {
        // There are three cases. If not subscribed, the text is text_subscribe. If subscribed with
        // the long button, it is text_unsubscribe. If subscribed with the short button, it is
        // uploader_subscribed. The selected state always mirrors subscribed.
        int subscribeTextResId = subscribed ?
                (mSubscribeButtonLongSize ? R.string.text_unsubscribe : R.string.uploader_subscribed) :
                R.string.text_subscribe;
        Context context = getConvertView().getContext();
        mSubscribeButton.setText(context.getString(subscribeTextResId));
        mSubscribeButton.setSelected(subscribed);
    }

    @Override
    public void setSubscribeButtonLongSize(boolean subscribeButtonLongSize) {
        mSubscribeButtonLongSize = subscribeButtonLongSize;
    }

}
