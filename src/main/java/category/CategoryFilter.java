package category;

/**
 * Sorts categories into the main list and the extra list of effect categories (ids 12 to 21, as AnimationParams.isEffectCategory).
 */
public class CategoryFilter {
    public static boolean isExtraCategory(int categoryId) {
        return categoryId >= 12 && categoryId <= 21;
    }
}
