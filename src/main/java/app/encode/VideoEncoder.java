/*
 * Contract shared by the encoders: start with a config, call encodeFrame repeatedly with input and
 * output buffer info, then release; finish and attachEngine are extra hooks.
 */
package app.encode;

import app.gif.EncoderConfig;

import com.jalralin.instashot.util.VEBufferInfo;
import com.jalralin.instashot.videoengine.VideoEngine;

public interface VideoEncoder {

    public boolean start(EncoderConfig config);
    public void finish();
    public int getState();
    public int encodeFrame(byte[] inputBuf, VEBufferInfo inputInfo, byte[] outputBuf, VEBufferInfo outputInfo);
    public void release();
    public void attachEngine(VideoEngine videoEngine);
}
