/*
 * Presents the list of resource groups. onCreate takes the initial selection from the saved theme
 * name unless a third bundle was passed. It then asks the shared material repository for
 * categories and shows only the groups whose flags are zero. The presenter joins the repository's
 * listeners in the constructor and leaves them in onResume. selectedId survives recreation through
 * the instance-state bundle and is updated by setSelected.
 */
package presenter;

import android.content.Intent;
import android.os.Bundle;

import app.presenter.BasePresenter;

import app.export.AppPrefs;

import com.jalralin.instashot.entity.ResourceGroup;
import com.jalralin.mvp.presenter.MaterialRepository2;

import listeners.PlaybackListener;

import java.util.ArrayList;
import java.util.List;

import strings.StringDecoder;

import views.MediaListView;

public class ListPresenter extends BasePresenter<MediaListView> implements PlaybackListener {

    private final String logTag = StringDecoder.decode("", "");
    private String selectedId;

    public ListPresenter(MediaListView mediaListView) {
        super(mediaListView);
        MaterialRepository2.instance.addListener(this);
    }

    /**
     * Keeps the input order. Any nonzero flag hides a group, and an empty input gives an empty
     * list.
     */
    private List<ResourceGroup> filterVisible(List<ResourceGroup> all) {
        List<ResourceGroup> l = new ArrayList<>();
        for (ResourceGroup r : all) {
            if (r.flags == 0) {
                l.add(r);
            }
        }
        return l;
    }

    private void loadItems() {
        // The first callback's boolean is ignored; only the category list reaches the view.
        MaterialRepository2.instance.getCategories(context, aBoolean -> {
        }, all -> view.showAudioList(filterVisible(all)));
    }

    @Override
    public void onResume() {
        super.onResume();
        MaterialRepository2.instance.removeListener(this);
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle persistentState) {
        super.onCreate(intent, savedInstanceState, persistentState);
        if (persistentState == null) {
            selectedId = AppPrefs.getThemeName(context);
        }
        loadItems();
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        selectedId = state.getString(StringDecoder.decode("", ""));
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString(StringDecoder.decode("", ""), selectedId);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setSelected(ResourceGroup item) {
        selectedId = item.name;
    }

}
