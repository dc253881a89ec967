/*
 * Empty base type with no members that PipEffectData extends; @Keep stops code shrinkers such as
 * R8 or ProGuard from removing or renaming it.
 */
package jp.co.cyberagent.android.gpuimage.entity;

import androidx.annotation.Keep;

@Keep
public class BaseData {
}
