/*
 * RecyclerView decoration that spreads a 3 dp gap over spanCount columns so every item gets the
 * same total horizontal inset, plus the full gap below it. For right-to-left layouts the left and
 * right insets swap sides.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

/**
 * 表格间隔
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

  private int spanCount;
  private final int spacing;
  private final int edgeSpacing;

  public GridSpacingDecoration(Context context, int spanCount) {
    this.spanCount = spanCount;
    this.spacing = DensityUtils.dpToPx(context, 3.0F);
    // edgeSpacing is each item's combined left and right inset, spacing*(n-1)/n, so a row of n
    // items uses up n-1 full gaps; for example, 9 px with 3 columns gives 6.
    this.edgeSpacing = spacing * (this.spanCount - 1) / this.spanCount;
  }

  public boolean isLeftToRight(View itemView) {
    return itemView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
  }

  @Override
  public void getItemOffsets(
      Rect outRect,
      View view,
      RecyclerView parent,
      RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    int position = parent.getChildAdapterPosition(view);
    int left, right;
    // The direction is read from the RecyclerView itself, not from the item view.
    if (isLeftToRight(parent)) {
      // Left inset grows by spacing-edgeSpacing per column. With 9 px and 3 columns, the lefts are
      // 0, 3, 6 and the rights are 6, 3, 0, so each adjacent pair sums to 6+3 = 9 px.
      left = position % spanCount * (spacing - edgeSpacing);
      right = edgeSpacing - left;
    } else {
      right = position % spanCount * (spacing - edgeSpacing);
      left = edgeSpacing - right;
    }
    outRect.set(left, 0, right, spacing);
  }
}
