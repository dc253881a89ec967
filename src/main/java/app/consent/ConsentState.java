package app.consent;

/**
 * The user's answer to the ad consent request; UNKNOWN until the user has answered.
 */
public enum ConsentState {
    UNKNOWN,
    EXPLICIT_YES,
    EXPLICIT_NO
}
