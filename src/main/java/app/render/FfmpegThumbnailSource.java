/*
 * Adapts a shared FfmpegThumbnailUtil to the FrameSource interface. open does no work and always
 * reports success, and frames come from whatever util was injected through setThumbnailUtil.
 * release only drops the reference and leaves the util itself for its owner to release.
 */
package app.render;

import android.graphics.Bitmap;

import com.jalralin.instashot.videoengine.FfmpegThumbnailInfo;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;

import app.imageloader2.ImageRequest;

import strings.StringDecoder;

public class FfmpegThumbnailSource implements FrameSource {
  private static final String TAG = StringDecoder.decode("", "");
  
  private FfmpegThumbnailUtil thumbnailUtil;
  
  @Override
  public Bitmap frameAt(long timestamp, boolean display) {
    if (thumbnailUtil == null)
      return null; 
    FfmpegThumbnailInfo ffmpegThumbnailInfo = thumbnailUtil.frameAt(timestamp, display);
    // A missing info from the util becomes a null bitmap rather than an exception.
    return ffmpegThumbnailInfo != null ? ffmpegThumbnailInfo.bitmap : null;
  }
  
  @Override
  public Bitmap frameFor(ImageRequest request) {
    return frameAt(request.getTimestamp(), request.isDisplay());
  }
  
  @Override
  public void release() {
    this.thumbnailUtil = null;
  }
  
  public void setThumbnailUtil(FfmpegThumbnailUtil thumbnailUtil) {
    this.thumbnailUtil = thumbnailUtil;
  }
  
  @Override
  public boolean open(String path, int width, int height) {
    return true;
  }
}
