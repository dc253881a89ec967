package app.export2;

import java.util.ArrayList;
import java.util.List;

/**
 * Device models given the full feature set; none are listed here, so the purchase check decides for every device.
 */
public class MediaConfig {
    public static final List<String> deviceList = new ArrayList<>();
}
