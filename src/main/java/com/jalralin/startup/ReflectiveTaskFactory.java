package com.jalralin.startup;

import android.content.Context;

import app.util.AppLog;
import app.util.ReflectionUtils;

import com.effective.android.anchors.task.b_2;
import com.effective.android.anchors.task.c_2;

import strings.StringDecoder;

public class ReflectiveTaskFactory implements c_2 {
    private final String LOG_TAG = StringDecoder.decode("", "");
    private final Context mContext;

    public ReflectiveTaskFactory(Context context) {
        mContext = context;
    }

    @Override
    public b_2 a(String id) {
        AppLog.debug(LOG_TAG, StringDecoder.decode("", "") + id);
        b_2 task = null;
        try {
            task = ReflectionUtils.newInstance(id, b_2.class, new Class[] {Context.class}, new Object[] {mContext});
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return task;
    }
}
