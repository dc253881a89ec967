package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.InstashotApplication;

import java.util.ArrayList;
import java.util.List;

import strings.StringDecoder;

public class MaterialCenter {
    private static MaterialCenter sInstance;
    private final String mKey = StringDecoder.decode("", "");
    private final List<ResourceGroup> mItems = new ArrayList<>();
    private oh.b_2 mDisposable;
    private final TimelineManager mRepository;

    private MaterialCenter() {
        mRepository = TimelineManager.getInstance(InstashotApplication.getAppContext());
    }

    private List<ResourceGroup> createEmptyList(Context context) {
        return new ArrayList<>();
    }

    public static MaterialCenter getInstance() {
        if (sInstance == null) {
            synchronized (MaterialCenter.class) {
                if (sInstance == null) {
                    sInstance = new MaterialCenter();
                }
            }
        }
        return sInstance;
    }

    private static void notifyTrue(io.reactivex.functions.Consumer<Boolean> consumer, oh.b_2 disposable) {
        consumer.accept(Boolean.TRUE);
    }

    private static void notifyFalse(io.reactivex.functions.Consumer<Boolean> consumer) {
        consumer.accept(Boolean.FALSE);
    }

    private List loadItems(Context context) {
        return createEmptyList(context);
    }

    private static void ignoreError(Throwable error) {
    }

    private oh.b_2 loadAsync(Context context, io.reactivex.functions.Consumer<? super oh.b_2> consumer, final io.reactivex.functions.Consumer<List<ResourceGroup>> resultConsumer, qh.a_2 completeAction) {
        return kh.h_2.n(() -> loadItems(context)).C(ei.a_2.c()).s(nh.a_2.a()).k(consumer).z(new io.reactivex.functions.Consumer<List<ResourceGroup>>() {
            @Override
            public void accept(List<ResourceGroup> items) {
                setItems(items);
                if (resultConsumer != null) {
                    resultConsumer.accept(items);
                }
            }
        }, e -> ignoreError(e), completeAction);
    }

    private void setItems(List<ResourceGroup> list) {
        if (list == null) {
            return;
        }
        mItems.clear();
        mItems.addAll(list);
    }

    public ResourceGroup findItemById(int id) {
        if (mItems.isEmpty()) {
            return null;
        }
        for (int i = 0; i < mItems.size(); i++) {
            List<VoiceChangeConfig> list = mItems.get(i).items;
            if (list != null) {
                for (int j = 0; j < list.size(); j++) {
                    VoiceChangeConfig data = list.get(j);
                    if (data != null && data.getId() == id) {
                        return mItems.get(i);
                    }
                }
            }
        }
        return null;
    }

    public void fetchItems(Context context, io.reactivex.functions.Consumer<Boolean> consumer, io.reactivex.functions.Consumer<List<ResourceGroup>> consumer2) {
        if (!mItems.isEmpty()) {
            try {
                consumer2.accept(mItems);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        mDisposable = loadAsync(context, disposable -> notifyTrue(consumer, disposable), consumer2, () -> notifyFalse(consumer));
    }
}
