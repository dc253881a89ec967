package app.draft;

import java.util.List;

import app.draft2.DraftEntry;
import app.draft2.ItemConfig;

public interface ResultCallback<T extends ItemConfig> {
    void onItemsLoaded(List<DraftEntry<T>> entries);

    void onItemsChanged(List<DraftEntry<T>> entries);
}
