/*
 * Encodes a bitmap resource to a file through the inherited encoder. A bitmap that reports no
 * config is first replaced by the result of ImageUtils.convertToArgb8888, wrapped as a resource
 * tied to the bitmap pool.
 */
package com.jalralin.instashot;

import android.graphics.Bitmap;

import app.util.ImageUtils;

import java.io.File;

import q2.v_2;

public class PooledBitmapEncoder
  extends x2.c_2
{
  /**
   * This pool backs the wrapper created for converted bitmaps.
   */
  private final r2.d_2 bitmapPool;
  
  public PooledBitmapEncoder(r2.d_2 pool, r2.b_2 arrayPool)
  {
    super(arrayPool);
    bitmapPool = pool;
  }
  
  @Override
  public boolean b(v_2<Bitmap> resource, File file, n2.i_2 options)
  {
    Bitmap bitmap = (Bitmap)resource.get();
    // A bitmap without a config is converted before it is encoded.
    if (bitmap.getConfig() == null) {
      resource = x2.e_2.f(ImageUtils.convertToArgb8888(bitmap), bitmapPool);
    }
    return super.b(resource, file, options);
  }
}
