/*
 * Drives one MediaPlayer for the track that matches the current page, and ties it to the
 * activity's play button, seek bar and two time labels. The constructor picks the raw resource for
 * the start position and prepares a player. play, pause and stopPlayer then change its state, and
 * stopPlayer releases it and sets it to null so the next initPlayer builds a fresh one. While
 * playing, a runnable on the main thread refreshes the seek bar and the elapsed time every 100 ms
 * until the player is null. goTo switches tracks only when the position maps to a different
 * resource, and on completion control returns to MainActivity.scrollTonext.
 */
package com.zalvirel.rabbana40.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvirel.rabbana40.MainActivity;
import com.zalvirel.rabbana40.R;

import java.util.concurrent.TimeUnit;

public class AudioManager {

    private MediaPlayer player;
    private ImageButton btnPlay;
    private SeekBar mSeekbar;

    private Context mContext;
    /**
     * Raw resource id of the current track; initPlayer reads it, so setAudioRawId must run before
     * a new player is created.
     */
    private int audioRawId;
    private double timeElapsed = 0;
    private TextView tx_current_time;
    private TextView tx_final_time;

    private Handler durationHandler = new Handler();
    private int position;
    private MainActivity mainActivity;

    public AudioManager(MainActivity mainActivity, int position) {

        this.mainActivity = mainActivity;
        mContext = mainActivity.getApplicationContext();
        btnPlay = mainActivity.findViewById(R.id.btnPlay);
        mSeekbar = mainActivity.findViewById(R.id.seekBar);
        tx_current_time = mainActivity.findViewById(R.id.tx_current_time);
        tx_final_time = mainActivity.findViewById(R.id.tx_final_time);
        this.position = position;

        // Setup player
        setAudioRawId(position);
        initPlayer();

        // Toggles on the live player state, so a released (null) player counts as stopped and the
        // click goes to play.
        btnPlay.setOnClickListener(view -> {
            if (player != null && player.isPlaying()){
                pause();

            } else {
                play();
            }
        });

        initSeekBar();

    }


    // Setup player Media et configuration durée SeekBar
    public void initPlayer() {
        // Builds a player only when none exists. Called with a live player, it keeps that player
        // and ignores a changed audioRawId, which is why goTo calls stopPlayer first.
        if (player == null){
            try {


                // MediaPlayer.create returns null when the resource cannot be prepared; the next
                // call then throws NullPointerException, which is caught and leaves player null.
                player = MediaPlayer.create(mContext, audioRawId);
                // At the end of a track the elapsed label is set to the total, the player is
                // released, and the activity moves to the next page, which starts the next track.
                player.setOnCompletionListener(mediaPlayer -> {
                    tx_current_time.setText(tx_final_time.getText());
                    stopPlayer();
                    mainActivity.scrollTonext();
                });

                // Setup seekbar
                mSeekbar.setMax(player.getDuration());

                // Setup time
                initTextDuration();

            } catch (NullPointerException e) {
            }
        }
    }

    // Setup textview
    private void initTextDuration() {
        if (player != null) {
            tx_current_time.setText("00:00:00");
            tx_final_time.setText(getFormatedDuration(player.getDuration()));
        }
    }

    public void play() {
        initPlayer();

        // Lets touches reach the seek bar once playback has been asked for.
        enableSeekbar(true);

        // If initPlayer could not build a player, player.start throws NullPointerException and the
        // catch shows an error toast instead.
        try {
            player.start();

            // SeekBar --> Set end of bar
            timeElapsed = player.getCurrentPosition();
            // Syncs the bar right away, for example at 12000 ms when resuming after a pause,
            // before the first 100 ms refresh.
            mSeekbar.setProgress((int) timeElapsed);

            // SeekBar --> Thread realtime
            durationHandler.postDelayed(updateSeekBarTime, 100);

            // Setup image play button
            btnPlay.setImageResource(R.drawable.ic_btn_pause);

        } catch (NullPointerException e) {
            Toast.makeText(mContext, mContext.getString(R.string.erreurAudioPlayer), Toast.LENGTH_LONG).show();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();

            // Setup image pause button
            btnPlay.setImageResource(R.drawable.ic_btn_play);
        }
    }

    /**
     * Release frees the native player. Setting it to null makes isPlaying return false, ends the
     * refresh runnable on its next run, and makes the next initPlayer create a new player from
     * audioRawId.
     */
    public void stopPlayer () {
        if (player != null) {
            player.release();
            player = null;

            // Setup image stop button
            btnPlay.setImageResource(R.drawable.ic_btn_play);
        }
    }

    /**
     * Reschedules itself only while player is non-null, so stopPlayer ends the loop; pause leaves
     * it running, and it keeps showing the paused position.
     */
    private Runnable updateSeekBarTime = new Runnable() {
        public void run() {

            // SeekBar --> Set time elapsed
            if (player != null) {
                timeElapsed = player.getCurrentPosition();
                // SeekBar --> Update time elapsed
                mSeekbar.setProgress((int) timeElapsed);
                tx_current_time.setText(getFormatedDuration(timeElapsed));
                durationHandler.postDelayed(this, 100); // refresh each 100 milliseconds
            }
        }
    };

    // Init SeekBar
    private void initSeekBar() {

        enableSeekbar(false);

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls made by the refresh loop, so only the
                // user's drags seek the player.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    mSeekbar.setProgress(progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void enableSeekbar(boolean enable) {
        // Returning true from the touch listener consumes the event, so a disabled bar ignores
        // touches; each call replaces the previous listener.
        mSeekbar.setOnTouchListener((view, event) -> !enable);
    }

    // TextView format duration HH:mm:ss
    private String getFormatedDuration(double timeMilli) {
        // Splits milliseconds into hours, minutes within the hour and seconds within the minute.
        // For example, 3725000 ms gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, so "01:02:05".
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours((long) timeMilli),
                TimeUnit.MILLISECONDS.toMinutes((long) timeMilli) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) timeMilli)),
                TimeUnit.MILLISECONDS.toSeconds((long) timeMilli) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeMilli))
        );
    }

    public void setAudioRawId(int position) {
        int[] audioRawIds = {R.raw.rabbana1, R.raw.rabbana2, R.raw.rabbana3, R.raw.rabbana4, R.raw.rabbana5, R.raw.rabbana6, R.raw.rabbana7, R.raw.rabbana8, R.raw.rabbana9, R.raw.rabbana10, R.raw.rabbana11, R.raw.rabbana12, R.raw.rabbana13, R.raw.rabbana14, R.raw.rabbana15, R.raw.rabbana16, R.raw.rabbana17, R.raw.rabbana18, R.raw.rabbana19, R.raw.rabbana20, R.raw.rabbana21, R.raw.rabbana22, R.raw.rabbana23, R.raw.rabbana24, R.raw.rabbana25, R.raw.rabbana26, R.raw.rabbana27, R.raw.rabbana28, R.raw.rabbana29, R.raw.rabbana30, R.raw.rabbana31, R.raw.rabbana32, R.raw.rabbana33, R.raw.rabbana34, R.raw.rabbana35, R.raw.rabbana36, R.raw.rabbana37, R.raw.rabbana38, R.raw.rabbana39, R.raw.rabbana40};
        // A position past the 40 entries leaves audioRawId unchanged, so goTo then sees no change
        // of track.
        if (position < audioRawIds.length) { // 40 lectures
            this.audioRawId = audioRawIds[position];
        }
    }

    public boolean isPlaying() {
        if (player != null) {
            return  player.isPlaying();
        }
        return false;
    }

    /**
     * Compares the resource id before and after the lookup. A different id means a new track, so
     * the old player is released and the new one built and started; the same id keeps the current
     * player with its position and its play state.
     */
    public void goTo(int position) {
        this.position = position;

        int backup = audioRawId;
        setAudioRawId(position);

        if (backup != audioRawId){
            stopPlayer();
            initPlayer();
            play();
        } else {
            setAudioRawId(backup);
        }
    }

}
