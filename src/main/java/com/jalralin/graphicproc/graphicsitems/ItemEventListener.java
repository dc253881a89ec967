/*
 * Callback contract through which an implementer hears about gestures and edits on graphic items:
 * canvas clicks, focus, selection, taps, presses, drags, rotation, scaling, flipping, copy, delete
 * and edit requests. Most callbacks pass the View where the event arose and the affected item. The
 * moved, swapped, changed and replaced callbacks pass the previous and the new item.
 * onItemPositionChanged also carries a point, and onCanvasClicked carries nothing.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;
import android.view.View;

public abstract interface ItemEventListener
{
  public abstract void onCanvasClicked();
  
  public abstract void onItemCleared(GraphicItem item);
  
  public abstract void onItemCopied(View view, GraphicItem item);
  
  public abstract void onItemDeleted(View view, GraphicItem item);
  
  public abstract void onItemDoubleTapped(View view, GraphicItem item);
  
  public abstract void onItemDragged(View view, GraphicItem item);
  
  public abstract void onItemEditClick(View view, GraphicItem item);
  
  public abstract void onItemFlipped(View view, GraphicItem item);
  
  public abstract void onItemFocused(View view, GraphicItem item);
  
  public abstract void onItemLongPressed(View view, GraphicItem item);
  
  public abstract void onItemMoved(View view, GraphicItem oldItem, GraphicItem newItem);
  
  public abstract void onItemPositionChanged(View view, GraphicItem item, PointF point);
  
  public abstract void onItemPressed(View view, GraphicItem item);
  
  public abstract void onItemRotated(View view, GraphicItem item);
  
  public abstract void onItemScaled(View view, GraphicItem item);
  
  public abstract void onItemSelected(View view, GraphicItem item);
  
  public abstract void onItemSwapped(View view, GraphicItem oldItem, GraphicItem newItem);
  
  public abstract void onItemTapped(View view, GraphicItem item);
  
  public abstract void onItemChanged(GraphicItem oldItem, GraphicItem newItem);
  
  public abstract void onItemReplaced(View view, GraphicItem oldItem, GraphicItem newItem);
}
