/*
 * Encodes frames with an Android MediaCodec encoder fed through an input surface. start validates
 * the config, builds a video or audio MediaFormat, configures the codec, creates the input surface
 * and starts the codec. Each encodeFrame call first drains at most one output buffer into the
 * caller's array and then submits the next frame by swapping the surface, so output trails input.
 * queueInput and drainOutput share counters and timestamps that detect end of stream and a stalled
 * codec. release stops and frees the codec and the surface.
 */
package app.encode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.util.VEBufferInfo;
import com.jalralin.instashot.videoengine.VideoEngine;

import strings.StringDecoder;
import app.gif.CodecUtils;
import app.gif.EncoderConfig;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MediaCodecEncoder implements VideoEncoder {

    private String tag = StringDecoder.decode("",
            "");
    private MediaCodec codec = null;
    private ByteBuffer[] outputBuffers = null;
    /**
     * Set once, when a frame with flags -1 arrives; after that no frames are submitted and the
     * end-of-stream checks in drainOutput apply.
     */
    private boolean inputEnded = false;
    /**
     * lastInputPts holds the pts scaled by 1000 as given to the surface, and lastOutputPts holds
     * the codec's microsecond timestamp. lastOutputTime starts at 0, so once input ends with no
     * output at all, the 5-second timeout holds at once.
     */
    private long lastInputPts = -1;
    private long lastOutputPts = -1;
    private long lastOutputTime = 0;
    private int inputCount = 0;
    private int outputCount = 0;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private InputSurface inputSurface;
    private Bundle params;
    private int syncFrameInterval;


    private void queueInput(VEBufferInfo inputInfo) {

        if (inputInfo.flags == -1 && !inputEnded) {
            codec.signalEndOfInputStream();
            inputEnded = true;
        }

        // Every syncFrameInterval submitted frames, a parameter bundle is sent to the codec before
        // the frame. With an interval of 30 this happens before frames 0, 30 and 60; an interval
        // of 0 or less disables it.
        if (!inputEnded && syncFrameInterval > 0 && (inputCount%syncFrameInterval) == 0) {
            Bundle keyframeParams = new Bundle();
            keyframeParams.putInt(StringDecoder.decode("", ""),
                    0);
            codec.setParameters(keyframeParams);
        }

        if (!inputEnded) {
            // The pts is multiplied by 1000 before it goes to the surface, and swapBuffers submits
            // the frame, so inputCount counts only frames actually submitted.
            inputSurface.setPresentationTime(inputInfo.pts * 1000);
            lastInputPts = inputInfo.pts * 1000;
            inputSurface.swapBuffers();
            inputCount++;
        }
    }

    private void copyOutput(int oIndex, byte[] outputBuf, VEBufferInfo outputInfo) {
        ByteBuffer buffer = outputBuffers[oIndex];
        // Position and limit restrict reads to the valid bytes the codec reported; outputBuf must
        // hold at least bufferInfo.size bytes or the copy throws.
        buffer.position(bufferInfo.offset);
        buffer.limit(bufferInfo.offset + bufferInfo.size);
        outputInfo.offset = 0;
        outputInfo.size = bufferInfo.size;
        outputInfo.pts = bufferInfo.presentationTimeUs;
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // Codec flags are translated to the engine's values: 2 for codec config data, -1 for
            // end of stream (no bytes copied), 1 for a sync frame and 0 otherwise.
            outputInfo.flags = 2;
            byte[] buf = new byte[bufferInfo.size];            
            buffer.get(buf);
            System.arraycopy(buf, 0, outputBuf, 0, outputInfo.size);
        } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            outputInfo.flags = -1;
            Log.d(tag, StringDecoder.decode("", ""));
        } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0) {
            outputInfo.flags = 1;
            buffer.get(outputBuf, 0, bufferInfo.size);
        } else {
            outputInfo.flags = 0;
            buffer.get(outputBuf, 0, bufferInfo.size);
        }
        // In every branch, end of stream included, the buffer goes back to the codec after the
        // copy without being rendered.
        codec.releaseOutputBuffer(oIndex, false);
    }

    /**
     * 从编码器取数据
     */
    private void drainOutput(byte[] outputBuf, VEBufferInfo outputInfo) {
        // Waits at most 1000 microseconds for an output buffer. A dequeue failure becomes error
        // 5393 if nothing has been output yet and 5394 otherwise.
        outputInfo.reset();
        int result = MediaCodec.INFO_TRY_AGAIN_LATER;
        try {
            result = codec.dequeueOutputBuffer(bufferInfo, 1000);
        } catch (Exception e) {
            if (outputCount == 0) {
                throw new ErrorCodeException(5393);
            }
            else {
                throw new ErrorCodeException(5394);
            }
        }
        if (result == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // 对于视频编码，如果编码结束超过5秒没有输出则强行停止
            if (inputEnded && (lastOutputPts == lastInputPts || (System.currentTimeMillis() - lastOutputTime) > 5000)) {
                // OR-ing -1 sets every bit, so flags become -1. This also happens when the last
                // output timestamp equals the last input timestamp.
                outputInfo.flags |= -1;
            } else if (isStalled()) {
                Log.e(tag, StringDecoder.decode("", "") + inputEnded + StringDecoder.decode("", "") + inputCount + StringDecoder.decode("", "") + outputCount);
                throw new ErrorCodeException(5394);
            }
        } else if (result == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // The array is refreshed because indices returned later refer to the new buffer set.
            outputBuffers = codec.getOutputBuffers();
            Log.d(tag, StringDecoder.decode("", ""));
        } else if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFormat = codec.getOutputFormat();
            Log.d(tag, StringDecoder.decode("", "") + newFormat);
        } else if (result < 0){
            Log.d(tag, StringDecoder.decode("", "") + result);
        } else {
            copyOutput(result, outputBuf, outputInfo);

            lastOutputPts = outputInfo.pts;
            lastOutputTime = System.currentTimeMillis();
            // BUFFER_FLAG_CODEC_CONFIG is 2, matching the flag copyOutput sets, so config data is
            // not counted; empty buffers are not counted either.
            if (outputInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG && outputInfo.size > 0) {
                outputCount++;
            }
        }
    }

    /**
     * These checks also apply to audio configs, so those too need a positive width, height and
     * frame rate. A null config fails without logging.
     */
    private boolean validateConfig(EncoderConfig config) {
        if (config == null) {
            return false;
        }

        if (config.mimeType == null) {
            CodecUtils.logError(tag, StringDecoder.decode("",
                    ""));
            return false;
        }

        if (config.width <= 0 || config.height <= 0) {
            CodecUtils.logError(tag, StringDecoder.decode("",
                    ""));
            return false;
        }

        if (config.frameRate <= 0) {
            CodecUtils.logError(tag, StringDecoder.decode("",
                    ""));
            return false;
        }

        if (config.bitRate <= 0) {
            CodecUtils.logError(tag, StringDecoder.decode("",
                    ""));
            return false;
        }

        return true;
    }

    public static final String FORMAT_KEY = StringDecoder.decode("",
            "");

    @Override
    public boolean start(EncoderConfig config) {
        if (!validateConfig(config)) {
            return false;
        }
        try {
            codec = MediaCodec.createEncoderByType(config.mimeType);
            
            // A bitrate mode of -1 asks CodecUtils for one this codec supports, and the chosen
            // mode is written back into the caller's config.
            if (config.bitrateMode == -1) {
                config.bitrateMode = CodecUtils.getBitrateModeSupport(codec.getCodecInfo(), config.mimeType);
            }
            MediaFormat format = null;
            if (config.mimeType.startsWith(StringDecoder.decode("",
                    ""))) {
                format = MediaFormat.createVideoFormat(config.mimeType, config.width, config.height);
                format.setInteger(StringDecoder.decode("", ""), config.bitRate);
                format.setInteger(StringDecoder.decode("", ""), config.frameRate);
                // The surface color format matches feeding frames through the input surface
                // created below.
                format.setInteger(StringDecoder.decode("", ""), MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                // Optional keys whose config value is -1 are left out of the format.
                if (config.bitrateMode != -1) {
                    format.setInteger(FORMAT_KEY, config.bitrateMode);
                }
                
                format.setInteger(StringDecoder.decode("", ""), 1);
                if (config.maxBitrate != -1) {
                    format.setInteger(StringDecoder.decode("", ""), config.maxBitrate);
                }
                if (config.maxInputSize != -1) {
                    format.setInteger(StringDecoder.decode("", ""), config.maxInputSize);
                }                
                
                CodecUtils.logDebug(tag, StringDecoder.decode("", "") + config.width + StringDecoder.decode("", "") + config.height + StringDecoder.decode("",
                        "") + config.bitRate + StringDecoder.decode("", "") + config.frameRate);
            } 
            else {
                format = MediaFormat.createAudioFormat(config.mimeType, config.channelCount, config.sampleRate);
                format.setInteger(StringDecoder.decode("", ""), MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(StringDecoder.decode("", ""), config.bitRate);
                CodecUtils.logDebug(tag, StringDecoder.decode("", "") + config.channelCount + StringDecoder.decode("", "") + config.sampleRate);
            }

            // MediaCodec requires this order: configure, then createInputSurface, then start. The
            // output buffer array is fetched only after start.
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            try {
                inputSurface = new InputSurface(codec.createInputSurface());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            codec.start();
            
            outputBuffers = codec.getOutputBuffers();
            syncFrameInterval = config.syncFrameInterval;
            this.params = new Bundle();
            this.params.putInt(StringDecoder.decode("", ""), 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public int encodeFrame(byte[] inputBuf, VEBufferInfo inputInfo, byte[] outputBuf, VEBufferInfo outputInfo) {
        // Because draining comes before queueing, each call returns output from earlier frames. A
        // null inputInfo only drains, which lets a caller flush the remaining output after end of
        // input.
        drainOutput(outputBuf, outputInfo);
        if (inputInfo != null) {
            queueInput(inputInfo);
        }
        return 0;
    }

    @Override
    public void release() {
        try {
            // The codec is stopped before it is released. Any Throwable is caught, so release
            // never throws, and the nulled fields make repeated calls harmless.
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private boolean isStalled () {
        // A backlog of more than 50 frames counts as stalled, e.g. 61 submitted against 10 output;
        // so does ended input idle for over 5000 ms.
        return inputCount > (outputCount + 50)
                || (inputEnded && ((System.currentTimeMillis() - lastOutputTime) > 5000));
    }

    @Override
    public void attachEngine(VideoEngine videoEngine) {
        // Do nothing
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public void finish() {
        // Does nothing until start has created the surface.
        if (inputSurface != null) {
            inputSurface.makeCurrent();
        }
    }
}
