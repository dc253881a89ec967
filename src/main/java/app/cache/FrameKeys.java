/*
 * Static helpers that link image-loading tasks, their request parameters and the ImageView each
 * one targets, and that build string keys for cached thumbnails. A view finds its current task
 * through a TaskDrawable set on it, and a task finds its view through its RetrieveParams tag, so
 * getImageViewFromTask checks both directions. Video keys join the path with a timestamp, either
 * exact or floored to a 330000 step, while image keys are the bare path.
 */
package app.cache;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import imageload.RetrieveParams;
import imageload.TaskDrawable;
import retriever.RetrieverTask;

public class FrameKeys {
    // 获取RetrieverTask对应的ImageView
    public static ImageView getImageViewFromTask(RetrieverTask<?> task)
    {
        // Start from the view named in this task's params, then ask that view which task its
        // drawable holds now, since another task may have reused the view.
        ImageView view = getImageViewFromTask2(task);
        RetrieverTask<?> viewTask = getTaskFromView(view);
        if (viewTask != null && viewTask.getTag() instanceof RetrieveParams) {
            view = ((RetrieveParams) viewTask.getTag()).getView();
        }
        // only return the view while it is still bound to this task
        if (task == viewTask) return view;
        return null;
    }

    public static ImageView getImageViewFromTask2(RetrieverTask<?> task)
    {
        if (task == null || !(task.getTag() instanceof RetrieveParams)) return null;
        return ((RetrieveParams) task.getTag()).getView();
    }

    public static RetrieverTask<?> getTaskFromView(ImageView imageView)
    {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Only a TaskDrawable records which task owns the view; any other drawable, or a null
            // view, gives null.
            if (drawable instanceof TaskDrawable)
                return ((TaskDrawable) drawable).getTask();
        }
        return null;
    }

    public static RetrieveParams getRequestFromView(ImageView imageView)
    {
        return getRequestFromTask(getTaskFromView(imageView));
    }

    public static RetrieveParams getRequestFromTask(RetrieverTask<?> task)
    {
        if (task == null || !(task.getTag() instanceof RetrieveParams)) return null;
        return ((RetrieveParams) task.getTag());
    }

    // 构建关键帧的key
    public static String buildClosestKey(String path, long timestamp)
    {
        long timeStep = 330000L;
        // Integer division floors to the step: timestamp 1000000 gives 990000, so every timestamp
        // from 990000 to 1319999 shares one key.
        return path + "|_closest_" + timestamp / timeStep * timeStep;
    }

    // 构建关键帧的key
    public static String buildClosestKeyFromRequest(RetrieveParams params)
    {
        String path = params.getPath();

        // Images ignore the timestamp, so every request for the same image shares one key.
        if (params.isImage()) {
            return path;
        }

        long timestamp = params.getTimestamp();
        long timeStep = 330000L;
        path += "|_closest_" + timestamp / timeStep * timeStep;
        return path;
    }

    // 构建指定时间的key
    public static String buildTimeKey(String path, long timestamp)
    {
        return path + "|" + timestamp;
    }

    // 构建指定时间的key
    public static String buildTimedRequestKey(RetrieveParams params)
    {
        String path = params.getPath();

        if (params.isImage()) {
            return path;
        }

        long timestamp = params.getTimestamp();

        path += "|" + timestamp;
        return path;
    }

    public static boolean parseTrailingFlag(String key)
    {
        if (TextUtils.isEmpty(key)) return false;
        // For a key from buildFullKey such as p|1000|100_50|true the last part is parsed, giving
        // true; any text other than true, in any case, gives false.
        String[] strings = key.split("\\|");
        if (strings.length < 1) {
            return false;
        } else {
            return Boolean.parseBoolean(strings[strings.length - 1]);
        }
    }

    public static String getRequestKey(RetrieveParams param)
    {
        return param.getPath();
    }

    public static String buildFullKey(RetrieveParams param)
    {
        String path = param.getPath();
        long timestamp = param.getTimestamp();
        int width = param.getWidth(), height = param.getHeight();
        boolean useCache = param.isUseCache();

        path += "|" + timestamp + "|"
                + width + "_" + height + "|" + useCache;
        return path;
    }
}
