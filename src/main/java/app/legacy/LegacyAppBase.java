package app.legacy;

import core.AppBase;

/**
 * Kept only for older callers; it adds nothing to AppBase.
 */
@Deprecated
public class LegacyAppBase extends AppBase {
}
