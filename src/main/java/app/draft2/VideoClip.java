/*
 * Models a saved video draft as an ItemConfig that keeps each track as a nested config object
 * holding its own JSON text. applyEditData fills those nested configs and the scalar fields from a
 * TimelineSnapshot, and applyToItems hands a version upgrade to every nested config. loadJson
 * restores a draft by parsing into a fresh instance and copying it into this one with
 * copyItemFrom. createGson registers instance creators so that Gson builds the nested configs with
 * the Context while loading.
 */
package app.draft2;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import app.draft.ContextHolder;
import app.draft.EditorMediaUtils;
import app.util.AppLog;
import app.util2.AppUtils;
import app.util2.FileUtils;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.EffectClip;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import strings.StringDecoder;

/**
 * 视频草稿结构
 */
public class VideoClip extends ItemConfig {
    /**
     * 资源大小
     */
    @SerializedName(value = "ResourceSize")
    public long resourceSize;

    /**
     * 媒体片段配置
     */
    @SerializedName(value = "MediaClipConfig")
    public VideoDraftMigrator mediaClipConfig = new VideoDraftMigrator(context);

    /**
     * 音频片段配置
     */
    @SerializedName(value = "AudioClipConfig")
    public VideoClipMigration audioClipConfig = new VideoClipMigration(context);

    /**
     * 特效片段配置
     */
    @SerializedName(value = "EffectClipConfig")
    public EffectConfig effectClipConfig = new EffectConfig(context);

    /**
     * 画中画配置
     */
    @SerializedName(value = "PipClipConfig")
    public AudioDraftMigrator pipClipConfig = new AudioDraftMigrator(context);

    /**
     * 视频转场特效id
     */
    @SerializedName(value = "TransitionId")
    public int transitionId = 0;

    /**
     * 视频转场类型
     */
    @SerializedName(value = "TransitionType")
    public int transitionType = 0;

    /**
     * 片段时长
     */
    @SerializedName(value = "ClipDuration")
    public long clipDuration = TimeUnit.SECONDS.toMicros(3);

    /**
     * 视频边框Id
     */
    @SerializedName(value = "FrameId")
    public int frameId = 0;

    /**
     * 视频边框透明度
     */
    @SerializedName(value = "FrameOpacity")
    public float frameOpacity = 1.0f;

    /**
     * 视频效果id
     */
    @SerializedName(value = "VideoEffectId")
    public int videoEffectId = 0;

    public VideoClip(Context context) {
        super(context);
    }

    /**
     * Edits the caller's list in place through the Iterator, which avoids a
     * ConcurrentModificationException. Null entries and entries whose isTextEmpty() is true are
     * dropped, so the snapshot's own list shrinks.
     */
    private void removeInvalidClips(List<EffectClip> clipInfoList) {
        Iterator<EffectClip> iterator = clipInfoList.iterator();
        while (iterator.hasNext()) {
            EffectClip clipInfo = iterator.next();
            if (clipInfo == null || clipInfo.isTextEmpty()) {
                iterator.remove();
            }
        }
    }

    @Override
    protected Gson createGson(Context context) {
        // The Gson returned by the base call is dropped. The returned Gson adds one instance
        // creator for each of the four nested config types, so the field objects that
        // deserialization produces get the Context.
        super.createGson(context);
        gsonBuilder.registerTypeAdapter(VideoDraftMigrator.class, new ContextHolder<VideoDraftMigrator>(context) {
            @Override
            public VideoDraftMigrator createInstance(Type type) {
                return new VideoDraftMigrator(context);
            }
        });
        gsonBuilder.registerTypeAdapter(VideoClipMigration.class, new ContextHolder<VideoClipMigration>(context) {
            @Override
            public VideoClipMigration createInstance(Type type) {
                return new VideoClipMigration(context);
            }
        });

        gsonBuilder.registerTypeAdapter(EffectConfig.class, new ContextHolder<EffectConfig>(context) {
            @Override
            public EffectConfig createInstance(Type type) {
                return new EffectConfig(context);
            }
        });

        gsonBuilder.registerTypeAdapter(AudioDraftMigrator.class, new ContextHolder<AudioDraftMigrator>(context) {
            @Override
            public AudioDraftMigrator createInstance(Type type) {
                return new AudioDraftMigrator(context);
            }
        });

        return gsonBuilder.create();
    }

    @Override
    public void copyItemFrom(ItemConfig newConfig) {
        super.copyItemFrom(newConfig);

        // The cast throws ClassCastException when the argument is not this VideoClip type.
        final app.draft2.VideoClip otherConfig = (app.draft2.VideoClip) newConfig;
        resourceSize = otherConfig.resourceSize;

        // The nested configs are filled through copyFrom instead of being reassigned, so this
        // draft keeps its own nested instances.
        mediaClipConfig.copyFrom(otherConfig.mediaClipConfig);
        audioClipConfig.copyFrom(otherConfig.audioClipConfig);
        effectClipConfig.copyFrom(otherConfig.effectClipConfig);
        pipClipConfig.copyFrom(otherConfig.pipClipConfig);


        // 视频转场特效
        transitionId = otherConfig.transitionId;
        transitionType = otherConfig.transitionType;

        clipDuration = otherConfig.clipDuration;
        frameId = otherConfig.frameId;
        frameOpacity = otherConfig.frameOpacity;

        videoEffectId = otherConfig.videoEffectId;
    }

    @Override
    public boolean applyEditData(Context context, TimelineSnapshot backup) {
        // The result of the base call is ignored, and this method returns true whenever it
        // finishes without an exception.
        super.applyEditData(context, backup);

        // 将媒体文件
        List<com.jalralin.instashot.videoengine.VideoClip2> videoClipList = backup.mediaClips;
        // Media data is written only when the list is non-empty. The other lists below are written
        // whenever they are non-null, so an empty list is stored as "[]".
        if (videoClipList != null && videoClipList.size() > 0) {
            final VideoDraftMigrator config = mediaClipConfig;
            // Snapshot fields are copied into the media config exactly as named, so offsetX goes
            // to scale, offsetY to rate and startTime to duration.
            config.scale = backup.offsetX;
            config.rate = backup.offsetY;

            config.duration = backup.startTime;
            config.configJson = gson.toJson(backup.mediaClips);
        }

        // 标签
        List<String> tagIds = backup.tags;
        if (tagIds != null) {
            coverConfig.configJson = gson.toJson(tagIds);
        }

        // 将文本列表
        List<EffectClip> segmentClips = backup.clipSegments;
        if (segmentClips != null) {
            // This runs before serialization so that cleared or null segments never reach the
            // stored JSON, and it also changes backup.clipSegments itself.
            removeInvalidClips(segmentClips);
            effectClipConfig.configJson = gson.toJson(backup.clipSegments);
        }

        // 音频剪辑文件
        List<com.jalralin.instashot.videoengine.VideoClip> clipAudios = backup.effectClips;
        if (clipAudios != null) {
            audioClipConfig.configJson = gson.toJson(clipAudios);
        }

        // 画中画图片
        List<PipItem> itemAvatars = backup.pipClips;
        if (itemAvatars != null) {
            pipClipConfig.configJson = gson.toJson(backup.pipClips);
        }

        // 视频转场特效
        transitionId = backup.width;
        // The scalar fields take the snapshot values under different names, for example width into
        // transitionId and height into transitionType.
        transitionType = backup.height;

        clipDuration = backup.duration;
        frameId = backup.rotation;
        frameOpacity = backup.volume;

        videoEffectId = backup.speedLevel;

        // 草稿名称
        if (TextUtils.isEmpty(label)) {
            // A label that is already set is never overwritten. Without one, the snapshot's
            // filePath is used, and if that is empty too, the name becomes a prefix followed by
            // the current date formatted with AppUtils.formatDate.
            String draftName = backup.filePath;

            label = TextUtils.isEmpty(draftName) ?
                StringDecoder.decode("", "")
                        + AppUtils.formatDate(StringDecoder.decode("", ""), System.currentTimeMillis()) : draftName;
        }

        // 设置更新时间
        if (updateTime == 0) {
            // Only a zero updateTime is filled in, so an existing timestamp survives repeated
            // calls.
            updateTime = System.currentTimeMillis();
        }

        // These three values are recalculated from the snapshot on every call, whatever they held
        // before.
        resourceSize = EditorMediaUtils.getTotalMediaSize(backup);
        cover = EditorMediaUtils.getThumbnailPath(context, backup);

        isPlaceholder = EditorMediaUtils.checkFirstClip(backup);
        return true;
    }

    /**
     * 执行数据版本升级
     */
    @Override
    public void applyToItems(ItemConfig owner, int oldVersion, int newVersion) {
        super.applyToItems(owner, oldVersion, newVersion);

        // The timestamp is refreshed on every upgrade, before the nested configs run their own
        // migrations.
        updateTime = System.currentTimeMillis();

        // 更新媒体片段
        if (mediaClipConfig != null) {
            // Each nested config is null-checked separately, so one missing config does not stop
            // the others from upgrading.
            mediaClipConfig.upgradeDraft(owner, oldVersion, newVersion);
        }

        // 更新音效片段
        if (audioClipConfig != null) {
            audioClipConfig.migrateJson(owner, oldVersion, newVersion);
        }

        // 更新特效片段
        if (effectClipConfig != null) {
            effectClipConfig.upgradeVersion(owner, oldVersion, newVersion);
        }

        // 更新画中画片段
        if (pipClipConfig != null) {
            pipClipConfig.upgrade(owner, oldVersion, newVersion);
        }

        // Only drafts older than 262 trigger this cleanup of the log directory. Files are matched
        // by the suffix test in the lambda.
        if (oldVersion < 262) {
            FileUtils.deleteFilesAndMedia(context, AppUtils.getLogDir(context),
                    (file, suffix) -> suffix.endsWith(StringDecoder.decode("", "")), false);
        }
    }

    /**
     * 从Json加载配置
     */
    @Override
    public boolean loadJson(Context context, String json) {
        app.draft2.VideoClip c = null;
        try {
            // Gson fills a fresh instance, so a failed parse never leaves this object
            // half-updated. Errors are printed and logged instead of being thrown.
            c = gson.fromJson(json, app.draft2.VideoClip.class);
        } catch (Throwable e) {
            e.printStackTrace();
            AppLog.errorWithStack(StringDecoder.decode("", ""), StringDecoder.decode("", ""), e);
        }

        // A null result covers both a thrown exception and input that Gson parses to null, such as
        // null or empty text.
        if (c == null) {
            return false;
        }
        // Copying into this instance keeps its identity for existing references, and the nested
        // config objects are updated through copyFrom.
        copyItemFrom(c);
        return true;
    }

}
