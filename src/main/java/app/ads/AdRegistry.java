package app.ads;

import java.util.HashMap;
import java.util.Map;

public class AdRegistry {

    private static final Map<String, AdController> instances = new HashMap<>();

    static Map<String, AdController> getInstances() {
        return instances;
    }
}
