/*
 * Builds thumbnail ImageRequests for timeline items, each with the fixed minimum item width, the
 * item height, a source path key and a timestamp. The ForView variants also bind an ImageView and
 * a tag made from a decoded prefix plus the item id. ClipItem and CellItem sources differ only in
 * where these values are read from.
 */
package app.thumbnail.cache;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import app.imageloader2.ImageRequest;
import app.timeline2.ClipItem;
import app.timeline3.CellItem;
import com.jalralin.track.TrackSizes;
import strings.StringDecoder;

/**
 * 图片请求工厂
 */
public class ImageRequestFactory {

    /**
     * 为剪辑创建图片请求
     */
    public static ImageRequest buildRequest(ClipItem clipItem) {
        // Has no view or tag, so it only identifies which frame to load; width is the same for
        // every item, so requests differ by height, source and time.
        return new ImageRequest()
                .setHeight(clipItem.height)
                .setWidth(TrackSizes.getItemMinWidth())
                .setRemote(clipItem.mediaClip.isRemote())
                .setKey(clipItem.getSourcePath())
                .setTimestamp(clipItem.timestamp);
    }

    /**
     * 为剪辑在指定视图上创建图片请求
     */
    public static ImageRequest buildRequestForView(ClipItem clipItem, ImageView imageView) {
        // Adds a placeholder colour parsed from a decoded string; Color.parseColor throws
        // IllegalArgumentException if that text is not a valid colour.
        return new ImageRequest()
                .setKey(clipItem.getSourcePath())
                .setTimestamp(clipItem.timestamp)
                .setWidth(TrackSizes.getItemMinWidth())
                .setHeight(clipItem.height)
                .setRemote(clipItem.mediaClip.isRemote())
                .setImageView(imageView)
                .setDisplay(true)
                .setPlaceholder(new ColorDrawable(Color.parseColor(StringDecoder.decode("", ""))))
                .setTag(StringDecoder.decode("", "") + clipItem.id);
    }

    /**
     * 为剪辑项创建图片请求
     */
    public static ImageRequest buildClipRequest(CellItem cellItem) {
        // A cell counts as remote if its clip is either remote or a remote asset.
        return new ImageRequest()
                .setHeight(cellItem.getHeight())
                .setWidth(TrackSizes.getItemMinWidth())
                .setRemote(cellItem.getMediaClip().isRemote() || cellItem.getMediaClip().isRemoteAsset())
                .setKey(cellItem.getMediaClip().getMediaInfo().getPath())
                .setTimestamp(cellItem.getTimestamp())
                .setNoCache(false)
                .setDisplay(true)
                .setTag(StringDecoder.decode("", "") + cellItem.getId());
    }

    /**
     * 为剪辑项在指定视图上创建图片请求
     */
    public static ImageRequest buildClipRequestForView(CellItem cellItem, ImageView imageView) {
        // Unlike buildClipRequest, display and noCache are not set here.
        return new ImageRequest()
                .setHeight(cellItem.getHeight())
                .setWidth(TrackSizes.getItemMinWidth())
                .setRemote(cellItem.getMediaClip().isRemote() || cellItem.getMediaClip().isRemoteAsset())
                .setKey(cellItem.getMediaClip().getMediaInfo().getPath())
                .setTimestamp(cellItem.getTimestamp())
                .setImageView(imageView)
                .setTag(StringDecoder.decode("", "") + cellItem.getId());
    }
}
