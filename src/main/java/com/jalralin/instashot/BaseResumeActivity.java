package com.jalralin.instashot;

public abstract class BaseResumeActivity
  extends androidx.appcompat.app.AppCompatActivity
{
  // Hook for subclasses, called after the activity is paused.
  public void releaseOnPause() {}
  
  @Override
  protected void onPause()
  {
    super.onPause();
    // Runs after super.onPause(), so subclasses release resources only once the framework pause
    // has completed.
    releaseOnPause();
  }
}
