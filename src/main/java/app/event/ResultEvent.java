package app.event;

import com.jalralin.instashot.common.LabelEntry;

/**
 * Event: the name input dialog finished with the given label.
 */
public class ResultEvent {
    public LabelEntry label;
}
