package model;

/**
 * A transition offered to the user: its preview image and its name.
 */
public class TransitionItem {
    public final String iconUrl;
    public final String name;

    public TransitionItem(String iconUrl, String name) {
        this.iconUrl = iconUrl;
        this.name = name;
    }
}
