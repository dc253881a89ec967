/*
 * Stand-in for the second table of shader keys of the native GPU image library (see
 * GPUImageNativeLibrary): only the keys that the filters ask for.
 */
package jp.co.cyberagent.android.gpuimage;

public enum a2_2 {
    HSL_SHADER, I, K0, O1, P1, U
}
