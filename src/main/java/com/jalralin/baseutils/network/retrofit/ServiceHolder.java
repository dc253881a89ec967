/*
 * Holds a shared default Retrofit and a thread-safe map of named instances; create builds a
 * service from the default and throws IllegalStateException if none was set.
 */
package com.jalralin.baseutils.network.retrofit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;

public final class ServiceHolder {
  public static final Map<String, Retrofit> serviceCache =  new ConcurrentHashMap<>(2);

  public static volatile Retrofit defaultRetrofit;

  public static <T> T create(Class<T> cls) {
    Retrofit retrofit = defaultRetrofit;
    Utils.checkState(retrofit != null, "DEFAULT == null");
    return retrofit.create(cls);
  }
}
