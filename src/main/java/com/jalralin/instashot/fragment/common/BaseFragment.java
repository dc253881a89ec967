package com.jalralin.instashot.fragment.common;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * CommonFragment under the names its screens read: mContext is the language-wrapped context built
 * in CommonFragment's constructor, mActivity the host set on attach.
 */
public abstract class BaseFragment extends CommonFragment {

    protected Context mContext = context;

    protected AppCompatActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = activity;
    }

    /**
     * True while the fragment is attached to a host that is not finishing.
     */
    public boolean isFragmentReady() {
        return isAlive();
    }
}
