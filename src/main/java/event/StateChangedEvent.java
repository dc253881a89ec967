package event;

/**
 * Posted on the event bus when a sticker edit ends (StickerEditPresenter), so that subscribers
 * refresh what they show of the edited items.
 */
public class StateChangedEvent {
}
