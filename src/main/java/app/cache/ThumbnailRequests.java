/*
 * Factory methods that turn timeline cell data into RetrieveParams for thumbnail loading, one pair
 * for main-track clips and one for picture-in-picture clips. Each sets the width from
 * TrackDimens.getTimelineHeight and takes the height, path, timestamp and image flag from the
 * cell. The variants differ in whether they attach a target view, enable caching, set a
 * placeholder and tag the request.
 */
package app.cache;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import app.timeline.cell.CellClipInfo;
import app.timeline.cell2.CellInfo;
import com.jalralin.track.TrackDimens;
import imageload.RetrieveParams;

public class ThumbnailRequests {
    public static RetrieveParams createThumbnailRequest(CellClipInfo info) {
        // Height comes from the cell's offsetPx and the timestamp from endUs, the same mapping
        // that createVideoThumbnailRequest uses.
        return new RetrieveParams()
                .setHeight(info.offsetPx)
                .setWidth(TrackDimens.getTimelineHeight())
                .setImage(info.mediaClip.isImage())
                .setPath(info.getSourcePath())
                .setTimestamp(info.endUs);
    }

    public static RetrieveParams createVideoThumbnailRequest(CellClipInfo info, ImageView view) {
        return new RetrieveParams()
                .setPath(info.getSourcePath())
                .setTimestamp(info.endUs)
                .setWidth(TrackDimens.getTimelineHeight())
                .setHeight(info.offsetPx)
                .setImage(info.mediaClip.isImage())
                .setView(view)
                .setUseCache(true)
                .setPlaceholder(new ColorDrawable(Color.parseColor("#313131")))
                .setTag("Vid-" + info.trackIndex);
    }

    public static RetrieveParams createPipRequest(CellInfo clipInfo) {
        // Pattern images count as images too, so FrameKeys builds their keys from the path alone,
        // without a timestamp.
        return new RetrieveParams()
                .setHeight(clipInfo.getHeight())
                .setWidth(TrackDimens.getTimelineHeight())
                .setImage(clipInfo.getClip().isImage() || clipInfo.getClip().isPatternImage())
                .setPath(clipInfo.getClip().getPath())
                .setTimestamp(clipInfo.getTimestamp())
                .setForceSoftware(false)
                .setUseCache(true)
                .setTag("Pip-" + clipInfo.getLabel());
    }

    public static RetrieveParams createPipVideoRequest(CellInfo clipInfo, ImageView view) {
        // Unlike createPipRequest, this leaves useCache and forceSoftware at their RetrieveParams
        // defaults and binds the request to the given view.
        return new RetrieveParams()
                .setHeight(clipInfo.getHeight())
                .setWidth(TrackDimens.getTimelineHeight())
                .setImage(clipInfo.getClip().isImage() || clipInfo.getClip().isPatternImage())
                .setPath(clipInfo.getClip().getPath())
                .setTimestamp(clipInfo.getTimestamp())
                .setView(view)
                .setTag("Vid-" + clipInfo.getLabel());
    }
}
