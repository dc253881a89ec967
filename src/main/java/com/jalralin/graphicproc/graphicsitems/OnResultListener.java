/*
 * Single callback that delivers an ItemFlags value with a boolean state.
 */
package com.jalralin.graphicproc.graphicsitems;

import alrevia.ItemFlags;

public abstract interface OnResultListener
{
  public abstract void onResult(ItemFlags flags, boolean state);
}
