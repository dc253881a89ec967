/*
 * Loads color entries through the shared ColorInfoLoader and shows only those with type 0 in an
 * AudioEntryView, while tracking the id of the color to apply. The presenter registers itself as a
 * color listener in the constructor and unregisters in processDestroy, so those two calls must
 * stay paired. On a fresh create the applied id is seeded from preferences; otherwise it comes
 * from the bundle key written in onSaveInstanceState.
 */
package app.video;

import android.content.Intent;
import android.os.Bundle;

import app.mvp.view.AudioEntryView;
import app.settings.AppPreferences;

import com.jalralin.instashot.entity.ColorInfo;
import com.jalralin.mvp.presenter.ColorInfoLoader;

import graphicsstate.GraphicsStateListener;

import androidx.core.util.Consumer;

import presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class ColorBoardPresenter extends BasePresenter<AudioEntryView> implements GraphicsStateListener {

    private final String tag = "ColorBoardPresenter";
    private String applyColorId;

    public ColorBoardPresenter(AudioEntryView view) {
        super(view);
        ColorInfoLoader.instance.addColorListener(this);
    }

    private List<ColorInfo> filterFreeItems(List<ColorInfo> colorInfoList) {
        List<ColorInfo> result = new ArrayList<>();
        for (ColorInfo item : colorInfoList) {
            // Only type 0 survives and input order is kept; an empty input list gives an empty
            // result.
            if (item.type == 0) {
                result.add(item);
            }
        }
        return result;
    }

    private void loadColorList() {
        // The boolean callback is ignored; only the list callback reaches the view, and it passes
        // through filterFreeItems first.
        ColorInfoLoader.instance.loadColors(context, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
            }
        }, new Consumer<List<ColorInfo>>() {
            @Override
            public void accept(List<ColorInfo> colorInfoList) {
                ((AudioEntryView) view).showEntries(filterFreeItems(colorInfoList));
            }
        });
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        ColorInfoLoader.instance.removeColorListener(this);
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.processCreate(intent, args, savedInstanceState);

        // With saved state present the preference is skipped, so the id restored from the bundle
        // is not replaced by the stored default.
        if (savedInstanceState == null) {
            applyColorId = AppPreferences.getSelectedNormalColor(context);
        }
        loadColorList();
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The key must match the one written in onSaveInstanceState; a missing key yields null.
        applyColorId = bundle.getString("mApplyColorId");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("mApplyColorId", applyColorId);
    }

    @Override
    public void processPause() {
        super.processPause();
    }
    
    public void setApplyColorId(ColorInfo colorInfo) {
        // Only updates the field; a null colorInfo throws NullPointerException here.
        applyColorId = colorInfo.id;
    }


}
