/*
 * Lets a fragment report its own user visibility to the checks in FragmentUtils.
 */
package ui.fragment;

public interface VisibilityCheckable {
    boolean isUserVisible();
}
