/*
 * Abstract scroll listener with no members of its own; subclasses override the RecyclerView scroll
 * callbacks.
 */
package app.timeline;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemViewHolder extends RecyclerView.OnScrollListener {
}
