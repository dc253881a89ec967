/*
 * Marker view type that adds nothing to the base refresh and enable callbacks.
 */
package app.edit.delegate;

public interface FreezeView extends BaseView {
}
