/*
 * Abstract RecyclerView.ItemDecoration subclass that adds no members of its own.
 */
package app.track.view;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemDecorationBase extends RecyclerView.ItemDecoration {
}
