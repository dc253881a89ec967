package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;
import android.view.View;

/**
 * Callbacks for canvas taps and for gestures and edits on graphic items. Methods with two items
 * receive the old and the new item.
 */
public abstract interface ItemEventListener
{
  public abstract void onCanvasClicked();
  
  public abstract void onItemCleared(GalreRa item);
  
  public abstract void onItemCopied(View view, GalreRa item);
  
  public abstract void onItemDeleted(View view, GalreRa item);
  
  public abstract void onItemDoubleTapped(View view, GalreRa item);
  
  public abstract void onItemDragged(View view, GalreRa item);
  
  public abstract void onItemEditClick(View view, GalreRa item);
  
  public abstract void onItemFlipped(View view, GalreRa item);
  
  public abstract void onItemFocused(View view, GalreRa item);
  
  public abstract void onItemLongPressed(View view, GalreRa item);
  
  public abstract void onItemMoved(View view, GalreRa oldItem, GalreRa newItem);
  
  public abstract void onItemPositionChanged(View view, GalreRa item, PointF point);
  
  public abstract void onItemPressed(View view, GalreRa item);
  
  public abstract void onItemRotated(View view, GalreRa item);
  
  public abstract void onItemScaled(View view, GalreRa item);
  
  public abstract void onItemSelected(View view, GalreRa item);
  
  public abstract void onItemSwapped(View view, GalreRa oldItem, GalreRa newItem);
  
  public abstract void onItemTapped(View view, GalreRa item);
  
  public abstract void onItemChanged(GalreRa oldItem, GalreRa newItem);
  
  public abstract void onItemReplaced(View view, GalreRa oldItem, GalreRa newItem);
}
