/*
 * Derives cache keys from ImageRequests and finds which ImageView a load task still owns. Keys
 * start from the request's source key. Local sources then add either the exact timestamp or one
 * floored to a 330000 step, so nearby frames share a segment key. A view is linked to a task
 * through its RequestDrawable, and findTargetView returns the view only while that link still
 * points at the same task.
 */
package app.thumbnail.cache;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.image.loader.LoadTask;
import app.imageloader2.ImageRequest;
import app.imageloader2.RequestDrawable;
import strings.StringDecoder;

/**
 * 图片请求工具类
 */
public class ImageRequestUtils {

    private static final String keySeparator = StringDecoder.decode("", "");

    /**
     * 构建完整的请求键
     */
    public static String buildFullKey(ImageRequest request) {
        // Joins key, timestamp, width, height and the display flag, so requests that differ in any
        // of these get separate entries.
        return request.getKey() + StringDecoder.decode("", "")
                + request.getTimestamp() + StringDecoder.decode("", "")
                + request.getWidth() + StringDecoder.decode("", "")
                + request.getHeight() + StringDecoder.decode("", "")
                + request.isDisplay();
    }

    /**
     * 构建时间后缀键
     */
    public static String buildSegmentKey(ImageRequest request) {
        String key = request.getKey();
        // Remote sources are keyed by source alone; local ones get the timestamp floored to a
        // 330000 step, so 700000 and 900000 both map to 660000.
        if (!request.isRemote()) {
            key = key + StringDecoder.decode("", "")
                    + (request.getTimestamp() / 330000L) * 330000L;
        }
        return key;
    }

    /**
     * 添加时间戳到键
     */
    public static String appendSegmentTime(String key, long timestamp) {
        // Same flooring as buildSegmentKey, applied to a raw key with no remote check.
        return key + StringDecoder.decode("", "")
                + (timestamp / 330000L) * 330000L;
    }

    /**
     * 获取键前缀（不含时间戳）
     */
    public static String getKeyPrefix(ImageRequest request) {
        return request.getKey();
    }

    /**
     * 从任务中获取目标视图
     */
    public static ImageView getTargetView(LoadTask<?> task) {
        if (task != null && task.getModel() instanceof ImageRequest) {
            return ((ImageRequest) task.getModel()).getImageView();
        }
        return null;
    }

    /**
     * 构建请求键
     */
    public static String buildKey(ImageRequest request) {
        String key = request.getKey();
        // Uses the exact timestamp for local sources, so every distinct time gets its own key.
        if (!request.isRemote()) {
            key = key + StringDecoder.decode("", "")
                    + request.getTimestamp();
        }
        return key;
    }

    /**
     * 添加时间戳到键
     */
    public static String appendTime(String key, long timestamp) {
        return key + StringDecoder.decode("", "") + timestamp;
    }

    /**
     * 从字符串末尾解析布尔标志
     */
    public static boolean parseFlag(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // split takes a regular expression, and an input made only of separators gives no parts
        // and therefore false.
        String parts[] = str.split(StringDecoder.decode("", ""));
        if (parts.length < 1) {
            return false;
        }
        // Boolean.parseBoolean yields true only for the text true, in any letter case.
        return Boolean.parseBoolean(parts[parts.length - 1]);
    }

    /**
     * 从任务中获取图片请求
     */
    public static ImageRequest getRequest(LoadTask<?> task) {
        if (task != null && task.getModel() instanceof ImageRequest) {
            return (ImageRequest) task.getModel();
        }
        return null;
    }

    /**
     * 获取视图请求
     */
    public static ImageRequest getRequestForView(ImageView imageView) {
        return getRequest(getAttachedTarget(imageView));
    }

    /**
     * 获取绑定到视图的目标
     */
    public static LoadTask<?> getAttachedTarget(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Only drawables set by the loader carry a task; any other drawable or an empty view
            // gives null.
            if (drawable instanceof RequestDrawable) {
                return ((RequestDrawable) drawable).getRequest();
            }
        }
        return null;
    }

    /**
     * 查找目标视图
     */
    public static ImageView findTargetView(LoadTask<?> task) {
        ImageView targetView = getTargetView(task);
        // This is the task bound to the view now, which can differ from the one passed in once the
        // view has been reused.
        LoadTask<?> attachedTarget = getAttachedTarget(targetView);
        if (
            attachedTarget != null && 
            attachedTarget.getModel() instanceof ImageRequest
        ) {
            targetView = ((ImageRequest) attachedTarget.getModel()).getImageView();
        }
        // Identity check: the view is returned only if it still shows this very task, and null is
        // returned otherwise so an outdated result is not drawn into it.
        if (task == attachedTarget) {
            return targetView;
        }
        return null;
    }
}
