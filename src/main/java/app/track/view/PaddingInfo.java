/*
 * Mutable padding holder; TextIconRenderer.computeAnchorRect reads values at indices 0, 2 and 3
 * plus paddingTop and paddingBottom.
 */
package app.track.view;

public class PaddingInfo {
	public float paddingStart;
	public float paddingTop;
	public float paddingBottom;
	public float[] values;
}
