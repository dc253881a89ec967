package app.ads;

import adconfig.RemoteConfig;

public class AdCooldown {

    public static boolean isCooldownActive() {
        long cooldownEnd = RemoteConfig.getInstance().getCooldownEndMillis();
        return System.currentTimeMillis() < cooldownEnd;
    }
}
