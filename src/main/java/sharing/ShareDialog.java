/*
 * Lays the targets out in a four-column RecyclerView grid filled by ShareTargetAdapter. Each pick
 * is forwarded to the activity with the isTab flag and the target's more flag. updateTargets swaps
 * the list in place without rebuilding the dialog.
 */
package sharing;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torsavia.slideshow.utils.share.SceneShareActivity;

import java.util.List;

import share.ShareTargetAdapter;
import sharemodel.ShareTarget;

/**
 * Bottom sheet with the share targets of {@link SceneShareActivity}; a pick goes back to the
 * activity by its index, and cancelling closes the activity.
 */
public class ShareDialog extends BottomSheetDialog {
    private final RecyclerView recyclerView;
    private final ShareTargetAdapter adapter;

    public ShareDialog(SceneShareActivity activity, List<ShareTarget> targets, boolean isTab) {
        super(activity);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        adapter = new ShareTargetAdapter(activity, targets,
                (position, target) -> activity.onShareItemClick(position, isTab, target.isMore()));
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        // Runs on a back press or a touch outside, not on a plain dismiss().
        setOnCancelListener(dialog -> activity.cancelShare());
    }

    public void updateTargets(List<ShareTarget> targets) {
        adapter.setTargets(targets);
    }

    public int getContentHeight() {
        int width = recyclerView.getResources().getDisplayMetrics().widthPixels;
        // Measuring at the exact screen width with an unspecified height gives the height the
        // grid's content asks for, not one capped by the screen.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so only a fixed positive height in the
        // layout params overrides the measured one.
        return lp != null && lp.height > 0 ? lp.height : recyclerView.getMeasuredHeight();
    }
}
