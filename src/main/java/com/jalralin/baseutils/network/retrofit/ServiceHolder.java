package com.jalralin.baseutils.network.retrofit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jh.s_2;

public final class ServiceHolder {
  /**
   * Shared across threads, hence the concurrent map.
   */
  public static final Map<String, s_2> serviceCache =  new ConcurrentHashMap<>(2);

  public static volatile s_2 defaultRetrofit;

  /**
   * Throws IllegalStateException until defaultRetrofit has been assigned.
   */
  public static <T> T create(Class<T> cls) {
    s_2 retrofit = defaultRetrofit;
    Utils.checkState(retrofit != null, "DEFAULT == null");
    return retrofit.c(cls);
  }
}
