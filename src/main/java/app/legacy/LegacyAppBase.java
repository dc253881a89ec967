package app.legacy;

import appbase.BaseApplication;

/**
 * Kept only for older callers; it adds nothing to BaseApplication.
 */
@Deprecated
public class LegacyAppBase extends BaseApplication {
}
