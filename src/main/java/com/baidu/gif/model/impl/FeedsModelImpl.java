/*
 * Creates feed data sources per scene and channel, and keeps each source it creates in a per-scene
 * registry of weak references so a feed change in one source can be copied into the others. The
 * single instance registers itself as the change listener of every new source; when a source
 * reports a change, onFeedChange walks all scenes' registries and calls synchronizeFeed on each
 * live source except the sender. Weak references let unused sources be collected without any
 * unregister call.
 */
package com.baidu.gif.model.impl;

import android.util.SparseArray;

import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.ChannelBean;
import com.baidu.gif.model.FeedsDataSource;
import com.baidu.gif.model.FeedsModel;
import com.baidu.gif.model.FeedsScene;
import com.baidu.gif.model.impl.datasource.BaseFeedsDataSourceImpl;
import com.baidu.gif.model.impl.datasource.CrossFeedsDataSourceImpl;
import com.baidu.gif.model.impl.datasource.FavoriteFeedsDataSourceImpl;
import com.baidu.gif.model.impl.datasource.MainFeedsDataSourceImpl;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class FeedsModelImpl implements FeedsModel, BaseFeedsDataSourceImpl.OnFeedChangeListener {

    private static final FeedsModel INSTANCE = new FeedsModelImpl();

    public static FeedsModel getInstance() {
        return INSTANCE;
    }

    /**
     * Indexed by FeedsScene ordinal; each class needs a public constructor taking a ChannelBean,
     * since getConstructor finds only public ones.
     */
    private static final Class[] DATA_SOURCE_CLASSES = {
            MainFeedsDataSourceImpl.class,
            CrossFeedsDataSourceImpl.class,
            FavoriteFeedsDataSourceImpl.class,
            MainFeedsDataSourceImpl.class,
            MainFeedsDataSourceImpl.class,
    };

    private FeedsModelImpl() {
        // One SparseArray per scene ordinal below COUNT, created up front so get(scene.ordinal())
        // finds an entry for those scenes.
        mDataSources = new ArrayList<>(FeedsScene.COUNT.ordinal());
        for (int i = 0; i < FeedsScene.COUNT.ordinal(); i++) {
            mDataSources.add(new SparseArray<WeakReference<BaseFeedsDataSourceImpl>>());
        }
    }

    // Per scene: channel id -> WeakReference<DataSource implement>
    private List<SparseArray<WeakReference<BaseFeedsDataSourceImpl>>> mDataSources;

    @Override
    public FeedsDataSource newDataSource(FeedsScene scene, ChannelBean channel) {
        BaseFeedsDataSourceImpl dataSource = null;
        try {
            Constructor constructor =
                    DATA_SOURCE_CLASSES[scene.ordinal()].getConstructor(ChannelBean.class);
            dataSource = (BaseFeedsDataSourceImpl) constructor.newInstance(channel);
            dataSource.setOnFeedChangeListener(this);
            // Every source reports to this model, but listening for changes is enabled only for
            // MAIN scene sources.
            dataSource.setListenFeedChangeEnabled(scene == FeedsScene.MAIN);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        SparseArray<WeakReference<BaseFeedsDataSourceImpl>> sceneSources = mDataSources.get(scene.ordinal());
        // A second source for the same channel id in the same scene replaces the earlier entry,
        // which then stops receiving synchronized feeds.
        sceneSources.put(channel.getId(), new WeakReference<BaseFeedsDataSourceImpl>(dataSource));

        return dataSource;
    }

    @Override
    public void onFeedChange(BaseFeedsDataSourceImpl from, BaseFeedBean feed) {
        for (SparseArray<WeakReference<BaseFeedsDataSourceImpl>> sceneSources : mDataSources) {
            for (int i = 0; i < sceneSources.size(); i++) {
                // Cleared references stay in the array and are skipped here.
                BaseFeedsDataSourceImpl ds = sceneSources.valueAt(i).get();
                if (ds != null && from != ds) {
                    ds.synchronizeFeed(feed);
                }
            }
        }
    }
}
