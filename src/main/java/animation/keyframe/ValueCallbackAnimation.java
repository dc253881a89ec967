package animation.keyframe;

import value.FrameInfo;
import value.Keyframe;
import value.ValueCallback;

import java.util.Collections;

/**
 * Animation with no keyframes whose value always comes from its callback. The stored value is
 * passed as both start and end, frames are 0, and the current progress fills all three progress
 * arguments.
 */
public class ValueCallbackAnimation<K, A> extends BaseKeyframeAnimation<K, A> {
    private final FrameInfo<A> valueHolder = new FrameInfo<>();
    private final A value;

    public ValueCallbackAnimation(ValueCallback<A> valueCallback) {
        this(valueCallback, null);
    }

    public ValueCallbackAnimation(ValueCallback<A> valueCallback, A value) {
        super(Collections.<Keyframe<K>>emptyList());
        setValueCallback(valueCallback);
        this.value = value;
    }

    @Override
    public void setProgress(float progress) {
        // There are no keyframes to resolve, so progress is only stored.
        this.progress = progress;
    }

    @Override
    float getMaxProgress() {
        return 1f;
    }

    @Override
    public A getValue() {
        return valueCallback.computeValue(0, 0, value, value, getProgress(), getProgress(), getProgress());
    }

    @Override
    A getValueInternal(Keyframe<K> keyframe, float keyframeProgress) {
        return getValue();
    }

    @Override
    public void notifyValueChanged() {
        // Listeners are notified only once a callback is set.
        if (valueCallback != null) {
            super.notifyValueChanged();
        }
    }
}
