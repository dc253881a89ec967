package storage.mmkv;

import java.util.Arrays;
import java.util.List;

/**
 * MMAP的配置
 */
public class MmkvConfig {

    /**
     * 使用服务存储的mmkv名称
     */
    public static final List<String> serviceNames = Arrays.asList("ServiceMMKV", "videoserviceonly");
}
