/*
 * Event class with no data and a public no-argument constructor.
 */
package app.model;

public class MarkerEvent {

    public MarkerEvent() {
    }
}
