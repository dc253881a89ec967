/*
 * Drives a clip-editing screen on top of BaseClipPresenter. On create it captures the current clip
 * and sends the view that clip's type, which is kept in its rotation field, along with the clip
 * manager's global ratio. applyDuration and applyClipType pause playback, change the aspect ratio
 * and the per-clip types, then refresh every clip index, the player and the view. Applying type 7
 * sets it only on the first clip, and only when that clip is current; every other clip is reset to
 * 1. Player position changes go to the view, and play state goes to the host when it is a
 * VideoEditActivity.
 */
package app.edit.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.mvp.presenter.BaseClipPresenter;

import views.ClipEditView;

import java.util.ArrayList;
import java.util.List;

public class ClipEditPresenter extends BaseClipPresenter<ClipEditView> {

    /**
     * Captured once in onCreate. While it is null, applyDuration does nothing and getCurrentType
     * reports 1; updateView reads it without a check, so that method needs it set.
     */
    private VideoClipItem editClip;

    public ClipEditPresenter(ClipEditView view) {
        super(view);
    }

    /**
     * 播放的过程
     * @param currentPosition 当前播放器的事件戳
     */
    @Override
    public void onPositionChanged(long currentPosition) {
        super.onPositionChanged(currentPosition);
        // Keeps the view's position in step with each position the player reports.
        view.seekTo(currentPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * onCreate 获取当前 VideClip
     */
    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle extra) {
        super.onCreate(intent, savedInstanceState, extra);
        // Later type reads go through this reference, while applyClipType fetches the current clip
        // again.
        editClip = getCurrentClip();
        if(editClip == null){
            return;
        }
        updateView();
    }

    @Override
    public void onStateChanged(int playState, int trackState, int spanIndex, int pictureIndex) {
        super.onStateChanged(playState, trackState, spanIndex, pictureIndex);
        AppCompatActivity activity = view.getHostActivity();
        // Only a VideoEditActivity host receives the play state; other hosts are skipped.
        if(activity instanceof VideoEditActivity){
            ((VideoEditActivity)activity).notifyPlayerState(playState);
        }
    }

    @Override
    public String getLogTag() {
        return null;
    }

    public void applyDuration(float duration) {
        if (editClip == null) {
            return;
        }
        // The given ratio is applied first, but applyClipType then sets the ratio again from
        // getRatioFor for the chosen type.
        pausePlayback2();
        setAspectRatio(duration);
        // Any type other than 2 is reapplied as 1. For example, a clip at type 7 goes through
        // applyClipType(1), whose speed-clip branch resets every clip to 1.
        if(getCurrentType() != 2){
            applyClipType(1);
        }else{
            applyClipType(2);
        }

        // Read after applyClipType, so the flag and the passed rotation reflect the updated type.
        view.selectRatio(getCurrentType() == 7, duration, editClip.getRotation());
    }

    public int getCurrentType(){
        if(editClip == null){
            return 1;
        }
        return editClip.getRotation();
    }

    public void updateView(){
        int type = editClip.getRotation();
        float duration = mClipManager.getGlobalRatio();
        view.selectRatio(type == 7, duration, type);
    }

    /**
     * Stops at the first clip whose stored type is 7; an empty clip list gives false.
     */
    private boolean hasSpeedClip() {
        boolean hasSpeedClip = false;
        for(VideoClipItem item: mClipManager.getClips()){
            hasSpeedClip = (item.getRotation() == 7);
            if(hasSpeedClip){
                break;
            }
        }
        return hasSpeedClip;
    }

    /**
     * Only when switching to 7 and the captured clip is the manager's first clip. The base ratio
     * becomes width over height, with 1.0f forcing float division; for example, 1920 by 1080 gives
     * about 1.778.
     */
    private void removeClipIfSpeed(int type){
        if(type == 7){
            VideoClipItem clip = mClipManager.getClip(0);
            if(clip == editClip){
                mClipManager.setBaseRatio(editClip.getMediaWidth() * 1.0f / editClip.getMediaHeight());
            }
        }
    }

    public void applyClipType(int type) {
        if(player == null){
            return;
        }
        // Playback is paused before any clip changes, and the base ratio may already be updated
        // even when a later check returns early.
        pausePlayback2();
        removeClipIfSpeed(type);
        // 当前点击的VideoClip
        VideoClipItem clip = getCurrentClip();
        if(clip == null){
            return;
        }
        // 当前的片段下标
        int currentIndex = getCurrentIndex();
        boolean speedClip = hasSpeedClip();
        // Type 7 is refused when some clip already has it, unless the current clip is the first
        // one.
        if (speedClip && type == 7 && currentIndex != 0) {
            return;
        }
      setAspectRatio(mClipManager.getRatioFor(type));
        if (type == 7) {
            // Every matrix is rebuilt because other clips can lose their type here.
            for(int i =0; i< mClipManager.getClipCount(); i++){
                VideoClipItem item = mClipManager.getClip(i);
                if(i == 0 && currentIndex == 0){
                    item.setRotation(type);
                }else{
                    item.setRotation(1);
                }
                item.updateMatrix();
            }
        }else if(speedClip && type == 1){
            // Leaving type 7 sets the current clip and all others to 1.
            for(int i =0; i< mClipManager.getClipCount(); i++){
                VideoClipItem item = mClipManager.getClip(i);
                if(item == clip){
                    item.setRotation(type);
                }else{
                    item.setRotation(1);
                }
                item.updateMatrix();
            }
        }else{
            // No type 7 is involved, so only the current clip is changed.
            clip.setRotation(type);
            clip.updateMatrix();
        }

        // All indexes are refreshed because the branches above may have changed more than one
        // clip.
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < mClipManager.getClipCount(); i++) {
            indexes.add(i);
        }
        updateClipsAt(indexes);
        if(type == 7){
            view.selectRatio(true, mClipManager.getGlobalRatio(), editClip.getRotation());
        }
        // Refreshes the player, then seeks to its current position.
        player.refresh();
        seekAndUpdate(player.getCurrentPosition());
    }

}
