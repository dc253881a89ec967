/*
 * An AdCallback declaring no members; GlitchInitializer passes a new one to AdSdk.init.
 */
package com.torsavia.slideshow.application;

import adcallback.AdCallback;

public final class NoOpCallback implements AdCallback {
}
