/*
 * Key built from three classes, meant for hash lookups. The first two classes must be non-null
 * because equals and hashCode call methods on them, while the third may be null and then adds 0 to
 * the hash. The no-argument constructor plus setClasses lets one instance be refilled for each
 * lookup. Changing a key that is already stored in a hash map changes its hash, though.
 */
package app.util5;

/** A class for creating a key with several different {@link java.lang.Class}es. */
public class MultiClassKey {
    private Class<?> firstClass;
    private Class<?> secondClass;
    private Class<?> thirdClass;

    /**
     * Empty constructor so that a key can be reused for lookups via {@link #setClasses}.
     */
    public MultiClassKey() {

    }

    public MultiClassKey(Class<?> firstClass, Class<?> secondClass, Class<?> thirdClass) {
        setClasses(firstClass, secondClass, thirdClass);
    }

    public void setClasses(Class<?> firstClass, Class<?> secondClass, Class<?> thirdClass) {
        this.firstClass = firstClass;
        this.secondClass = secondClass;
        this.thirdClass = thirdClass;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiClassKey that = (MultiClassKey) o;

        // The other key's classes may be null here, since Class.equals just returns false for
        // them.
        if (!firstClass.equals(that.firstClass)) return false;
        if (!secondClass.equals(that.secondClass)) return false;
        return com.bumptech.glide.util.Util.bothNullOrEqual(thirdClass, that.thirdClass);

    }

    @Override
    public int hashCode() {
        int result = firstClass.hashCode();
        // Standard 31-multiplier combination, so swapping first and second gives a different hash.
        result = 31 * result + secondClass.hashCode();
        result = 31 * result + (thirdClass != null ? thirdClass.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only the first two classes are printed.
        return "MultiClassKey{" + "first=" + firstClass + ", second=" + secondClass + '}';
    }
}
