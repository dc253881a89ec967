/*
 * Callbacks a delegate uses to redraw its view and toggle enablement.
 */
package app.edit.delegate;

public interface BaseView {
    public void refresh();

    public void setEnabledState(boolean enabled);
}
