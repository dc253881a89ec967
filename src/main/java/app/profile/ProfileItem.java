package app.profile;

/**
 * Wrapper around a profile and its name.
 */

public class ProfileItem<T extends TemplateConfig> {

    /**
     * Cover path resolved from the profile's cover config.
     */
    public String resolvedPath;

    public String name;

    public T profile;

    /**
     * null means the flag is unset, as distinct from true or false.
     */
    public Boolean lockedFlag = null;
    public boolean modified = false;
    public boolean deleted = false;


    public ProfileItem(String name) {
        this.name = name;
    }

    /**
     * profile must be non-null, because resolveCover reads its coverConfig. An item built this way
     * starts as modified.
     */
    public ProfileItem(T profile, String name) {
        this.name = name;
        this.profile = profile;
        resolvedPath = resolveCover();
        modified = true;
    }

    /**
     * Returns the cover path of the profile's cover config, or null without one.
     */
    private String resolveCover() {
        CoverConfig coverConfig = profile.coverConfig;
        if (coverConfig != null)
            return coverConfig.findValidCover();

        return null;
    }

    /**
     * Resolves the cover path again.
     */
    public void refreshPath() {
        resolvedPath = resolveCover();
    }

    /**
     * Does not update resolvedPath; call refreshPath after changing the profile.
     */
    public void setProfile(T profile) {
        this.profile = profile;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

}
