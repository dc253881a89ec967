/*
 * Converts between editor slider positions and the fields of a GPUImage ImageAdjustment, keyed by
 * a tool index. applyAdjustment maps a slider value onto one field. buildRange runs the inverse
 * mapping and adds the slider's bounds. updateFlag marks a ToolItem selected when its field has
 * moved away from neutral. applyAll treats list position as the tool index, so items must be
 * ordered to match the switch cases. Indices 5 and 9 have no slider mapping and are handled only
 * by updateFlag.
 */
package app.material;

import app.effect.AdjustProgress;
import app.ratio.ToolItem;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

public class FilterAdjuster {

    /**
     * Indices 5 and 9, and any index outside the listed cases, leave the adjustment untouched. For
     * example, brightness slider 25 gives 0.5, and contrast slider 50 gives 50/50*0.3+1 = 1.3.
     */
    public static void applyAdjustment(ImageAdjustment adjust, int index, float value) {
        switch (index) {
            case 0:
                adjust.setBrightness(value / 50.0f);
                break;
            case 1:
                adjust.setContrast((value / 50.0f) * 0.3f + 1.0f);
                break;
            case 2:
                adjust.setSharpness(value / 50.0f);
                break;
            case 3:
                // Slider 50 maps to 50*-0.5/100+1 = 0.75 and slider 0 maps to the neutral 1.0, so
                // raising the slider lowers the scale.
                adjust.setScale((value * (-0.5f) / 100.0f) + 1.0f);
                break;
            case 4:
                float hueValue = value / 50.0f;
                // Only positive hue is stretched by 1.05. Slider 50 becomes 1.05 and is stored as
                // 2.05, while slider -50 stays -1 and is stored as 0; buildRange divides by 1.05
                // only on the positive side to undo this.
                if (hueValue > 0.0f) {
                    hueValue *= 1.05f;
                }
                adjust.setHue(hueValue + 1.0f);
                break;
            case 6:
                adjust.setExposure(value / 100.0f);
                break;
            case 7:
                adjust.setGamma(((value * 0.75f) + 50.0f) / 50.0f);
                break;
            case 8:
                adjust.setVignette(((value * 0.55f) + 50.0f) / 50.0f);
                break;
            case 10:
                adjust.setSaturation(value / 5.0f);
                break;
            case 11:
                adjust.setHighlight(value / 100.0f);
                break;
            case 12:
                // Zero is kept exactly zero instead of becoming 0.11, so an untouched slider stays
                // neutral for updateFlag; slider 50 gives 0.5*0.6+0.11 = 0.41.
                adjust.setWhiteBalance(value != 0.0f ? (((value / 100.0f) * 0.6f) + 0.11f) : 0.0f);
                break;
            case 13:
                // Slider 100 gives 0.04, the largest value this mapping produces over the 0 to 100
                // range.
                adjust.setShadow((value / 100.0f) * 0.04f);
                break;
            case 14:
                adjust.setGrain((value / 100.0f) * 0.04f);
                break;
        }
    }

    /**
     * Each case inverts the matching formula in applyAdjustment, so a round trip returns the
     * slider value. For example, scale 0.75 gives 200*(1-0.75) = 50, and gamma 1.75 gives
     * (0.75*50)/0.75 = 50. Bounds default to 0..100, and the two-sided tools override them to
     * -50..50.
     */
    public static AdjustProgress.Range buildRange(ImageAdjustment adjust, int index) {
        float value;
        int min = 0;
        int max = 100;
        switch (index) {
            case 0:
                value = adjust.getBrightness() * 50.0f;
                min = -50;
                max = 50;
                break;
            case 1:
                value = ((adjust.getContrast() - 1.0f) * 50.0f) / 0.3f;
                min = -50;
                max = 50;
                break;
            case 2:
                value = adjust.getSharpness() * 50.0f;
                min = -50;
                max = 50;
                break;
            case 3:
                value = 200.0f*(1 -adjust.getScale());
                min = -50;
                max = 50;
                break;
            case 4:
                float curveValue = adjust.getHue() - 1.0f;
                if (curveValue > 0.0f) {
                    curveValue /= 1.05f;
                }
                value = curveValue * 50.0f;
                min = -50;
                max = 50;
                break;
            case 6:
                value = adjust.getExposure() * 100.0f;
                break;
            case 7:
                value = ((adjust.getGamma() - 1.0f) * 50.0f) / 0.75f;
                min = -50;
                max = 50;
                break;
            case 8:
                value = ((adjust.getVignette() - 1.0f) * 50.0f) / 0.55f;
                min = -50;
                max = 50;
                break;
            case 10:
                value = adjust.getSaturation() * 5.0f;
                min = -50;
                max = 50;
                break;
            case 11:
                value = adjust.getHighlight() * 100.0f;
                break;
            case 12:
                // Zero reads back as zero, matching the special case in applyAdjustment; 0.41
                // reads back as (0.41-0.11)*100/0.6 = 50.
                value = adjust.getWhiteBalance() == 0.0f ? 0.0f : (adjust.getWhiteBalance() - 0.11f) * 100.0f / 0.6f;
                break;
            case 13:
                value = (adjust.getShadow() * 100.0f) / 0.04f;
                break;
            case 14:
                value = (adjust.getGrain() * 100.0f) / 0.04f;
                break;
            default:
                // An index with no slider mapping returns value -1 with bounds -50..50.
                value = -1.0f;
                min = -50;
                max = 50;
                break;
        }
        AdjustProgress.Range range = new AdjustProgress.Range();
        range.min = min;
        range.max = max;
        range.value = value;
        return range;
    }

    public static void applyAll(List<ToolItem> items, ImageAdjustment adjust) {
        // A null or empty list does nothing.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                updateFlag(items, i, adjust);
            }
        }
    }

    public static void updateFlag(List<ToolItem> items, int index, ImageAdjustment adjust) {
        // The item is fetched before the switch, so the index must be valid for the list even when
        // the case ends up doing nothing.
        ToolItem item = items.get(index);
        boolean changed = false;
        switch (index) {
            case 0:
                // 5.0E-4 is the tolerance for counting a field as changed. Contrast, scale, hue,
                // gamma and vignette are compared against their neutral 1, and the rest against 0;
                // for brightness this tolerance equals slider 0.025.
                changed = Math.abs(adjust.getBrightness()) >= 5.0E-4f;
                break;
            case 1:
                changed = Math.abs(1.0f - adjust.getContrast()) >= 5.0E-4f;
                break;
            case 2:
                changed = Math.abs(adjust.getSharpness()) >= 5.0E-4f;
                break;
            case 3:
                changed = Math.abs(1.0f - adjust.getScale()) >= 5.0E-4f;
                break;
            case 4:
                changed = Math.abs(1.0f - adjust.getHue()) >= 5.0E-4f;
                break;
            case 6:
                changed = Math.abs(adjust.getExposure()) >= 5.0E-4f;
                break;
            case 7:
                changed = Math.abs(1.0f - adjust.getGamma()) >= 5.0E-4f;
                break;
            case 8:
                changed = Math.abs(1.0f - adjust.getVignette()) >= 5.0E-4f;
                break;
            case 9:
                // Selected when temperature is off neutral with a nonzero lut index, or when tint
                // is off neutral with a nonzero curve index; an off-neutral value alone is not
                // enough.
                changed = (!(Math.abs(adjust.getTemperature()) < 5.0E-4f) && adjust.getLutIndex() != 0)
                        || (!(Math.abs(adjust.getTint()) < 5.0E-4f) && adjust.getCurveIndex() != 0);
                break;
            case 10:
                changed = Math.abs(adjust.getSaturation()) >= 5.0E-4f;
                break;
            case 11:
                changed = Math.abs(adjust.getHighlight()) >= 5.0E-4f;
                break;
            case 12:
                changed = Math.abs(adjust.getWhiteBalance()) >= 5.0E-4f;
                break;
            case 13:
                changed = Math.abs(adjust.getShadow()) >= 5.0E-4f;
                break;
            case 14:
                changed = Math.abs(adjust.getGrain()) >= 5.0E-4f;
                break;
            case 5:
                // HSL selection comes from the HSL object's own identity check, and the return
                // skips the shared assignment below.
                item.selected = !adjust.getHsl().isIdentity();
                return;
            default:
                // Unlisted indices return without touching the item's selected state.
                return;
        }
        item.selected = changed;
    }
}
