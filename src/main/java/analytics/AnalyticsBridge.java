/*
 * Holds one delegate object for its whole life. Each public method passes its arguments to a
 * single delegate method and returns that method's result unchanged. The only logic added here is
 * a few fixed flag arguments.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.y2_2;

import listener.ProgressImageTarget;

import java.util.List;
import java.util.Map;

/** Thin wrapper that passes every call on to the measurement client. */
public class AnalyticsBridge {
  /**
   * Set once in the constructor and read by every method. It is never replaced.
   */
  private final y2_2 delegate;

  public AnalyticsBridge(y2_2 delegate) {
    this.delegate = delegate;
  }

  public static AnalyticsBridge create(
      Context context, String origin, String name, String version, Bundle extras) {
    // The bridge comes from the object returned by the delegate type's static u factory, through
    // its r call, rather than from the constructor above.
    return y2_2.u(context, origin, name, version, extras).r();
  }

  public void endSession(String origin) {
    delegate.G(origin);
  }

  public void logEvent(String origin, String name, Bundle model) {
    delegate.H(origin, name, model);
  }

  public void beginSession(String origin) {
    delegate.I(origin);
  }

  public long getCurrentTime() {
    return delegate.p();
  }

  public String getAppInstanceId() {
    return delegate.w();
  }

  public String getGmpAppId() {
    return delegate.x();
  }

  public List<Bundle> getConditionalUserProperties(String origin, String name) {
    return delegate.B(origin, name);
  }

  public String getCurrentScreenName() {
    return delegate.y();
  }

  public String getCurrentScreenClass() {
    return delegate.z();
  }

  public String getAppId() {
    return delegate.A();
  }

  public int getMaxUserProperties(String origin) {
    return delegate.o(origin);
  }

  public Map<String, Object> getUserProperties(
      String origin, String fontFamily, boolean paint_flags) {
    return delegate.C(origin, fontFamily, paint_flags);
  }

  public void setConditionalUserProperty(
      String origin, String name, Bundle conditionalUserProperty) {
    delegate.K(origin, name, conditionalUserProperty);
  }

  public void setDefaultEventParameters(Bundle defaultEventParameters) {
    // Shares delegate method q with getConsentSettings. The false flag here, against true there,
    // is the only difference, and the result is dropped.
    delegate.q(defaultEventParameters, false);
  }

  public Bundle getConsentSettings(Bundle defaultEventParameters) {
    // Same call as setDefaultEventParameters, but with the flag set to true, and the returned
    // Bundle is passed back to the caller.
    return delegate.q(defaultEventParameters, true);
  }

  public void registerListener(EventListener listener) {
    delegate.b(listener);
  }

  public void setConsent(Bundle bundle) {
    delegate.c(bundle);
  }

  public void setEventParameters(Bundle defaultEventParameters) {
    delegate.d(defaultEventParameters);
  }

  public void setCurrentScreen(Activity activity, String currentScreenName, String screenClassOverride) {
    delegate.e(activity, currentScreenName, screenClassOverride);
  }

  public void setUserProperty(String origin, String name, Object value) {
    // The fourth argument is always true, so callers cannot choose it.
    delegate.g(origin, name, value, true);
  }

  /**
   * Declared final, so subclasses cannot change how data collection is toggled.
   */
  public final void setDataCollectionEnabled(boolean enabled) {
    delegate.f(enabled);
  }

  /**
   * Adds no members of its own. It only gives ProgressImageTarget the type that registerListener
   * accepts.
   */
  public interface EventListener extends ProgressImageTarget {}
}
