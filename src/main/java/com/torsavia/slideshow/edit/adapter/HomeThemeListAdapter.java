/*
 * Binds template items into a RecyclerView list and shows each item's download status. Each row
 * loads a preview image with Glide and shows a badge only while a parsed time still lies ahead and
 * a per-server preference allows it. As a DataListener it takes download callbacks, drops those
 * for a non-null ServerData whose type is not 2, and maps the rest to a row state: 2 when a
 * download starts or progresses, 1 when it finishes, 0 when it is cancelled. It then redraws only
 * the row found by serverID, and only if setRecyclerView has supplied the list view.
 */
package com.torsavia.slideshow.edit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.widget.CircularProgressView;
import com.torsavia.slideshow.edit.loaddata.DataListener;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.data.TemplateData;
import com.torsavia.slideshow.utils.view.ItemSpacingDecoration;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.util.DateUtils;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.ServerData;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import strings.StringDecoder;

import app.util2.AppToast;

import slideshow.videomaker.music.photoslideshow.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.ui3.PrefsHelper;
import app.ui3.ServerPathUtils;

public class HomeThemeListAdapter extends XBaseAdapter<TemplateData> implements DataListener {

    /**
     * Shared LoadManager instance taken in the constructor; used to refresh item states and to
     * remove this adapter as a listener.
     */
    private final LoadManager downloadManager;

    /**
     * Stays null until setRecyclerView is called; while null, download callbacks cannot reach any
     * row view.
     */
    private RecyclerView recyclerView;
    /**
     * Only stored and returned through the getter and setter; the adapter itself never reads it.
     */
    private ItemSpacingDecoration itemDecoration;

    public HomeThemeListAdapter(Context context, List<TemplateData> list) {
        super(context, list);
        downloadManager = LoadManager.getInstance();
    }


    @Override
    public void onDownloadProgress(ServerData serverData, int progress) {
        // Only events for type 2 data touch this list; events for a non-null ServerData of any
        // other type are dropped.
        if (serverData != null && serverData.type != 2) {
            return;
        }
        // State 2 with the reported progress; updateViewState spins the ring indeterminately while
        // progress is 0.
        updateItemState(serverData, (byte) 2, progress);
    }

    @Override
    public void onDownloadStarted(ServerData serverData) {
        if (serverData != null && serverData.type != 2) {
            return;
        }

        // A progress of 0 makes updateViewState switch the ring to indeterminate mode.
        updateItemState(serverData, (byte) 2, 0);
    }

    @Override
    public void onDownloaded(ServerData serverData, String savePath) {
        if (serverData != null && serverData.type != 2) {
            return;
        }

        updateItemState(serverData, (byte) 1, 0);
    }

    @Override
    public void onDownloadCancelled(ServerData serverData, int progress) {
        if (serverData != null && serverData.type != 2) {
            return;
        }
        // Shows a message, then resets the row to state 0, which brings back the default icon.
        AppToast.showTextOnMain(mContext, mContext.getString(R.string.e6));
        updateItemState(serverData, (byte) 0, 0);
    }

    @Override
    protected int getLayoutRes(int type) {
        return R.layout.go;
    }


    @Override
    protected void convert(XBaseViewHolder holder, TemplateData item) {

        holder.getView(R.id.va);
        ImageView ivImage = holder.getView(R.id.we);

        // Built on every bind so the preview cross-fades in over the placeholder.
        DrawableCrossFadeFactory crossFadeOptions = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

        // The URL is a decoded prefix plus item.imgPrv, resolved by ServerPathUtils. The same
        // drawable serves as placeholder and error image, and DiskCacheStrategy.ALL caches both
        // the source and the transformed image.
        Glide.with(mContext)
                .load(ServerPathUtils.resolve(StringDecoder.decode("", "") + item.imgPrv))
                .transition(DrawableTransitionOptions.withCrossFade(crossFadeOptions))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ot).error(R.drawable.ot)
                .into(ivImage);

        // A result of 0 or less counts as no valid time and takes the else branch, which hides the
        // badge.
        long effectiveTime = DateUtils.parseToMillis(item.newTime, StringDecoder.decode("", ""));
        // Example: if newTime parses to a moment one day ahead, the badge stays eligible; once the
        // clock passes that moment, the else branch hides it.
        if (effectiveTime > 0 && System.currentTimeMillis() < effectiveTime) {
            // The preference key is a decoded prefix plus the item's serverID, with a default of
            // true, so the badge shows until that flag is stored as false.
            boolean b = PrefsHelper.getBooleanPref(StringDecoder.decode("", "") + item.serverData.serverID, true);
            holder.setVisible(R.id.w2, b);
        } else {
            holder.setVisible(R.id.w2, false);
        }
    }

    // state: 0 = not downloaded, 1 = downloaded, 2 = downloading
    private void updateViewState(byte state, View view, int progress) {
        // Looks up the row's four status views; if any one is missing, the method returns without
        // changing anything.
        View defaultIcon = view.findViewById(R.id.vo);
        View downloadingIcon = view.findViewById(R.id.m5);
        TextView txtProgress = view.findViewById(R.id.agx);
        CircularProgressView circularProgressView = view.findViewById(R.id.m8);
        if (defaultIcon == null
                || downloadingIcon == null
                || circularProgressView == null
                || txtProgress == null) {
            return;
        }

        // Values other than 0, 1 and 2 leave the views as they are.
        switch (state) {
            case 0:
                defaultIcon.setVisibility(View.VISIBLE);
                circularProgressView.setVisibility(View.GONE);
                txtProgress.setVisibility(View.GONE);
                downloadingIcon.setVisibility(View.GONE);
                break;
            case 2:
                defaultIcon.setVisibility(View.GONE);
                downloadingIcon.setVisibility(View.VISIBLE);
                txtProgress.setVisibility(View.VISIBLE);
                circularProgressView.setVisibility(View.VISIBLE);
                boolean indeterminate = circularProgressView.isIndeterminate();
                // Progress 0 means no amount is known yet, so the ring spins; any other value,
                // e.g. 40, switches to a fixed ring set to 40.
                if (progress == 0) {
                    if (!indeterminate) {
                        circularProgressView.setIndeterminate(true);
                    }
                } else {
                    if (indeterminate) {
                        circularProgressView.setIndeterminate(false);
                    }
                    circularProgressView.setProgress(progress);
                }
                // The text is the progress number plus a decoded suffix, and it is set in both
                // branches.
                txtProgress.setText(progress + StringDecoder.decode("", ""));
                break;
            case 1:
                // Downloaded hides every status view, unlike state 0, which keeps the default
                // icon.
                defaultIcon.setVisibility(View.GONE);
                circularProgressView.setVisibility(View.GONE);
                downloadingIcon.setVisibility(View.GONE);
                txtProgress.setVisibility(View.GONE);
                break;
        }
    }

    private void updateItemState(ServerData serverData, byte state, int progress) {
        // Returns -1 when no item has a non-empty serverID equal to the event's.
        int position = findPositionByServerId(serverData);
        if (position == -1) {
            return;
        }

        if (recyclerView != null) {
            // Only rows currently laid out have a holder; for other rows this returns null and
            // nothing is redrawn.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
            if (viewHolder == null) {
                return;
            }
            updateViewState(state, viewHolder.itemView, progress);
        }
    }

    private int findPositionByServerId(ServerData serverData) {
        // Linear scan in list order. The first match wins, so a duplicated serverID maps to the
        // earliest item. Null items, items with null ServerData and empty IDs never match.
        List<TemplateData> list = getData();
        if (list.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            TemplateData templateData = list.get(i);
            if (templateData == null) {
                continue;
            }
            ServerData theme = templateData.serverData;
            if (theme == null) {
                continue;
            }

            if (!TextUtils.isEmpty(theme.serverID)
                    && TextUtils.equals(theme.serverID, serverData.serverID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Must be called before download callbacks can update any row.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void cancelDownloads() {
        // Asks LoadManager to refresh the state of each item that has ServerData; null items and
        // items without ServerData are skipped.
        List<TemplateData> list = getData();
        if (list.isEmpty()) {
            return;
        }
        for (TemplateData templateData : list) {
            if (templateData == null) {
                continue;
            }
            ServerData serverData = templateData.serverData;
            if (serverData == null) {
                continue;
            }

            downloadManager.refreshDownloadState(serverData);
        }
    }

    public ItemSpacingDecoration getItemDecoration() {
        return itemDecoration;
    }

    public void setItemDecoration(ItemSpacingDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
    }

    /**
     * Removes this adapter from the shared LoadManager so it no longer receives download events.
     */
    public void unregisterListener() {
        downloadManager.removeListener(this);
    }
}
