package app.model;

/**
 * Event: Asks the draft list to save its selected drafts.
 */
public class Layer {
}
