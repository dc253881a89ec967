/*
 * Receives the four slot events that AdSource relays, each with the slot concerned.
 */
package app.ads;

public interface AdSourceListener {

    void onAdEnded(AdSlot2 ad);

    void onAdStarted(AdSlot2 ad);

    void onAdClicked(AdSlot2 ad);

    void onAdFailed(AdSlot2 ad);
}
