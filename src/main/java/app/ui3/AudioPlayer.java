/*
 * Plays one audio file at a time through a single MediaPlayer and relays its events to registered
 * PlayerListener objects. play resets and prepares the player. onPrepared then marks it prepared,
 * reports the duration and progress 0, and calls resume, which starts playback and a 50 ms polling
 * loop run by ProgressHandler. Each tick reads the position and reports it, or pauses and rewinds
 * at the end of the track. The prepared flag gates seeking and polling, errorReported limits
 * failure toasts, and release drops the handler, the listeners and the player.
 */
package app.ui3;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.jalralin.instashot.InstashotApplication;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import app.image.GlLog;
import app.util2.AppToast;
import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener
{

    private ArrayList<PlayerListener> listeners;
    /**
     * True only between onPrepared and the next play or release; seekTo and updateProgress do
     * nothing while it is false.
     */
    private boolean prepared;
    private MediaPlayer player;
    private ProgressHandler progressHandler;
    /**
     * Keeps the R.string.nv toast to one per run of failures from initPlayer or onError; a
     * successful play clears it.
     */
    private boolean errorReported;

    public AudioPlayer()
    {
        initPlayer();
        listeners = new ArrayList<>(1);
        progressHandler = new ProgressHandler(this);
    }

    /**
     * Registers this object for all five MediaPlayer callbacks before any source is set; any
     * exception is printed and shows the toast unless errorReported is already set.
     */
    private void initPlayer()
    {
        try {
        player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
            if (!errorReported) {
                errorReported=true;
                AppToast.showTextRes(InstashotApplication.getAppContext(), R.string.nv);
            }
        }
	}

    private void notifyProgress(int progress)
    {
        if(listeners==null||listeners.isEmpty())
        {return;}
        Iterator<PlayerListener> array = listeners.iterator();
        PlayerListener listener;
        while (array.hasNext())
        {
            listener = array.next();
            listener.onPlaybackProgress(progress);
        }

    }

    /**
     * Queued ticks are removed before posting, so at most one is pending and repeated calls never
     * speed up polling; 50 ms gives about 20 updates a second.
     */
    private void scheduleProgressUpdate()
    {
        if (progressHandler!=null)
        {
            progressHandler.removeMessages(0);
            progressHandler.sendEmptyMessageDelayed(0,50);
        }
    }

    private void cancelProgressUpdate()
    {
        if (progressHandler!=null)
        {
            progressHandler.removeMessages(0);
        }
    }

    private void updateProgress()
    {
        if (!prepared||player==null)
        {
            return;
        }
        int position = player.getCurrentPosition();

        if (position<0)
        {
            position=0;
        }

        // At or past the end, the track is paused and rewound instead of reported. With duration
        // 30000 and position 30000, this pauses and calls seekTo(0), and the later onSeekComplete
        // reports 0.
        if (position>=getDuration())
        {
            pause();
            seekTo(0);
            return;
        }

        notifyProgress(position);
    }

    public void addListener(PlayerListener listener)
    {
        if(listener!=null&&listeners!=null) {
            listeners.add(listener);
        }
    }

    public int getDuration()
    {
        if (player==null)
        {
            return 0;
        }
        return player.getDuration();
    }

    public boolean isPlaying()
    {
        return player!=null&&player.isPlaying();
    }

    /**
     * Clears prepared and stops polling before the reset, so no tick reads the old source; prepare
     * runs on the calling thread before start. Only IOException is caught, and it always shows the
     * toast.
     */
    public void play(String filepath)
    {
        try {
            prepared=false;
            cancelProgressUpdate();
            player.reset();

            player.setDataSource(filepath);
            player.prepare();
            player.start();
            errorReported=false;
        } catch (IOException e) {
            AppToast.showTextRes(InstashotApplication.getAppContext(), R.string.nv);
            e.printStackTrace();

        }

    }

    /**
     * Polling stops even if the player was already paused.
     */
    public void pause()
    {
        if (player!=null) {
            if(player.isPlaying()) {
                player.pause();
            }
            cancelProgressUpdate();
        }
    }

    public void resume()
    {

        if (player!=null) {
            player.start();
            scheduleProgressUpdate();
        }
    }

    public void release()
    {
        prepared=false;
        cancelProgressUpdate();
        progressHandler=null;

        if(listeners!=null&&!listeners.isEmpty())
        {
            listeners.clear();
            listeners=null;
        }


        if (player!=null) {
            player.release();
            player=null;
        }
    }

    public void removeListener(PlayerListener listener)
    {
        if(listener!=null&&listeners!=null) {
            listeners.remove(listener);
        }
    }

    /**
     * Maps a fraction of the track to milliseconds and truncates: 0.25 of a 200000 ms track seeks
     * to 50000.
     */
    public void seekToFraction(float percent)
    {
        seekTo((int)(percent*getDuration()));
    }

    public void seekTo(int millis)
    {
        GlLog.logError(StringDecoder.decode("", "") + millis);

        if (prepared&&player!=null) {
                player.seekTo(millis);
            }
    }

    @Override
    public void onCompletion(final MediaPlayer p1)
    {
        GlLog.logError(StringDecoder.decode("", "") + prepared);
        // Polling stops, and a prepared player is rewound so the next resume starts from 0; the
        // onSeekComplete from that rewind then reports position 0.
        if (player!=null) {
            cancelProgressUpdate();
            if (prepared) {
                    player.seekTo(0);
            }
        }

        if(listeners==null||listeners.isEmpty()){return;}

        for (PlayerListener listener1 : listeners)
        {
            listener1.onPlaybackCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer p1, int p2, int p3)
    {

        GlLog.logError(StringDecoder.decode("", ""));
        if (!errorReported)
        {
            errorReported=true;
            AppToast.showTextRes(InstashotApplication.getAppContext(),R.string.nv);
        }
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer p1, int p2, int p3)
    {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer p1)
    {
        if (player!=null) {
            // prepared is set before the listeners run, so any seek they make takes effect; resume
            // then starts playback and polling.
            prepared=true;

            int duration = getDuration();
            if(listeners!=null&&!listeners.isEmpty()) {
                for (PlayerListener listener1 : listeners) {
                    listener1.onPlayerPrepared(duration);
                }
            }
            notifyProgress(0);
            resume();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer p1) {
        if (player!=null)
        {
            // Reports the new position at once, then polls again only while playing, so a seek
            // while paused updates listeners without restarting the loop.
            cancelProgressUpdate();
            updateProgress();
            if(player.isPlaying())
            {
                scheduleProgressUpdate();
            }
        }
    }

    /**
     * Holds its AudioPlayer through a WeakReference, so queued ticks do not keep it alive; the
     * no-argument Handler constructor binds to the Looper of the thread that creates it.
     */
    private static class ProgressHandler extends Handler
    {

        private WeakReference<AudioPlayer> owner;

        ProgressHandler(AudioPlayer owner)
        {
            this.owner=new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            AudioPlayer player = owner.get();
            // Ends the loop without rescheduling once the owner has been collected or released.
            if (player==null||player.player==null)
            {
                return;
            }
            player.updateProgress();
            // Each tick posts the next one, so polling runs until it is cancelled or the check
            // above stops it.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 50);
        }
    }


    public interface PlayerListener
    {
        void onPlayerPrepared(int duration);
        void onPlaybackProgress(int progress);
        void onPlaybackCompleted();
    }
}
