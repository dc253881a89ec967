// Stand-in for the ad SDK's start-up registration of the app's ad units. No ad network is
// reached here, so there is no unit to register.
package app.ads.config;

public class AdSetup {
    private static boolean registered;

    public static void register() {
        registered = true;
    }

    public static boolean isRegistered() {
        return registered;
    }
}
