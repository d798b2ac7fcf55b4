/*
 * Gives the shared video fragment a presenter that differs from the base presenter only by
 * reporting the GIF video type.
 */
package com.baidu.gif.ui;

public class GifFragment extends BaseVideoFragment {

    @Override
    public BaseVideoContract.Presenter newPresenter() {
        return new GifPresenter(this);
    }

    class GifPresenter extends BaseVideoPresenter {
        public GifPresenter(BaseVideoContract.View view) {
            super(view);
        }

        @Override
        public int getVideoType() {
            return BaseVideoContract.VideoType_Gif;
        }
    }
}
