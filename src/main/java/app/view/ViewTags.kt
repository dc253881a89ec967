/*
 * Stores a nullable CellPosition in the view's tag under ViewTagKeys.key.
 */
package app.view

import android.view.View

fun View.setViewTag(cellPosition: CellPosition?) {
    setTag(ViewTagKeys.key, cellPosition)
}
