package app.image2;

import android.content.Context;

/**
 * A cache size as a percentage of the most memory the app may use.
 */
public class MemorySizeCalculator {
    private final int size;

    private MemorySizeCalculator(Builder builder) {
        size = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() * builder.percent / 100f);
    }

    public int getSize() {
        return size;
    }

    public static class Builder {
        private float percent = 10f;

        public Builder(Context context) {
        }

        public Builder setPercent(float percent) {
            this.percent = percent;
            return this;
        }

        public MemorySizeCalculator build() {
            return new MemorySizeCalculator(this);
        }
    }
}
