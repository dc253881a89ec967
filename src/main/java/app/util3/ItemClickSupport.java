/*
 * Routes clicks and long clicks on a RecyclerView's children to item callbacks. One instance is
 * stored in the RecyclerView's tag, so of() returns the same object for the same view. When a
 * child attaches, the shared click and long-click listeners are set on it if the matching callback
 * exists. On a click they look up the child's ViewHolder and pass its adapter position to the
 * callback.
 */
package app.util3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.R;

public class ItemClickSupport {
    private final RecyclerView mRecyclerView;
    private ItemClickListener mItemClickListener;
    private ItemLongClickListener mItemLongClickListener;


    /**
     * The constructor is private, so instances come only from of(). mAttachListener is already
     * non-null here, because field initializers run before the constructor body.
     */
    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    public static ItemClickSupport of(RecyclerView recyclerView) {
        // A missing tag means first use, and the constructor stores the new instance under that
        // tag.
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(recyclerView);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(ItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
        return this;
    }

    public interface ItemClickListener {
        void onItemClick(RecyclerView parent, RecyclerView.ViewHolder v, int position, View view);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, RecyclerView.ViewHolder v, int position, View view);
    }

    private RecyclerView.OnChildAttachStateChangeListener mAttachListener
            = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Listeners are set only at attach time. A callback registered while children are
            // already attached reaches those views only after they detach and attach again, for
            // example through scrolling or recycling.
            if (mItemClickListener != null) {
                view.setOnClickListener(mClickListener);
            }
            if (mItemLongClickListener != null) {
                view.setOnLongClickListener(mLongClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an item is being
                // removed or layout is pending, and the callback receives that value unchanged.
                mItemClickListener.onItemClick(mRecyclerView, holder, holder.getAdapterPosition(), v);
            }
        }
    };
    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mItemLongClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                return mItemLongClickListener.onItemLongClick(mRecyclerView, holder, holder.getAdapterPosition(), v);
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };
}
