/*
 * Builds each grid cell in code, binds a ShareTarget's icon and label to it, and reports clicks
 * through OnTargetClickListener. The list passed in, or set later, is used as is, so the adapter
 * shows whatever that list holds when it binds. The fragment constructor wraps
 * ShareBottomSheetFragment.shareToTarget as the listener and drops the position.
 */
package share;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.slideshow.utils.share.ShareBottomSheetFragment;

import java.util.List;

import sharemodel.ShareTarget;

/**
 * Grid of share targets: icon over label; a click hands the target to the listener.
 */
public class ShareTargetAdapter extends RecyclerView.Adapter<ShareTargetAdapter.Holder> {

    public interface OnTargetClickListener {
        void onTargetClick(int position, ShareTarget target);
    }

    private final Context context;
    /**
     * May be null; getItemCount then reports zero, so no bind reads it.
     */
    private List<ShareTarget> targets;
    private final OnTargetClickListener listener;

    public ShareTargetAdapter(ShareBottomSheetFragment fragment, Context context, List<ShareTarget> targets) {
        this(context, targets, (position, target) -> fragment.shareToTarget(target));
    }

    public ShareTargetAdapter(Context context, List<ShareTarget> targets, OnTargetClickListener listener) {
        this.context = context;
        this.targets = targets;
        this.listener = listener;
    }

    public void setTargets(List<ShareTarget> targets) {
        this.targets = targets;
        // Redraws every cell, since the old and new lists are not compared.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sizes are converted from dp on each call, so the cells follow the current display
        // density.
        int pad = dp(8);
        int iconSize = dp(44);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(pad, pad, pad, pad);
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = new ImageView(context);
        item.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        // Long labels wrap to two lines at most, then end with an ellipsis.
        label.setMaxLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        item.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(item, icon, label);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ShareTarget target = targets.get(position);
        holder.icon.setImageDrawable(target.getIcon());
        holder.label.setText(target.getLabel());
        // The position is read again at click time rather than captured at bind time, so a list
        // change after binding still hands over the item now shown. NO_POSITION, which a cell
        // being removed reports, makes the click do nothing.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) {
                listener.onTargetClick(pos, targets.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return targets == null ? 0 : targets.size();
    }

    /**
     * applyDimension returns a float and the cast drops the fraction, so 44 dp at a 1.33 scale
     * gives 58 px, not 58.52.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Keeps the icon and label views made in onCreateViewHolder, so binding need not look them up.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        Holder(View itemView, ImageView icon, TextView label) {
            super(itemView);
            this.icon = icon;
            this.label = label;
        }
    }
}
