/*
 * Contract for a frame-driven player: it is initialized with a config and render handler, then
 * waitForFrame and renderAt are called in turn, with position, readiness and seeking queried or
 * set between frames.
 */
package app.export;

import android.content.Context;
import android.os.Handler;

import app.render.ItemLayerRenderer;

import java.util.concurrent.TimeoutException;

interface VideoPlayer {

    /**
     * 初始化播放器
     */
    void initialize(Context context, PlaybackConfig config, Handler renderHandler);

    /**
     * 渲染当前帧
     */
    void renderAt(long renderTimeUs);

    void playAt(long positionUs);

    /**
     * 释放资源
     */
    void release();

    long toSourceTime(long originalTimeUs);


    /**
     * 跳转
     */
    void seekTo(long timeUs);


    void play();


    /**
     * 获取当前播放位置
     */
    long getCurrentPosition();

    boolean isReady();

    /**
     * 设置回调
     */
    void setCallback(ItemLayerRenderer callback);

    /**
     * 等待可用帧
     */
    void waitForFrame() throws InterruptedException, TimeoutException;


}
