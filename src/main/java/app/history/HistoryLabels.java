/*
 * Builds the text shown for undo and redo actions. Each history action id maps to a LabelEntry of
 * up to three string resources, and the undo or redo prefix is joined to that entry's label with
 * ': '. The id-to-entry map is filled on the first lookup and then reused through the shared
 * INSTANCE, so every caller reads and changes the same LabelEntry objects. A contextual call adds
 * the qualifier resource after the action word. A plain call shows only the action word and any
 * middle resource, and ids with no entry give an empty label.
 */
package app.history;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.tools.MapUtils;

import slideshow.videomaker.music.photoslideshow.R;

class HistoryLabels {
    /**
     * Returned for ids missing from the map. All its resource ids are 0, so getLabel yields an
     * empty string and an unknown action reads as the prefix, ': ' and nothing more.
     */
    static final LabelEntry DEFAULT_ENTRY = new LabelEntry(0);

    /**
     * Shared instance; its map is filled once and kept, so all callers see the same entries.
     */
    static final HistoryLabels INSTANCE = new HistoryLabels();

    /**
     * Keyed by ResourceIds action constants and empty until the first getEntry call. Entries are
     * mutable through setUseSeparator, so each stored object keeps whatever separator flag the
     * last buildLabel gave it.
     */
    final Map<Integer, LabelEntry> entries = new HashMap<>();

    /**
     * The separator flag must be set right before getLabel because the entry is shared and still
     * holds the flag from the previous call. For AUDIO_MUSIC the flag is true on a plain call and
     * false on a contextual one.
     */
    private String buildLabel(Context context, int resId, boolean contextual) {
        LabelEntry entry = getEntry(resId);
        entry.setUseSeparator(shouldShowSuffix(resId, contextual));
        return entry.getLabel(context, contextual);
    }

    /**
     * Fills the map on first use, then returns the stored entry, passing DEFAULT_ENTRY as the
     * fallback for ids that were never put.
     */
    private LabelEntry getEntry(int resId) {
        fillEntries();
        return MapUtils.getOrDefault(entries, resId, DEFAULT_ENTRY);
    }

    /**
     * The puts run only while the map is empty, so the map is filled once. If two ResourceIds
     * constants share a value, the later put replaces the earlier entry.
     */
    private void fillEntries() {
        if (!entries.isEmpty()) {
            return;
        }
        // One-argument entries set only the action word. Their middle and qualifier ids are 0, so
        // the label is that word whether the call is contextual or not.
        entries.put(ResourceIds.CLIP_FLIP, new LabelEntry(R.string.flip));
        entries.put(ResourceIds.CLIP_ROTATE, new LabelEntry(R.string.rotate));
        entries.put(ResourceIds.CLIP_DUPLICATE, new LabelEntry(R.string.duplicate));
        entries.put(ResourceIds.CLIP_FREEZE, new LabelEntry(R.string.freeze));
        entries.put(ResourceIds.CLIP_REPLACE, new LabelEntry(R.string.replace));
        entries.put(ResourceIds.CLIP_DELETE, new LabelEntry(R.string.delete));
        entries.put(ResourceIds.CLIP_REVERSE, new LabelEntry(R.string.reverse));
        entries.put(ResourceIds.CLIP_SPLIT, new LabelEntry(R.string.split));
        entries.put(ResourceIds.CLIP_SPEED, new LabelEntry(R.string.speed));
        // Two-argument entries take the action word and the qualifier shown after it in contextual
        // labels. Here a contextual call gives the smooth text, '·', then the speed text; a plain
        // call gives only the smooth text.
        entries.put(ResourceIds.CLIP_SMOOTH_SPEED, new LabelEntry(R.string.smooth, R.string.speed));
        entries.put(ResourceIds.CLIP_VOLUME, new LabelEntry(R.string.volume));
        entries.put(ResourceIds.CLIP_TRIM, new LabelEntry(R.string.trim));
        entries.put(ResourceIds.CLIP_PRECUT, new LabelEntry(R.string.precut));
        entries.put(ResourceIds.CLIP_SWAP, new LabelEntry(R.string.swap));
        entries.put(ResourceIds.CLIP_VIDEO, new LabelEntry(R.string.video));
        entries.put(ResourceIds.CLIP_DURATION, new LabelEntry(R.string.duration));
        entries.put(ResourceIds.CLIP_EXTRACT_AUDIO, new LabelEntry(R.string.extract_audio));
        entries.put(ResourceIds.CLIP_TRANSITION, new LabelEntry(R.string.transition));
        entries.put(ResourceIds.CLIP_BACKGROUND, new LabelEntry(R.string.background));
        entries.put(ResourceIds.CLIP_CROP, new LabelEntry(R.string.crop));
        entries.put(ResourceIds.CLIP_VOICE_EFFECT, new LabelEntry(R.string.voice_effect));
        entries.put(ResourceIds.CLIP_DENOISE, new LabelEntry(R.string.denoise));
        entries.put(ResourceIds.CLIP_CANVAS, new LabelEntry(R.string.canvas));
        // AUDIO_EDIT, AUDIO_ADJUST and AUDIO_MODIFY share the edit and music resources, so all
        // three render the same label.
        entries.put(ResourceIds.AUDIO_EDIT, new LabelEntry(R.string.edit, R.string.music));
        entries.put(ResourceIds.AUDIO_SPLIT, new LabelEntry(R.string.split, R.string.music));
        entries.put(ResourceIds.AUDIO_DELETE, new LabelEntry(R.string.delete, R.string.music));
        entries.put(ResourceIds.AUDIO_DUPLICATE, new LabelEntry(R.string.duplicate, R.string.music));
        entries.put(ResourceIds.AUDIO_ADJUST, new LabelEntry(R.string.edit, R.string.music));
        // These three repeat their action word as the qualifier. With the separator off,
        // appendLabel returns only the qualifier string, so a contextual label shows the music
        // text once rather than music·music.
        entries.put(ResourceIds.AUDIO_MUSIC, new LabelEntry(R.string.music, R.string.music));
        entries.put(ResourceIds.AUDIO_EFFECTS, new LabelEntry(R.string.effects, R.string.effects));
        entries.put(ResourceIds.AUDIO_RECORD, new LabelEntry(R.string.record, R.string.record));
        entries.put(ResourceIds.AUDIO_MODIFY, new LabelEntry(R.string.edit, R.string.music));
        entries.put(ResourceIds.AUDIO_VOICE_EFFECT, new LabelEntry(R.string.voice_effect, R.string.music));
        entries.put(ResourceIds.AUDIO_DENOISE, new LabelEntry(R.string.denoise, R.string.music));
        entries.put(ResourceIds.AUDIO_EXTRACT, new LabelEntry(R.string.extract_audio));
        entries.put(ResourceIds.ANIMATION, new LabelEntry(R.string.animation));
        entries.put(ResourceIds.FILTER, new LabelEntry(R.string.filter));
        entries.put(ResourceIds.FILTER_ADJUST, new LabelEntry(R.string.adjust));
        entries.put(ResourceIds.FILTER_DELETE, new LabelEntry(R.string.delete, R.string.filter));
        entries.put(ResourceIds.FILTER_EDIT, new LabelEntry(R.string.edit, R.string.filter));
        entries.put(ResourceIds.EFFECT, new LabelEntry(R.string.effect));
        // The effect copy, duplicate, split, trim, delete and edit entries use the filter resource
        // as their qualifier, the same one that FILTER_DELETE and FILTER_EDIT use.
        entries.put(ResourceIds.EFFECT_COPY, new LabelEntry(R.string.copy, R.string.filter));
        entries.put(ResourceIds.EFFECT_DUPLICATE, new LabelEntry(R.string.duplicate, R.string.filter));
        entries.put(ResourceIds.EFFECT_SPLIT, new LabelEntry(R.string.split, R.string.filter));
        entries.put(ResourceIds.EFFECT_TRIM, new LabelEntry(R.string.trim, R.string.filter));
        entries.put(ResourceIds.EFFECT_DELETE, new LabelEntry(R.string.delete, R.string.filter));
        entries.put(ResourceIds.EFFECT_EDIT, new LabelEntry(R.string.edit, R.string.filter));
        entries.put(ResourceIds.STICKER_EDIT, new LabelEntry(R.string.edit, R.string.stickers));
        entries.put(ResourceIds.STICKER_SPLIT, new LabelEntry(R.string.split, R.string.stickers));
        entries.put(ResourceIds.STICKER_DELETE, new LabelEntry(R.string.delete, R.string.stickers));
        entries.put(ResourceIds.STICKER_COPY, new LabelEntry(R.string.copy, R.string.stickers));
        entries.put(ResourceIds.STICKER_DUPLICATE, new LabelEntry(R.string.duplicate, R.string.stickers));
        // The horizontal and vertical flips are built from the same two resources, so their labels
        // are identical; the same holds for the text flips below.
        entries.put(ResourceIds.STICKER_FLIP_HORIZONTAL, new LabelEntry(R.string.flip, R.string.stickers));
        entries.put(ResourceIds.STICKER_FLIP_VERTICAL, new LabelEntry(R.string.flip, R.string.stickers));
        entries.put(ResourceIds.STICKER_TEXT, new LabelEntry(R.string.sticker_text));
        entries.put(ResourceIds.STICKER_ADJUST, new LabelEntry(R.string.edit, R.string.stickers));
        entries.put(ResourceIds.TEXT_EDIT, new LabelEntry(R.string.edit, R.string.text));
        entries.put(ResourceIds.TEXT_SPLIT, new LabelEntry(R.string.split, R.string.text));
        entries.put(ResourceIds.TEXT_DELETE, new LabelEntry(R.string.delete, R.string.text));
        entries.put(ResourceIds.TEXT_COPY, new LabelEntry(R.string.copy, R.string.text));
        entries.put(ResourceIds.TEXT_DUPLICATE, new LabelEntry(R.string.duplicate, R.string.text));
        entries.put(ResourceIds.TEXT_FLIP_HORIZONTAL, new LabelEntry(R.string.flip, R.string.text));
        entries.put(ResourceIds.TEXT_FLIP_VERTICAL, new LabelEntry(R.string.flip, R.string.text));
        entries.put(ResourceIds.TEXT, new LabelEntry(R.string.text));
        entries.put(ResourceIds.TEXT_ADJUST, new LabelEntry(R.string.edit, R.string.text));
        entries.put(ResourceIds.MOSAIC_EDIT, new LabelEntry(R.string.edit, R.string.detail_mosaic));
        entries.put(ResourceIds.MOSAIC_SPLIT, new LabelEntry(R.string.split, R.string.detail_mosaic));
        entries.put(ResourceIds.MOSAIC_DELETE, new LabelEntry(R.string.delete, R.string.detail_mosaic));
        entries.put(ResourceIds.MOSAIC_COPY, new LabelEntry(R.string.copy, R.string.detail_mosaic));
        entries.put(ResourceIds.MOSAIC_DUPLICATE, new LabelEntry(R.string.duplicate, R.string.detail_mosaic));
        entries.put(ResourceIds.MOSAIC, new LabelEntry(R.string.detail_mosaic));
        entries.put(ResourceIds.MOSAIC_ADJUST, new LabelEntry(R.string.edit, R.string.detail_mosaic));
        // Three-argument entries set the action word, the middle part and the qualifier. getLabel
        // puts the qualifier before the middle part, so PIP_KEYFRAME_DELETE gives the delete, pip
        // and keyframe texts joined by '·' when contextual, and the delete and keyframe texts when
        // plain.
        entries.put(ResourceIds.PIP_KEYFRAME, new LabelEntry(R.string.keyframe, R.string.pip));
        entries.put(ResourceIds.PIP_KEYFRAME_DELETE, new LabelEntry(R.string.delete, R.string.keyframe, R.string.pip));
        entries.put(ResourceIds.PIP_KEYFRAME_OPACITY, new LabelEntry(R.string.opacity, R.string.keyframe, R.string.pip));
        entries.put(ResourceIds.STICKER_KEYFRAME, new LabelEntry(R.string.keyframe, R.string.stickers));
        entries.put(ResourceIds.STICKER_KEYFRAME_DELETE, new LabelEntry(R.string.delete, R.string.keyframe, R.string.stickers));
        entries.put(ResourceIds.STICKER_KEYFRAME_OPACITY, new LabelEntry(R.string.opacity, R.string.keyframe, R.string.stickers));
        entries.put(ResourceIds.TEXT_KEYFRAME, new LabelEntry(R.string.keyframe, R.string.text));
        entries.put(ResourceIds.TEXT_KEYFRAME_DELETE, new LabelEntry(R.string.delete, R.string.keyframe, R.string.text));
        entries.put(ResourceIds.TEXT_KEYFRAME_OPACITY, new LabelEntry(R.string.opacity, R.string.keyframe, R.string.text));
        entries.put(ResourceIds.MOSAIC_KEYFRAME, new LabelEntry(R.string.keyframe, R.string.detail_mosaic));
        entries.put(ResourceIds.MOSAIC_KEYFRAME_DELETE, new LabelEntry(R.string.delete, R.string.keyframe, R.string.detail_mosaic));
        entries.put(ResourceIds.MOSAIC_KEYFRAME_OPACITY, new LabelEntry(R.string.opacity, R.string.keyframe, R.string.detail_mosaic));
        entries.put(ResourceIds.PIP, new LabelEntry(R.string.pip));
        entries.put(ResourceIds.PIP_REPLACE, new LabelEntry(R.string.replace, R.string.pip));
        entries.put(ResourceIds.PIP_EDIT, new LabelEntry(R.string.edit, R.string.pip));
        entries.put(ResourceIds.PIP_SPLIT, new LabelEntry(R.string.split, R.string.pip));
        entries.put(ResourceIds.PIP_DELETE, new LabelEntry(R.string.delete, R.string.pip));
        entries.put(ResourceIds.PIP_COPY, new LabelEntry(R.string.copy, R.string.pip));
        entries.put(ResourceIds.PIP_DUPLICATE, new LabelEntry(R.string.duplicate, R.string.pip));
        entries.put(ResourceIds.PIP_MODIFY, new LabelEntry(R.string.edit, R.string.pip));
        entries.put(ResourceIds.PIP_VOLUME, new LabelEntry(R.string.volume, R.string.pip));
        entries.put(ResourceIds.PIP_SPEED, new LabelEntry(R.string.speed, R.string.pip));
        // Same three-part shape: smooth is the action word, speed the middle part and pip the
        // qualifier.
        entries.put(ResourceIds.PIP_SMOOTH_SPEED, new LabelEntry(R.string.smooth, R.string.speed, R.string.pip));
        entries.put(ResourceIds.PIP_DURATION, new LabelEntry(R.string.duration, R.string.pip));
        entries.put(ResourceIds.PIP_TRIM, new LabelEntry(R.string.trim, R.string.pip));
        entries.put(ResourceIds.PIP_CROP, new LabelEntry(R.string.crop, R.string.pip));
        entries.put(ResourceIds.PIP_CHROMA, new LabelEntry(R.string.chroma, R.string.pip));
        entries.put(ResourceIds.PIP_FLIP, new LabelEntry(R.string.flip, R.string.pip));
        entries.put(ResourceIds.PIP_FILTER, new LabelEntry(R.string.filter, R.string.pip));
        entries.put(ResourceIds.PIP_ADJUST, new LabelEntry(R.string.adjust, R.string.pip));
        entries.put(ResourceIds.PIP_FILTER_EDIT, new LabelEntry(R.string.filter, R.string.pip));
        entries.put(ResourceIds.PIP_MASK, new LabelEntry(R.string.mask, R.string.pip));
        entries.put(ResourceIds.PIP_VOICE_EFFECT, new LabelEntry(R.string.voice_effect, R.string.pip));
        entries.put(ResourceIds.PIP_DENOISE, new LabelEntry(R.string.denoise, R.string.pip));
        entries.put(ResourceIds.PIP_BLEND, new LabelEntry(R.string.blend, R.string.pip));
        entries.put(ResourceIds.PIP_ANIMATION, new LabelEntry(R.string.animation, R.string.pip));
        // Most photo entries have no qualifier, so their label is the same in both modes. The
        // cutout, photo edit and collage edit entries add one.
        entries.put(ResourceIds.PHOTO_FILTER, new LabelEntry(R.string.filter));
        entries.put(ResourceIds.PHOTO_ADJUST, new LabelEntry(R.string.adjust));
        entries.put(ResourceIds.PHOTO_EFFECT, new LabelEntry(R.string.effect));
        entries.put(ResourceIds.PHOTO_BACKGROUND, new LabelEntry(R.string.background));
        entries.put(ResourceIds.PHOTO_CUTOUT, new LabelEntry(R.string.edit, R.string.cutout));
        entries.put(ResourceIds.PHOTO_CUTOUT_ADJUST, new LabelEntry(R.string.edit, R.string.cutout));
        entries.put(ResourceIds.PHOTO_CROP, new LabelEntry(R.string.crop));
        entries.put(ResourceIds.PHOTO_FRAME, new LabelEntry(R.string.frame));
        entries.put(ResourceIds.PHOTO_CANVAS, new LabelEntry(R.string.canvas));
        entries.put(ResourceIds.PHOTO_ROTATE, new LabelEntry(R.string.rotate));
        entries.put(ResourceIds.PHOTO_EDIT, new LabelEntry(R.string.edit, R.string.photo));
        entries.put(ResourceIds.COLLAGE_EDIT, new LabelEntry(R.string.edit, R.string.collage));
        entries.put(ResourceIds.COLLAGE_LAYOUT, new LabelEntry(R.string.layout));
    }

    // Music, effects and record entries drop the joined part when contextual.
    private boolean shouldShowSuffix(int resId, boolean contextual) {
        return !contextual || !(resId == ResourceIds.AUDIO_MUSIC
                || resId == ResourceIds.AUDIO_EFFECTS
                || resId == ResourceIds.AUDIO_RECORD);
    }

    /**
     * Puts the redo resource text and ': ' before the entry label. The contextual flag decides
     * whether the qualifier appears, as traced in LabelEntry.getLabel.
     */
    String redoLabel(Context context, int resId, boolean contextual) {
        return context.getString(R.string.redo) + ": " + buildLabel(context, resId, contextual);
    }

    /**
     * Same as redoLabel but with the undo resource. For STICKER_DELETE with contextual true, it
     * gives the undo text, ': ', then the delete and stickers texts joined by '·'.
     */
    String undoLabel(Context context, int resId, boolean contextual) {
        return context.getString(R.string.undo) + ": " + buildLabel(context, resId, contextual);
    }
}
