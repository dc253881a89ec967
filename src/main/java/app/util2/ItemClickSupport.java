/*
 * Adds item click handling to a RecyclerView. attachTo reuses a helper already stored in the
 * view's tag or creates one, which registers a child attach listener. Each child attached while a
 * listener is set receives a shared click handler. That handler looks up the child's ViewHolder
 * and reports its adapter position to the OnItemClickListener.
 */
package app.util2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.R;

public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private ItemClickSupport.OnItemClickListener listener;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is checked again at click time, so clearing it stops callbacks even for
            // children that already carry the handler.
            if (ItemClickSupport.this.listener != null) {
                RecyclerView.ViewHolder holder = ItemClickSupport.this.recyclerView.getChildViewHolder(view);
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an item is being
                // removed or a layout is pending, and it is passed on unchanged.
                ItemClickSupport.this.listener.onItemClick(ItemClickSupport.this.recyclerView, holder, holder.getAdapterPosition(), view);
            }
        }
    };

    // Long clicks are not handled
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Only children attached after a listener is set get the handler. Rows already on
            // screen when setOnItemClickListener is first called stay unclickable until they are
            // attached again.
            if (ItemClickSupport.this.listener != null) {
                view.setOnClickListener(ItemClickSupport.this.clickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Tagging the RecyclerView with this instance lets attachTo return it instead of
        // registering a second attach listener.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(this.attachListener);
    }

    public static ItemClickSupport attachTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport)view.getTag(R.id.item_click_support);
        return support == null ? new ItemClickSupport(view) : support;
    }

    public ItemClickSupport setOnItemClickListener(ItemClickSupport.OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ClickHandle {
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder holder, int position, View view);
    }
}
