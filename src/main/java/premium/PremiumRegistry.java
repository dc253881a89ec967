package premium;

import app.premium.MonthlySku;
import app.premium.YearlySku;

/**
 * Registers, once, the listeners that report the rewarded-ad and the purchase state of the two
 * premium keys.
 */
public class PremiumRegistry {
    public static final PremiumRegistry registry = new PremiumRegistry();
    private boolean registered;

    public void register() {
        if (registered) {
            return;
        }
        registered = true;
        MonthlySku.INSTANCE.registerListener();
        YearlySku.INSTANCE.registerListener();
    }
}
