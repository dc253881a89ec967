/*
 * Describes a video draft as a TemplateConfig that bundles four sub-configs, for media clips,
 * audio, effects and pip, with transition, frame and resource-size fields, each stored under its
 * @SerializedName key. applyProjectData fills the sub-configs' JSON from a Project. checkResource
 * parses saved JSON into a temporary profile, copies it in with copyTemplate, and then pushes the
 * transition and frame settings to their managers. upgradeConfigs runs the inherited upgrade and
 * then passes the version pair to each non-null sub-config, which applies only its own gated
 * migrations. createGson registers factories so the nested configs are built with the Context.
 */
package app.profile;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import app.draft.ContextTypeAdapter;
import app.draft.WorkspaceHelper;
import app.util.Logger;
import imaging.ImagerManager;
import app.util2.TransitionManager;
import app.util3.AppUtils;
import app.util3.StorageUtils;

import com.jalralin.instashot.common.Project;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.PipItem;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

/**
 * Video project profile
 */

public class VideoProjectProfile extends TemplateConfig {

    // Custom serialized name
    @SerializedName("ResourceSize")
    public long resourceSize;

    @SerializedName("MediaClipConfig")
    public MediaClipProfile mediaClipConfig;

    @SerializedName("AudioClipConfig")
    public VideoConfig audioClipConfig;

    @SerializedName("EffectClipConfig")
    public VideoClipProfile effectClipConfig;

    @SerializedName("PipClipConfig")
    public PipClipConfig pipClipConfig;

    @SerializedName("TransitionId")
    public int transitionId;

    @SerializedName("FrameId")
    public int frameId;

    @SerializedName("FrameOpacity")
    public float frameOpacity;


    /**
     * The sub-configs are created eagerly, so copyTemplate and applyProjectData can use them
     * without null checks. frameOpacity starts at 1.0.
     */
    public VideoProjectProfile(Context context) {
        super(context);

        mediaClipConfig = new MediaClipProfile(appContext);
        audioClipConfig = new VideoConfig(appContext);
        effectClipConfig = new VideoClipProfile(appContext);
        pipClipConfig = new PipClipConfig(appContext);
        transitionId = 0;
        frameId = 0;
        frameOpacity = 1.0f;
    }


    @Override
    protected Gson createGson(Context context) {
        // Each nested config type is built with the Context. Only the inherited gsonBuilder is
        // used, and all four adapters are registered before create().
        super.createGson(context);
        gsonBuilder.registerTypeAdapter(MediaClipProfile.class, new ContextTypeAdapter<MediaClipProfile>(context) {
            @Override
            public MediaClipProfile createInstance(Type type) {
                return new MediaClipProfile(context);
            }
        });
        gsonBuilder.registerTypeAdapter(VideoConfig.class, new ContextTypeAdapter<VideoConfig>(context) {
            @Override
            public VideoConfig createInstance(Type type) {
                return new VideoConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(VideoClipProfile.class, new ContextTypeAdapter<VideoClipProfile>(context) {
            @Override
            public VideoClipProfile createInstance(Type type) {
                return new VideoClipProfile(context);
            }
        });
        gsonBuilder.registerTypeAdapter(PipClipConfig.class, new ContextTypeAdapter<PipClipConfig>(context) {
            @Override
            public PipClipConfig createInstance(Type type) {
                return new PipClipConfig(context);
            }
        });
        return gsonBuilder.create();
    }


    @Override
    public void copyTemplate(TemplateConfig source) {
        // source must be a VideoProjectProfile or the cast throws ClassCastException. Sub-config
        // contents are copied into this profile's existing objects through copyFrom rather than by
        // replacing the references.
        super.copyTemplate(source);

        VideoProjectProfile sourceProfile = (VideoProjectProfile) source;
        resourceSize = sourceProfile.resourceSize;
        mediaClipConfig.copyFrom(sourceProfile.mediaClipConfig);
        audioClipConfig.copyFrom(sourceProfile.audioClipConfig);
        effectClipConfig.copyFrom(sourceProfile.effectClipConfig);
        pipClipConfig.copyFrom(sourceProfile.pipClipConfig);
        transitionId = sourceProfile.transitionId;
        frameId = sourceProfile.frameId;
        frameOpacity = sourceProfile.frameOpacity;
    }


    /**
     * Always returns true. The media clip JSON is written only for a non-empty clip list, and the
     * other lists are written when non-null. The label and updateTime are set only while empty or
     * 0, while resourceSize, cover and isPlaceholder are recomputed on every call.
     */
    @Override
    public boolean applyProjectData(Context context, Project project) {
        super.applyProjectData(context, project);

        List<VideoClip> videoClipList = project.videoClips;
        if (videoClipList != null && videoClipList.size() > 0) {
            mediaClipConfig.offsetX = project.volume;
            mediaClipConfig.offsetY = project.speed;
            mediaClipConfig.timeStamp = project.durationUs;
            mediaClipConfig.configJson = gson.toJson(project.videoClips);
        }

        List<String> audioClipList = project.audioPaths;
        if (audioClipList != null) {
            coverConfig.configJson = gson.toJson(audioClipList);
        }

        List<EffectClip> pipClipList = project.effects;
        if (pipClipList != null) {
            // removeUnusedClips edits the Project's own effects list, so null and empty-text
            // effects are dropped from the Project as well as from the saved JSON.
            removeUnusedClips(pipClipList);
            effectClipConfig.configJson = gson.toJson(project.effects);
        }

        List<VideoClip> imageClipList = project.audioClips;
        if (imageClipList != null) {
            audioClipConfig.configJson = gson.toJson(imageClipList);
        }

        List<PipItem> effectList = project.pipClips;
        if (effectList != null) {
            pipClipConfig.configJson = gson.toJson(effectList);
        }

        transitionId = project.width;
        frameId = project.height;
        frameOpacity = project.aspectRatio;

        if (TextUtils.isEmpty(label)) {
            String name = project.projectName;
            if (TextUtils.isEmpty(name)) {
                // The fallback name is "Draft_" followed by day, month, year, an underscore, then
                // hour and minute.
                name = "Draft_" + AppUtils.formatDate(
                        "ddMMyyyy_HHmm", System.currentTimeMillis());
            }

            label = name;
        }

        if (updateTime == 0) {
            updateTime = System.currentTimeMillis();
        }

        resourceSize = WorkspaceHelper.getDraftFilesSize(project);
        cover = WorkspaceHelper.getDraftThumbnail(context, project);
        isPlaceholder = WorkspaceHelper.hasFirstVideoFlag(project);
        return true;
    }

    /**
     * Iterator.remove deletes entries during the loop without causing a
     * ConcurrentModificationException.
     */
    private void removeUnusedClips(List<EffectClip> pipClipList)
    {
        Iterator<EffectClip> iterator = pipClipList.iterator();
        while (iterator.hasNext()) {
            EffectClip clip = iterator.next();
            if (clip == null || clip.isTextEmpty()) {
                iterator.remove();
            }
        }
    }

    @Override
    public void upgradeConfigs(TemplateConfig profile, int oldVersion, int currentVersion) {
        // updateTime is reset to the current time on every upgrade. The outer profile is passed
        // down so sub-configs can test its type, as the pip and text configs do with instanceof.
        super.upgradeConfigs(profile, oldVersion, currentVersion);
        updateTime = System.currentTimeMillis();

        if (mediaClipConfig != null) {
            mediaClipConfig.upgradeVersion(profile, oldVersion, currentVersion);
        }

        if (audioClipConfig != null) {
            audioClipConfig.upgradeFrom(profile, oldVersion, currentVersion);
        }

        if (effectClipConfig != null) {
            effectClipConfig.upgradeVersion(profile, oldVersion, currentVersion);
        }

        if (pipClipConfig != null) {
            pipClipConfig.onUpgrade(profile, oldVersion, currentVersion);
        }

        // 清除老版nic文件
        if (oldVersion < 262) {
            // Files in the cache directory are matched through isNicFile.
            StorageUtils.deleteMatchingFiles(appContext, AppUtils.getCacheDir(appContext), VideoProjectProfile::isNicFile, false);
        }
    }

    /**
     * dir is ignored; matching is a case-sensitive check on the ".nic" suffix only.
     */
    private static boolean isNicFile(File dir, String name) {
        return name.endsWith(".nic");
    }

    /**
     * Returns false when parsing throws or yields null, for example for a null or empty string.
     * Parsing uses this instance's gson, so the nested configs get their Context-aware factories.
     */
    @Override
    public boolean checkResource(Context context, String jsonString) {
        VideoProjectProfile videoProjectProfile = null;
        try {
            videoProjectProfile = gson.fromJson(jsonString, VideoProjectProfile.class);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.errorWithThrowable("VideoProjectProfile", "Open image profile occur exception", throwable);
        }

        if (videoProjectProfile == null) {
            return false;
        }

        copyTemplate(videoProjectProfile);

        TransitionManager transitionManager = TransitionManager.getInstance(appContext);
        // The stored transitionId is passed to the manager as the transition index.
        transitionManager.setTransitionIndex(videoProjectProfile.transitionId);

        ImagerManager frameManager = ImagerManager.getInstance(appContext);
        // frameId is the index of the frame overlay's blend filter.
        frameManager.setFilter(videoProjectProfile.frameId);
        frameManager.setOpacity(videoProjectProfile.frameOpacity);
        return true;
    }

}
