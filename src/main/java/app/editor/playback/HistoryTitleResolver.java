/*
 * Builds the toast text shown after undo and redo: a fixed leading string resource, then the value
 * of StringDecoder.decode, then a title for the action type. Titles come from a map of
 * ResourceTextBuilder entries keyed by ResourceIds constants, which is filled on the first lookup.
 * Types with no entry fall back to one shared default entry. Before each build, the chosen entry's
 * separator setting is set from the action type and the primary flag, and then buildText is called
 * with that flag.
 */
package app.editor.playback;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.history.ResourceIds;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

class HistoryTitleResolver {
    /**
     * Single shared instance reached through INSTANCE, so the map is filled at most once for the
     * class.
     */
    static final HistoryTitleResolver INSTANCE = new HistoryTitleResolver();
    /**
     * Returned for any action type with no map entry; because it is static and shared, its
     * separator setting is overwritten on each use, as happens with every other entry.
     */
    static final ResourceTextBuilder DEFAULT_ENTRY = new ResourceTextBuilder(0);

    /**
     * Keys are boxed ResourceIds values; if two constants shared a value, the later put in
     * initEntries would replace the earlier entry.
     */
    final Map<Integer, ResourceTextBuilder> entries = new HashMap<>();

    /**
     * Builds the same title as getRedoTitle, with a different leading string resource.
     */
    String getUndoTitle(Context context, int actionType, boolean primary) {
        return context.getString(R.string.py) + StringDecoder.decode("", "") + buildTitle(context, actionType, primary);
    }

    String getRedoTitle(Context context, int actionType, boolean primary) {
        return context.getString(R.string.uz) + StringDecoder.decode("", "") + buildTitle(context, actionType, primary);
    }

    /**
     * Entries are reused objects, so setUseSeparator must be called on every build before
     * buildText, and this method keeps that order.
     */
    private String buildTitle(Context context, int actionType, boolean primary) {
        ResourceTextBuilder builder = getEntry(actionType);
        builder.setUseSeparator(shouldUseFlag(actionType, primary));
        return builder.buildText(context, primary);
    }

    /**
     * Example: primary false gives true for any type. primary true with AUDIO_MUSIC, AUDIO_EFFECTS
     * or AUDIO_RECORD gives false, and primary true with CLIP_TRIM gives true. The parameter named
     * addFlag receives the primary flag from buildTitle.
     */
    private boolean shouldUseFlag(int actionType, boolean addFlag) {
        if (!addFlag) {
            return true;
        }
        if (actionType == ResourceIds.AUDIO_MUSIC || actionType == ResourceIds.AUDIO_EFFECTS || actionType == ResourceIds.AUDIO_RECORD) {
            return false;
        }
        return true;
    }

    /**
     * containsKey is checked before get, so a missing key returns DEFAULT_ENTRY rather than null.
     */
    private ResourceTextBuilder getEntry(int actionType) {
        initEntries();
        return entries.containsKey(actionType) ? entries.get(actionType) : DEFAULT_ENTRY;
    }

    /**
     * Runs on every lookup but fills the map only while it is empty. Each entry takes one, two or
     * three string resource ids, and the same id is reused across groups.
     */
    private void initEntries() {
        if (!entries.isEmpty()) return;

        // Clip actions each use a single id, apart from CLIP_SMOOTH_SPEED.
        entries.put(ResourceIds.CLIP_FLIP, new ResourceTextBuilder(R.string.hi));
        entries.put(ResourceIds.CLIP_ROTATE, new ResourceTextBuilder(R.string.ra));
        entries.put(ResourceIds.CLIP_DUPLICATE, new ResourceTextBuilder(R.string.ei));
        entries.put(ResourceIds.CLIP_FREEZE, new ResourceTextBuilder(R.string.hy));
        entries.put(ResourceIds.CLIP_REPLACE, new ResourceTextBuilder(R.string.q7));
        entries.put(ResourceIds.CLIP_DELETE, new ResourceTextBuilder(R.string.dv));
        entries.put(ResourceIds.CLIP_REVERSE, new ResourceTextBuilder(R.string.r6));
        entries.put(ResourceIds.CLIP_SPLIT, new ResourceTextBuilder(R.string.t_));
        entries.put(ResourceIds.CLIP_SPEED, new ResourceTextBuilder(R.string.t6));
        // The only clip entry with two ids; its second id is the one CLIP_SPEED uses alone.
        entries.put(ResourceIds.CLIP_SMOOTH_SPEED, new ResourceTextBuilder(R.string.sy, R.string.t6));
        entries.put(ResourceIds.CLIP_VOLUME, new ResourceTextBuilder(R.string.w0));
        entries.put(ResourceIds.CLIP_TRIM, new ResourceTextBuilder(R.string.uq));
        entries.put(ResourceIds.CLIP_PRECUT, new ResourceTextBuilder(R.string.ov));
        entries.put(ResourceIds.CLIP_SWAP, new ResourceTextBuilder(R.string.u3));
        entries.put(ResourceIds.CLIP_VIDEO, new ResourceTextBuilder(R.string.vd));
        entries.put(ResourceIds.CLIP_DURATION, new ResourceTextBuilder(R.string.ej));
        entries.put(ResourceIds.CLIP_EXTRACT_AUDIO, new ResourceTextBuilder(R.string.gr));
        entries.put(ResourceIds.CLIP_TRANSITION, new ResourceTextBuilder(R.string.uo));
        entries.put(ResourceIds.CLIP_BACKGROUND, new ResourceTextBuilder(R.string.b7));
        entries.put(ResourceIds.CLIP_CROP, new ResourceTextBuilder(R.string.dc));
        entries.put(ResourceIds.CLIP_VOICE_EFFECT, new ResourceTextBuilder(R.string.vy));
        entries.put(ResourceIds.CLIP_DENOISE, new ResourceTextBuilder(R.string.dz));
        entries.put(ResourceIds.CLIP_CANVAS, new ResourceTextBuilder(R.string.bt));
        // Audio entries end with one shared second id, except AUDIO_EFFECTS and AUDIO_RECORD, and
        // AUDIO_EXTRACT, which has only one id. AUDIO_EDIT, AUDIO_ADJUST and AUDIO_MODIFY get
        // identical arguments, so their titles match.
        entries.put(ResourceIds.AUDIO_EDIT, new ResourceTextBuilder(R.string.ek, R.string.me));
        entries.put(ResourceIds.AUDIO_SPLIT, new ResourceTextBuilder(R.string.t_, R.string.me));
        entries.put(ResourceIds.AUDIO_DELETE, new ResourceTextBuilder(R.string.dv, R.string.me));
        entries.put(ResourceIds.AUDIO_DUPLICATE, new ResourceTextBuilder(R.string.ei, R.string.me));
        entries.put(ResourceIds.AUDIO_ADJUST, new ResourceTextBuilder(R.string.ek, R.string.me));
        // These three repeat one id in both positions, and they are the only types for which
        // shouldUseFlag can return false.
        entries.put(ResourceIds.AUDIO_MUSIC, new ResourceTextBuilder(R.string.me, R.string.me));
        entries.put(ResourceIds.AUDIO_EFFECTS, new ResourceTextBuilder(R.string.eq, R.string.eq));
        entries.put(ResourceIds.AUDIO_RECORD, new ResourceTextBuilder(R.string.px, R.string.px));
        entries.put(ResourceIds.AUDIO_MODIFY, new ResourceTextBuilder(R.string.ek, R.string.me));
        entries.put(ResourceIds.AUDIO_VOICE_EFFECT, new ResourceTextBuilder(R.string.vy, R.string.me));
        entries.put(ResourceIds.AUDIO_DENOISE, new ResourceTextBuilder(R.string.dz, R.string.me));
        // Shares its single id with CLIP_EXTRACT_AUDIO, so the two show the same title.
        entries.put(ResourceIds.AUDIO_EXTRACT, new ResourceTextBuilder(R.string.gr));
        entries.put(ResourceIds.ANIMATION, new ResourceTextBuilder(R.string.aj));
        // Filter group: FILTER and FILTER_ADJUST take one id, while FILTER_DELETE and FILTER_EDIT
        // add FILTER's id as a second one.
        entries.put(ResourceIds.FILTER, new ResourceTextBuilder(R.string.he));
        entries.put(ResourceIds.FILTER_ADJUST, new ResourceTextBuilder(R.string.a9));
        entries.put(ResourceIds.FILTER_DELETE, new ResourceTextBuilder(R.string.dv, R.string.he));
        entries.put(ResourceIds.FILTER_EDIT, new ResourceTextBuilder(R.string.ek, R.string.he));
        // Effect entries other than EFFECT take two ids; the item listener records EFFECT,
        // EFFECT_DELETE and EFFECT_EDIT for clip items.
        entries.put(ResourceIds.EFFECT, new ResourceTextBuilder(R.string.ep));
        entries.put(ResourceIds.EFFECT_COPY, new ResourceTextBuilder(R.string.d8, R.string.he));
        entries.put(ResourceIds.EFFECT_DUPLICATE, new ResourceTextBuilder(R.string.ei, R.string.he));
        entries.put(ResourceIds.EFFECT_SPLIT, new ResourceTextBuilder(R.string.t_, R.string.he));
        entries.put(ResourceIds.EFFECT_TRIM, new ResourceTextBuilder(R.string.uq, R.string.he));
        entries.put(ResourceIds.EFFECT_DELETE, new ResourceTextBuilder(R.string.dv, R.string.he));
        entries.put(ResourceIds.EFFECT_EDIT, new ResourceTextBuilder(R.string.ek, R.string.he));
        // Sticker entries end with one shared id; both flip directions get the same arguments, so
        // their titles match.
        entries.put(ResourceIds.STICKER_EDIT, new ResourceTextBuilder(R.string.ek, R.string.tw));
        entries.put(ResourceIds.STICKER_SPLIT, new ResourceTextBuilder(R.string.t_, R.string.tw));
        entries.put(ResourceIds.STICKER_DELETE, new ResourceTextBuilder(R.string.dv, R.string.tw));
        entries.put(ResourceIds.STICKER_COPY, new ResourceTextBuilder(R.string.d8, R.string.tw));
        entries.put(ResourceIds.STICKER_DUPLICATE, new ResourceTextBuilder(R.string.ei, R.string.tw));
        entries.put(ResourceIds.STICKER_FLIP_HORIZONTAL, new ResourceTextBuilder(R.string.hi, R.string.tw));
        entries.put(ResourceIds.STICKER_FLIP_VERTICAL, new ResourceTextBuilder(R.string.hi, R.string.tw));
        // STICKER_TEXT, recorded when a sticker or image item is added, has a single id of its
        // own.
        entries.put(ResourceIds.STICKER_TEXT, new ResourceTextBuilder(R.string.tv));
        entries.put(ResourceIds.STICKER_ADJUST, new ResourceTextBuilder(R.string.ek, R.string.tw));
        // Text entries mirror the sticker group with their own second id; TEXT, recorded on add,
        // takes only that id.
        entries.put(ResourceIds.TEXT_EDIT, new ResourceTextBuilder(R.string.ek, R.string.ub));
        entries.put(ResourceIds.TEXT_SPLIT, new ResourceTextBuilder(R.string.t_, R.string.ub));
        entries.put(ResourceIds.TEXT_DELETE, new ResourceTextBuilder(R.string.dv, R.string.ub));
        entries.put(ResourceIds.TEXT_COPY, new ResourceTextBuilder(R.string.d8, R.string.ub));
        entries.put(ResourceIds.TEXT_DUPLICATE, new ResourceTextBuilder(R.string.ei, R.string.ub));
        entries.put(ResourceIds.TEXT_FLIP_HORIZONTAL, new ResourceTextBuilder(R.string.hi, R.string.ub));
        entries.put(ResourceIds.TEXT_FLIP_VERTICAL, new ResourceTextBuilder(R.string.hi, R.string.ub));
        entries.put(ResourceIds.TEXT, new ResourceTextBuilder(R.string.ub));
        entries.put(ResourceIds.TEXT_ADJUST, new ResourceTextBuilder(R.string.ek, R.string.ub));
        // Mosaic entries follow the same pattern, with MOSAIC, recorded on add, taking the group
        // id alone.
        entries.put(ResourceIds.MOSAIC_EDIT, new ResourceTextBuilder(R.string.ek, R.string.e0));
        entries.put(ResourceIds.MOSAIC_SPLIT, new ResourceTextBuilder(R.string.t_, R.string.e0));
        entries.put(ResourceIds.MOSAIC_DELETE, new ResourceTextBuilder(R.string.dv, R.string.e0));
        entries.put(ResourceIds.MOSAIC_COPY, new ResourceTextBuilder(R.string.d8, R.string.e0));
        entries.put(ResourceIds.MOSAIC_DUPLICATE, new ResourceTextBuilder(R.string.ei, R.string.e0));
        entries.put(ResourceIds.MOSAIC, new ResourceTextBuilder(R.string.e0));
        entries.put(ResourceIds.MOSAIC_ADJUST, new ResourceTextBuilder(R.string.ek, R.string.e0));
        // Keyframe entries for PIP, sticker, text and mosaic end with the keyframe id and the
        // group id; the delete and opacity variants put one more id in front, giving three.
        entries.put(ResourceIds.PIP_KEYFRAME, new ResourceTextBuilder(R.string.j8, R.string.oq));
        entries.put(ResourceIds.PIP_KEYFRAME_DELETE, new ResourceTextBuilder(R.string.dv, R.string.j8, R.string.oq));
        entries.put(ResourceIds.PIP_KEYFRAME_OPACITY, new ResourceTextBuilder(R.string.nr, R.string.j8, R.string.oq));
        entries.put(ResourceIds.STICKER_KEYFRAME, new ResourceTextBuilder(R.string.j8, R.string.tw));
        entries.put(ResourceIds.STICKER_KEYFRAME_DELETE, new ResourceTextBuilder(R.string.dv, R.string.j8, R.string.tw));
        entries.put(ResourceIds.STICKER_KEYFRAME_OPACITY, new ResourceTextBuilder(R.string.nr, R.string.j8, R.string.tw));
        entries.put(ResourceIds.TEXT_KEYFRAME, new ResourceTextBuilder(R.string.j8, R.string.ub));
        entries.put(ResourceIds.TEXT_KEYFRAME_DELETE, new ResourceTextBuilder(R.string.dv, R.string.j8, R.string.ub));
        entries.put(ResourceIds.TEXT_KEYFRAME_OPACITY, new ResourceTextBuilder(R.string.nr, R.string.j8, R.string.ub));
        entries.put(ResourceIds.MOSAIC_KEYFRAME, new ResourceTextBuilder(R.string.j8, R.string.e0));
        entries.put(ResourceIds.MOSAIC_KEYFRAME_DELETE, new ResourceTextBuilder(R.string.dv, R.string.j8, R.string.e0));
        entries.put(ResourceIds.MOSAIC_KEYFRAME_OPACITY, new ResourceTextBuilder(R.string.nr, R.string.j8, R.string.e0));
        // PIP entries put the action id before the PIP id. PIP_SMOOTH_SPEED uses three ids,
        // matching CLIP_SMOOTH_SPEED plus the PIP id. PIP_FILTER and PIP_FILTER_EDIT get identical
        // arguments.
        entries.put(ResourceIds.PIP, new ResourceTextBuilder(R.string.oq));
        entries.put(ResourceIds.PIP_REPLACE, new ResourceTextBuilder(R.string.q7, R.string.oq));
        entries.put(ResourceIds.PIP_EDIT, new ResourceTextBuilder(R.string.ek, R.string.oq));
        entries.put(ResourceIds.PIP_SPLIT, new ResourceTextBuilder(R.string.t_, R.string.oq));
        entries.put(ResourceIds.PIP_DELETE, new ResourceTextBuilder(R.string.dv, R.string.oq));
        entries.put(ResourceIds.PIP_COPY, new ResourceTextBuilder(R.string.d8, R.string.oq));
        entries.put(ResourceIds.PIP_DUPLICATE, new ResourceTextBuilder(R.string.ei, R.string.oq));
        entries.put(ResourceIds.PIP_MODIFY, new ResourceTextBuilder(R.string.ek, R.string.oq));
        entries.put(ResourceIds.PIP_VOLUME, new ResourceTextBuilder(R.string.w0, R.string.oq));
        entries.put(ResourceIds.PIP_SPEED, new ResourceTextBuilder(R.string.t6, R.string.oq));
        entries.put(ResourceIds.PIP_SMOOTH_SPEED, new ResourceTextBuilder(R.string.sy, R.string.t6, R.string.oq));
        entries.put(ResourceIds.PIP_DURATION, new ResourceTextBuilder(R.string.ej, R.string.oq));
        entries.put(ResourceIds.PIP_TRIM, new ResourceTextBuilder(R.string.uq, R.string.oq));
        entries.put(ResourceIds.PIP_CROP, new ResourceTextBuilder(R.string.dc, R.string.oq));
        entries.put(ResourceIds.PIP_CHROMA, new ResourceTextBuilder(R.string.c1, R.string.oq));
        entries.put(ResourceIds.PIP_FLIP, new ResourceTextBuilder(R.string.hi, R.string.oq));
        entries.put(ResourceIds.PIP_FILTER, new ResourceTextBuilder(R.string.he, R.string.oq));
        entries.put(ResourceIds.PIP_ADJUST, new ResourceTextBuilder(R.string.a9, R.string.oq));
        entries.put(ResourceIds.PIP_FILTER_EDIT, new ResourceTextBuilder(R.string.he, R.string.oq));
        entries.put(ResourceIds.PIP_MASK, new ResourceTextBuilder(R.string.kl, R.string.oq));
        entries.put(ResourceIds.PIP_VOICE_EFFECT, new ResourceTextBuilder(R.string.vy, R.string.oq));
        entries.put(ResourceIds.PIP_DENOISE, new ResourceTextBuilder(R.string.dz, R.string.oq));
        entries.put(ResourceIds.PIP_BLEND, new ResourceTextBuilder(R.string.ba, R.string.oq));
        entries.put(ResourceIds.PIP_ANIMATION, new ResourceTextBuilder(R.string.aj, R.string.oq));
        // Photo entries mostly reuse single ids from the clip and filter groups, for example
        // PHOTO_CROP and CLIP_CROP. PHOTO_CUTOUT and PHOTO_CUTOUT_ADJUST get identical arguments.
        entries.put(ResourceIds.PHOTO_FILTER, new ResourceTextBuilder(R.string.he));
        entries.put(ResourceIds.PHOTO_ADJUST, new ResourceTextBuilder(R.string.a9));
        entries.put(ResourceIds.PHOTO_EFFECT, new ResourceTextBuilder(R.string.ep));
        entries.put(ResourceIds.PHOTO_BACKGROUND, new ResourceTextBuilder(R.string.b7));
        entries.put(ResourceIds.PHOTO_CUTOUT, new ResourceTextBuilder(R.string.ek, R.string.ds));
        entries.put(ResourceIds.PHOTO_CUTOUT_ADJUST, new ResourceTextBuilder(R.string.ek, R.string.ds));
        entries.put(ResourceIds.PHOTO_CROP, new ResourceTextBuilder(R.string.dc));
        entries.put(ResourceIds.PHOTO_FRAME, new ResourceTextBuilder(R.string.hl));
        entries.put(ResourceIds.PHOTO_CANVAS, new ResourceTextBuilder(R.string.bt));
        entries.put(ResourceIds.PHOTO_ROTATE, new ResourceTextBuilder(R.string.ra));
        entries.put(ResourceIds.PHOTO_EDIT, new ResourceTextBuilder(R.string.ek, R.string.on));
        // The collage pair ends the table; any ResourceIds type not listed here falls back to
        // DEFAULT_ENTRY.
        entries.put(ResourceIds.COLLAGE_EDIT, new ResourceTextBuilder(R.string.ek, R.string.ci));
        entries.put(ResourceIds.COLLAGE_LAYOUT, new ResourceTextBuilder(R.string.jc));
    }
}
