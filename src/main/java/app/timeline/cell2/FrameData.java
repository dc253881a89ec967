package app.timeline.cell2;

/**
 * A horizontal span in pixels, from left to right; CellInfoLoader keeps the screen span and the
 * part of a clip that falls inside it.
 */
public class FrameData {
    public float left;
    public float right;

    public FrameData(float left, float right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public String toString() {
        return "FrameData{left=" + left + ", right=" + right + '}';
    }
}
