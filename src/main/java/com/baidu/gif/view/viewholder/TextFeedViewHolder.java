/*
 * Shows a text feed item: on top of the base content holder, setContent puts the given string into
 * the R.id.content TextView, fetched through getView on each call.
 */
package com.baidu.gif.view.viewholder;

import android.view.View;
import android.widget.TextView;

import com.baidu.gif.R;
import com.baidu.gif.view.TextFeedView;

/**
 * 文本Feed.
 *
 */
public class TextFeedViewHolder extends BaseContentFeedViewHolder implements TextFeedView {

    public TextFeedViewHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void setContent(String content) {
        TextView contentView = getView(R.id.content);
        contentView.setText(content);
    }

}
