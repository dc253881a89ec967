// Stand-in for the ad SDK's full-screen ad callback (ad service, not rebuilt): the screen showing
// an app-open ad is told when the ad pauses it and when it may go on.
package adcallbacks;

public interface PauseResumeCallback {
    void onPause2();

    void onResume2();
}
