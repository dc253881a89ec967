/*
 * Callback pair through which a draft manager reports drafts that were updated or removed.
 */
package app.draft;

import java.util.List;

import app.profile.ProfileItem;
import app.profile.TemplateConfig;

public interface DraftObserver<T extends TemplateConfig> {
    void onDraftsUpdated(List<ProfileItem<T>> profiles);
    void onDraftsRemoved(List<ProfileItem<T>> profiles);
}
