/*
 * Maps each adjustment slot, chosen by its list position, between the value stored on a
 * FilterProperty and a slider value. getValueRange turns a stored value into a slider range and
 * position, and applyValue writes a slider value back with the inverse formula. updateChangedFlag
 * marks a list item as checked once its stored value has left neutral. Positions 5 and 9 are only
 * flagged and are never ranged or set here, and item lists must be ordered so that index i is slot
 * i.
 */
package app.effect;

import app.clip.AdjustItem;

import app.crop2.FilterProperty;

import java.util.List;

public class FilterAdjustHelper {

    /**
     * Sets item.checked when the slot's value differs from neutral by at least 5e-4. Neutral is 0
     * for brightness, warmth, fade, hue, vignette, sharpen and both grains, and 1.0 for contrast,
     * green, saturation, highlight and shadow. position must be a valid index into items;
     * positions above 14 leave the flag untouched.
     */
    public static void updateChangedFlag(
            List<AdjustItem> items, int position, FilterProperty property) {
        AdjustItem item = items.get(position);
        switch (position) {
            case 0:
                item.checked = Math.abs(property.getBrightness()) >= 5e-4f;
                break;
            case 1:
                item.checked = Math.abs(1.0f - property.getContrast()) >= 5e-4f;
                break;
            case 2:
                item.checked = Math.abs(property.getWarmth()) >= 5e-4f;
                break;
            case 3:
                item.checked = Math.abs(1.0f - property.getGreen()) >= 5e-4f;
                break;
            case 4:
                item.checked = Math.abs(1.0f - property.getSaturation()) >= 5e-4f;
                break;
            case 5:
                // HSL has no single number, so its changed state comes from the HSL property's own
                // default check.
                item.checked = !property.getHslProperty().isDefault();
                break;
            case 6:
                item.checked = Math.abs(property.getFade()) >= 5e-4f;
                break;
            case 7:
                item.checked = Math.abs(1.0f - property.getHighlight()) >= 5e-4f;
                break;
            case 8:
                item.checked = Math.abs(1.0f - property.getShadow()) >= 5e-4f;
                break;
            case 9:
                // A side counts only when both its strength and its colour are non-zero; e.g.
                // shadow tint 0.3 with colour 0 and highlight tint 0 leaves the item unchecked.
                item.checked =
                        !(Math.abs(property.getShadowTint()) < 5e-4f)
                                        && property.getShadowTintColor() != 0
                                || !(Math.abs(property.getHighlightTint()) < 5e-4f)
                                        && property.getHighlightTintColor() != 0;
                break;
            case 10:
                item.checked = Math.abs(property.getHue()) >= 5e-4f;
                break;
            case 11:
                item.checked = Math.abs(property.getVignette()) >= 5e-4f;
                break;
            case 12:
                item.checked = Math.abs(property.getSharpen()) >= 5e-4f;
                break;
            case 13:
                item.checked = Math.abs(property.getGrain()) >= 5e-4f;
                break;
            case 14:
                item.checked = Math.abs(property.getFileGrain()) >= 5e-4f;
                break;
        }
    }

    /**
     * The range starts as 0..100, which fade, vignette, sharpen and both grains keep, while the
     * other slots switch to -50..50. Positions without a case (5, 9 or anything unknown) take the
     * default branch and get value -1.
     */
    public static AdjustProgress.Range getValueRange(FilterProperty property, int position) {
        int min = 0;
        int max = 100;
        float value;
        switch (position) {
            case 0:
                min = -50;
                max = 50;
                value = property.getBrightness() * 50.0f;
                break;
            case 1:
                min = -50;
                max = 50;
                // Inverse of applyValue's 1 + v/50*0.3; e.g. stored contrast 1.15 gives
                // 50*0.15/0.3 = 25.
                value = 50.0f * (property.getContrast() - 1.0f) / 0.3f;
                break;
            case 2:
                min = -50;
                max = 50;
                value = property.getWarmth() * 50.0f;
                break;
            case 3:
                min = -50;
                max = 50;
                // Inverse of green = 1 - v/200, so the slider runs opposite to the stored value:
                // stored 0.9 gives 20.
                value = 200.0f * (1.0f - property.getGreen());
                break;
            case 4:
                min = -50;
                max = 50;
                float sat = property.getSaturation() - 1.0f;
                // Only positive saturation was scaled by 1.05 when applied, so only that side is
                // divided back. For example, stored 1.525 gives 0.525/1.05 = 0.5, which is slider
                // 25, while stored 0.5 gives -25.
                if (sat > 0) {
                    sat /= 1.05f;
                }
                value = sat * 50.0f;
                break;
            case 6:
                value = property.getFade();
                value *= 100.0f;
                break;
            case 7:
                min = -50;
                max = 50;
                // Inverse of (50 + v*0.75)/50; e.g. stored 1.3 gives 50*0.3/0.75 = 20.
                value = 50.0f * (property.getHighlight() - 1.0f) / 0.75f;
                break;
            case 8:
                min = -50;
                max = 50;
                value = 50.0f * (property.getShadow() - 1.0f) / 0.55f;
                break;
            case 10:
                min = -50;
                max = 50;
                value = property.getHue() * 5.0f;
                break;
            case 11:
                value = property.getVignette();
                value *= 100.0f;
                break;
            case 12:
                // Sharpen stores 0 for a slider value of 0 but 0.11 + v*0.006 otherwise, so a
                // stored 0 reads back as 0.
                value = property.getSharpen() == 0.0f
                        ? 0.0f
                        : 100.0f * (property.getSharpen() - 0.11f) / 0.6f;
                break;
            case 13:
                // Stored 0..0.04 spans slider 0..100, so a stored 0.01 reads as 25.
                value = 100.0f * property.getGrain() / 0.04f;
                break;
            case 14:
                value = 100.0f * property.getFileGrain() / 0.04f;
                break;
            default:
                min = -50;
                max = 50;
                value = -1.0f;
                break;
        }
        AdjustProgress.Range progressData = new AdjustProgress.Range();
        progressData.min = min;
        progressData.max = max;
        progressData.value = value;
        return progressData;
    }

    /**
     * Each case inverts the matching getValueRange formula; positions 5, 9 and any others leave
     * the property unchanged. No checked flag is updated here, so call updateChangedFlag
     * afterwards if the list must reflect the change.
     */
    public static void applyValue(FilterProperty property, int position, float value) {
        switch (position) {
            case 0:
                property.setBrightness(value / 50.0f);
                break;
            case 1:
                property.setContrast(1.0f + value / 50.0f * 0.3f);
                break;
            case 2:
                property.setWarmth(value / 50.0f);
                break;
            case 3:
                property.setGreen(1.0f + value * -0.5f / 100.0f);
                break;
            case 4:
                float sat = value / 50.0f;
                if (sat > 0) {
                    sat *= 1.05f;
                }
                property.setSaturation(sat + 1.0f);
                break;
            case 6:
                property.setFade(value / 100.0f);
                break;
            case 7:
                property.setHighlight((50.0f + value * 0.75f) / 50.0f);
                break;
            case 8:
                property.setShadow((50.0f + value * 0.55f) / 50.0f);
                break;
            case 10:
                property.setHue(value / 5.0f);
                break;
            case 11:
                property.setVignette(value / 100.0f);
                break;
            case 12:
                // Slider 0 stores exactly 0; any other value lands in 0.11..0.71, e.g. 50 stores
                // 0.41.
                property.setSharpen(value != 0.0f ? value / 100.0f * 0.6f + 0.11f : 0.0f);
                break;
            case 13:
                property.setGrain(value / 100.0f * 0.04f);
                break;
            case 14:
                property.setFileGrain(value / 100.0f * 0.04f);
                break;
        }
    }

    /**
     * Refreshes every item's flag from the same property, treating each index as the slot of that
     * number; a null or empty list does nothing.
     */
    public static void applyAll(List<AdjustItem> items, FilterProperty property) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            updateChangedFlag(items, i, property);
        }
    }
}
