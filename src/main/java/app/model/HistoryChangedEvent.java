/*
 * Event with no data, posted on the event bus whenever history changes.
 */
package app.model;

public class HistoryChangedEvent {

    public HistoryChangedEvent() {
    }
}
