/*
 * Shows the texts as a horizontal list that moves one page at a time, and keeps the audio player
 * on the track of the page in view. The list adapter loads every row from the database when it is
 * built. AudioManager is created after the content view is set, because it looks up the play
 * button, seek bar and time labels in this layout. Each scroll-state change passes the first
 * visible position to AudioManager.goTo, and when a track finishes AudioManager calls
 * scrollTonext, which moves the list and starts the next track.
 */
package com.zalvirel.rabbana40;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.zalvirel.rabbana40.adapter.LectureAdapter;
import com.zalvirel.rabbana40.helper.AudioManager;

public class MainActivity extends AppCompatActivity {

    AudioManager audioManager;
    RecyclerView rv;
    LinearLayoutManager layoutManager;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable; a second press
     * while it is true exits the app.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // -> Empêche l'extinction de l'écran

        rv = findViewById(R.id.lectureList);
        rv.setLayoutManager(new LinearLayoutManager(MainActivity.this, RecyclerView.HORIZONTAL, false));
        rv.setAdapter(new LectureAdapter(MainActivity.this));
        // PagerSnapHelper settles each fling on a single item, so the first visible position is
        // the page being shown.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rv); // Snap to each item

        findViewById(R.id.btnApropos).setOnClickListener(view -> {
            Dialog dialog = new Dialog(MainActivity.this);
            //setting custom layout to dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_apropos);
            dialog.show();
        });

        // Must follow setContentView, because the constructor finds its controls in this layout;
        // it prepares the track for position 0 without playing it.
        audioManager = new AudioManager(MainActivity.this, 0);

        // The same manager set above, kept as LinearLayoutManager so findFirstVisibleItemPosition
        // can be called on it.
        layoutManager = (LinearLayoutManager) rv.getLayoutManager();

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Read the playing state before goTo. goTo starts playback whenever the track
                // changes, so if nothing was playing we stop what it started. A paused player on
                // the same page is kept with its position.
                boolean lancerLeLecteur = audioManager.isPlaying();
                audioManager.goTo(firstItemPosition);
                if (!lancerLeLecteur && audioManager.isPlaying()){
                    audioManager.stopPlayer();
                }
            }
        });
    }

    /**
     * Called from AudioManager when a track completes. Index 39 is the last of the 40 tracks, so
     * on the last page nothing happens; otherwise, for example, page 4 moves to page 5 and goTo(5)
     * switches to the sixth file and plays it.
     */
    public void scrollTonext() {
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstItemPosition < 39) {
            firstItemPosition++;
            rv.scrollToPosition(firstItemPosition);
            audioManager.goTo(firstItemPosition);
        }
    }

    @Override
    public void onBackPressed() {

        // Second press inside the window: finishAffinity closes this task's activities, and
        // System.exit ends the process as well.
        if (doubleBackToExitPressedOnce){
            finishAffinity();
            System.exit(0);
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.reappuyez_pour_quitter), Toast.LENGTH_SHORT).show();

            // Runs on the main looper after 2000 ms, so a press more than two seconds after the
            // first one counts as a new first press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the MediaPlayer before the activity goes away, so the track stops with it.
        audioManager.stopPlayer();
        super.onDestroy();
    }

}
