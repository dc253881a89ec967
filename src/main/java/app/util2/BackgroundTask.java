package app.util2;

import app.util.AppLog;
import strings.StringDecoder;

import java.util.concurrent.Callable;

public class BackgroundTask {

  private static void logSubscribe(String name, oh.b_2 disposable) {
    AppLog.error(name, StringDecoder.decode("", ""));
  }

  private static void logFinished(String name) {
    AppLog.error(name, StringDecoder.decode("", ""));
  }

  public static <T> void runInBackground(Callable<? extends T> callable, String name) {
    kh.h_2.n(new Callable<T>() {
      @Override
      public T call() {
        AppLog.error(name, StringDecoder.decode("", "") + Thread.currentThread().getName());
        try {
          return callable.call();
        } catch (Exception e) {
          e.printStackTrace();
          AppLog.error(name, StringDecoder.decode("", "") + e.getMessage());
          return null;
        }
      }
    }).C(ei.a_2.c()).s(nh.a_2.a()).k(disposable -> logSubscribe(name, disposable)).h(() -> logFinished(name)).w();
  }
}
