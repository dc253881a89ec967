/*
 * Lists the app's languages ordered by closeness to the saved one, and previews a tapped choice by
 * switching the resource locale and reloading the title. Confirming saves the chosen language
 * index, optionally posts a change event, starts the guide screen and finishes the activity. A
 * boolean launch flag from the arguments shows the close button and enables the event. Without
 * that flag, the fragment either registers itself as an ad listener or, when premium is
 * unavailable and ads are disabled, sets ignoreBack so the banner is not skipped. Ad views
 * arriving through onSecondary go into a container that onPrimary and onDestroyView empty.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdItem;
import app.ads.AdManager;
import app.bridge.Listener;
import org.greenrobot.eventbus.EventBus;
import adconfig.AdConfig;
import adunits.AdUnits;
import events.LanguageChangeEvent;
import app.export.AppPrefs;
import app.settings.AppConfig;
import bannerads.BannerUnit;
import app.premium.PremiumGate;
import app.util2.AppUtils;
import strings.StringDecoder;

import com.jalralin.instashot.BannerFragment;
import com.torsavia.slideshow.GuideActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import slideshow.videomaker.music.photoslideshow.R;

public class LanguageFragment extends BannerFragment implements Listener {

    private TextView titleView;
    private LanguageAdapter adapter;
    private ViewGroup adContainer;
    /**
     * Set only in onCreateView, and shouldSkipBanner returns its negation.
     */
    private boolean ignoreBack;

    @SuppressLint("SimpleDateFormat")
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> implements View.OnClickListener {
        private final Typeface regularTypeface;
        private final Typeface selectedTypeface;
        private final List<LanguageItem> items;
        /**
         * This is a list position, not a language index. Position 0 is the first entry, which
         * buildLanguageList fills with the closest match to the saved language.
         */
        private int selectedIndex;

        LanguageAdapter() {
            regularTypeface = ResourcesCompat.getFont(AdConfig.getContext(), R.font.b);
            selectedTypeface = ResourcesCompat.getFont(AdConfig.getContext(), R.font.a);
            selectedIndex = 0;
            // Built once per adapter, and a new adapter is made each time the view is created.
            items = buildLanguageList();
        }

        /**
         * Requires a non-empty list, since get throws on an out-of-range position.
         */
        private LanguageItem selectedItem() {
            return items.get(selectedIndex);
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gv, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
            LanguageItem item = items.get(position);
            holder.checkedView.setText(item.name);
            holder.checkedView.setChecked(position == selectedIndex);
            holder.checkedView.setTypeface(position == selectedIndex ? selectedTypeface : regularTypeface);

            // The position stored here is read back by onClick to find the tapped row.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View v) {
            if (!isActivityAlive()) {
                return;
            }

            // If the tapped row is already selected, nothing is redrawn or reapplied.
            int position = (int) v.getTag();
            if (position == selectedIndex) {
                return;
            }

            // Both rebinds run later during layout, when selectedIndex already holds the new
            // value, so the old row redraws unchecked and the new one checked.
            notifyItemChanged(selectedIndex);
            selectedIndex = position;
            notifyItemChanged(selectedIndex);

            // Passes the item's language index, because list positions differ from LANGUAGE_NAMES
            // order.
            applyLocale(selectedItem().index);
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d5, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.a60);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity().getApplicationContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new LanguageAdapter());

        titleView = view.findViewById(R.id.title);
        // titleView must be assigned first, because applyLocale returns early while it is null.
        applyLocale(adapter.selectedItem().index);

        View img = view.findViewById(R.id.a20);
        img.clearAnimation();
        img.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.al));

        view.findViewById(R.id.a1z).setOnClickListener(this::onConfirmClick);
        view.findViewById(R.id.dj).setOnClickListener(this::onCloseClick);

        adContainer = view.findViewById(R.id.bg);
        // The premium check takes priority, so ignoreBack is set only when premium is unavailable
        // and ads are disabled.
        if (!hasLaunchFlag()) {
            if (PremiumGate.INSTANCE.isAvailable()) {
                Listener.Companion.set(this);
            } else if (!AdConfig.isEnabled()) {
                ignoreBack = true;
            }
        } else {
            // The close button is shown only when the launch flag is set.
            view.findViewById(R.id.dj).setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void onConfirmClick(View v) {
        confirmSelection();
    }

    private void onCloseClick(View v) {
        if (isActivityAlive()) {
            requireActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AdManager.getInstance().release();
    }

    /**
     * The event is posted only with the launch flag. The index is stored before the guide starts,
     * and the activity is finished so this screen leaves the back stack.
     */
    private void saveLanguageAndStart(int languageIndex) {
        if (hasLaunchFlag()) {
            EventBus.getDefault().post(new LanguageChangeEvent());
        }
        /* Save language index. */
        AppPrefs.setSelectedIndex(requireContext(), languageIndex);
        /* Start Guide. */
        startActivity(new Intent(getActivity(), GuideActivity.class));
        requireActivity().finish();
    }

    private void confirmSelection() {
        // adapter is null after onDestroyView, so a late confirm does nothing.
        if (adapter == null) {
            return;
        }
        saveLanguageAndStart(adapter.selectedItem().index);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter makes confirmSelection a no-op until the view is recreated.
        adapter = null;

        Listener.Companion.clear();
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isActivityAlive()) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            requireActivity().onBackPressed();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the ads early when the activity is finishing, and onDestroy releases them
        // again.
        if (getActivity() != null && getActivity().isFinishing()) {
            AdManager.getInstance().release();
        }
    }

    public boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    public static LanguageFragment newInstance(boolean launchFlag) {
        Bundle args = new Bundle();
        // hasLaunchFlag reads the flag back with the same decode call as its key.
        args.putBoolean(StringDecoder.decode("", ""), launchFlag);
        LanguageFragment languageFragment = new LanguageFragment();
        languageFragment.setArguments(args);
        return languageFragment;
    }

    // Languages matching the current locale by country and language come first,
    // then those matching by one of them, then the rest.
    public static List<LanguageItem> buildLanguageList() {
        // If the saved index yields a null locale, every item falls into the last group in
        // LANGUAGE_NAMES order.
        int index = AppPrefs.getSelectedIndex(AdConfig.getContext());

        Locale llocal = AppUtils.getLocaleByIndex(AdConfig.getContext(), index);
        int count = AppConfig.LANGUAGE_NAMES.length;

        List<LanguageItem> lhashed = new ArrayList<>(count);
        List<LanguageItem> ltop = new ArrayList<>(count);
        List<LanguageItem> lsecond = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            LanguageItem item = new LanguageItem(i, AppConfig.LANGUAGE_NAMES[i]);
            Locale locale = AppUtils.getLocaleByIndex(AdConfig.getContext(), i);
            if (llocal != null) {
                // A country match needs a non-empty saved country. For example, a saved en versus
                // en-US is a language-only match and goes to the second group, and a saved en-US
                // versus es-US is a country-only match and also goes second.
                boolean n1 = !llocal.getCountry().isEmpty() && llocal.getCountry().equals(locale.getCountry());
                boolean n2 = llocal.getLanguage().equals(locale.getLanguage());

                if (n1 && n2) {
                    ltop.add(item);
                    continue;
                } else if (n1 || n2) {
                    lsecond.add(item);
                    continue;
                }
            }
            lhashed.add(item);
        }

        // Each group keeps LANGUAGE_NAMES order, so only the grouping reorders entries.
        ltop.addAll(lsecond);
        ltop.addAll(lhashed);

        return ltop;
    }

    /**
     * Updates the shared Resources configuration in place, so strings later loaded from these
     * Resources also use the chosen locale, not only the title.
     */
    private void applyLocale(int index) {
        if (titleView == null) {
            return;
        }
        Locale locale = AppUtils.getLocaleByIndex(requireContext(), index);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, null);
        titleView.setText(resources.getString(R.string.j_));
    }

    /**
     * index is the position in LANGUAGE_NAMES and the key for locale lookup and saving, and name
     * is the displayed text.
     */
    public static class LanguageItem {
        public final int index;
        public final String name;

        private LanguageItem(int i, String name) {
            this.index = i;
            this.name = name;
        }
    }

    private static class LanguageViewHolder extends RecyclerView.ViewHolder {
        private final CheckedTextView checkedView;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            checkedView = itemView.findViewById(R.id.ag5);
        }
    }

    private boolean hasLaunchFlag() {
        // Returns false when there are no arguments or the key is absent.
        return getArguments() != null && getArguments().getBoolean(StringDecoder.decode("", ""), false);
    }

    @Override
    protected BannerUnit getAdPlacement() {
        return AdUnits.LANGUAGE;
    }

    @Override
    protected boolean shouldSkipBanner() {
        return !ignoreBack;
    }

    /**
     * Clearing the reference makes later attachAdView calls return early.
     */
    @Override
    public void onPrimary() {
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
    }

    @Override
    public void onSecondary() {
        // Only a ready ad is consumed and shown. A missing or unready ad is left with the manager.
        AdItem pending = AdManager.getInstance().peekAd();
        if (pending == null || !pending.isReady()) {
            return;
        }
        AdManager.getInstance().consume(pending);
        View adView = pending.getView();
        if (adView != null) {
            attachAdView(adView, pending.getLayoutParams());
        }
    }

    /**
     * A view can have only one parent, so the ad is first removed from any other parent. If it
     * already sits in this container, nothing changes, and otherwise the container's previous
     * children are replaced.
     */
    private void attachAdView(View adView, FrameLayout.LayoutParams params) {
        if (adView == null || adContainer == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            if (parent == adContainer) {
                return;
            }
            if (adContainer != null) {
                parent.removeView(adView);
            }
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView, params);
        }
    }
}
