package app.badge;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Class to help with the logic required for showing and hiding {@link BadgeDrawable}s. */
public class BadgeUtils {
  public static final boolean DEBUG = false;

  /**
   * Attaches the {@link BadgeDrawable} to its anchor {@link View}.
   *
   * <p>The badge is set as the foreground of its custom badge parent when it has one; otherwise it
   * is added to the overlay of the anchor view.
   */
  public static void attachBadgeDrawable(
      @NonNull BadgeDrawable badgeDrawable, @NonNull View anchor, @NonNull FrameLayout customBadgeParent) {
    setBadgeBounds(badgeDrawable, anchor, customBadgeParent);
    if (badgeDrawable.getCustomBadgeParent() != null) {
      badgeDrawable.getCustomBadgeParent().setForeground(badgeDrawable);
    } else if (DEBUG) {
      throw new IllegalArgumentException("Trying to reference null customBadgeParent");
    } else {
      anchor.getOverlay().add(badgeDrawable);
    }
  }

  /**
   * Clears the badge from the foreground of its custom badge parent, or removes it from the
   * anchor's overlay when it has none.
   */
  public static void detachBadgeDrawable(
      @Nullable BadgeDrawable badgeDrawable, @NonNull View anchor) {
    if (badgeDrawable == null) {
      return;
    }

    if (DEBUG || badgeDrawable.getCustomBadgeParent() != null) {
      badgeDrawable.getCustomBadgeParent().setForeground(null);
    } else {
      anchor.getOverlay().remove(badgeDrawable);
    }
  }

  /** Sets delegate drawable's bounds and calculates badge's position with {@code customBadgeParent}. */
  public static void setBadgeBounds(
      @NonNull BadgeDrawable badgeDrawable, @NonNull View anchor, @NonNull FrameLayout customBadgeParent) {
    Rect anchorRect = new Rect();
    anchor.getDrawingRect(anchorRect);
    badgeDrawable.setBounds(anchorRect);
    badgeDrawable.updateBadgeCoordinates(anchor, customBadgeParent);
  }

  /** Sets a bounding rect based on an x, y center coordinate, and horizontal and vertical radii. */
  public static void setRectFromCenter(
      @NonNull Rect rect, float x, float y, float halfWidth, float halfHeight) {
    rect.set((int) (x - halfWidth), (int) (y - halfHeight), (int) (x + halfWidth), (int) (y + halfHeight));
  }
}
