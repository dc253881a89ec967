/*
 * Plain record of one music track, extending BaseData, with its display details, recommendation
 * flag and rank, server data, preview and link addresses, a local path, an attached
 * ExtralAudioEvent and a pro flag.
 */
package com.torsavia.slideshow.edit.loaddata.data;

import androidx.annotation.Keep;

import com.torsavia.slideshow.edit.event.ExtralAudioEvent;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;
import jp.co.cyberagent.android.gpuimage.entity.ServerData;

@Keep
public class MusicData extends BaseData {
    public String musicName;
    public String duration;
    public String classify;
    public String musician;
    public boolean isRecommend;
    public int recommendIndex;
    public ServerData serverData;
    public String previewUrl;
    public String localPath;
    public String link;
    public ExtralAudioEvent extralAudioEvent;
    public boolean isPro;
}
