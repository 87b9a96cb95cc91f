/*
 * Drives the main screen through Robolectric, with a full launch before each test: Launch.start
 * resets the database helper, registers each track's length from its WAV header, runs the splash
 * and returns the MainActivity it started. The tests then act through real touch events, clicks
 * and looper time. They check the pager's pages, the play button drawable, the seek bar, the time
 * labels, toasts and dialogs. Lengths such as 00:00:03 for page 1 and 00:00:04 for page 2 come
 * from the registered track lengths, so every timing below depends on those files.
 */
package com.zalvirel.rabbana40;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both fields are set anew before each test by setUp, from a fresh launch.
     */
    private MainActivity main;
    private RecyclerView pager;

    @Before
    public void setUp() throws Exception {
        main = Launch.start();
        pager = main.findViewById(R.id.lectureList);
    }

    private void assertPage(String number, String arabic, String malagasy) {
        // The first fully visible position is used so that a page counts only once the pager has
        // settled; a half-scrolled pager fails here instead of reading a neighbouring page.
        int position = ((LinearLayoutManager) pager.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        View page = pager.getLayoutManager().findViewByPosition(position);
        assertEquals(number, ((TextView) page.findViewById(R.id.txv_number)).getText().toString());
        assertEquals(arabic, ((TextView) page.findViewById(R.id.txv_ar)).getText().toString());
        // Every page checked here is expected to hide the second Arabic line.
        assertEquals(View.GONE, page.findViewById(R.id.txv_ar2).getVisibility());
        assertEquals(malagasy, ((TextView) page.findViewById(R.id.txv_mg)).getText().toString());
    }

    /** A finger moving across the pager from fromX to toX in 40 ms, held holdMs, then 1 s to settle. */
    private void swipe(float fromX, float toX, int holdMs) {
        // All events share start as their down time, and the moves come 10 ms apart, so swipe(280,
        // 40, 0) passes x = 220, 160, 100, 40 at 10, 20, 30 and 40 ms.
        long start = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 100, 0));
        }
        // After the hold, the last move repeats toX, so no motion is recorded near the release and
        // the pager settles by position alone instead of flinging.
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 40 + holdMs, MotionEvent.ACTION_MOVE, toX, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 40 + holdMs, MotionEvent.ACTION_UP, toX, 100, 0));
        // One second of looper time lets the snap animation and any page-change callbacks finish
        // before the assertions.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pagesShowTheRowsInOrderOnePagePerSwipe() {
        // There are 40 pages, and the window keeps the screen on while the main screen shows.
        assertEquals(40, pager.getAdapter().getItemCount());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertPage("1", "النص رقم ١", "Lahatsoratra laharana 1");

        // A fast 240 px leftward drag moves exactly one page forward.
        swipe(280, 40, 0);
        assertPage("2", "النص رقم ٢", "Lahatsoratra laharana 2");
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int drawable(int id) {
        return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPauseDrivesButtonSeekBarAndTimes() {
        SeekBar seekBar = main.findViewById(R.id.seekBar);
        // This is the last pixel inside the right padding, the far end of the bar.
        float end = seekBar.getWidth() - seekBar.getPaddingRight() - 1;
        assertEquals("00:00:00", text(R.id.tx_current_time));
        assertEquals("00:00:03", text(R.id.tx_final_time));
        // Touching the bar's end before anything has played must leave progress at 0.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, end, 10, 0));
        assertEquals(0, seekBar.getProgress());

        main.findViewById(R.id.btnPlay).performClick();
        assertEquals(R.drawable.ic_btn_pause, drawable(R.id.btnPlay));
        // After 1100 ms of playback, progress (in milliseconds) is at least 1000 and the label
        // reads one second.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:00:01", text(R.id.tx_current_time));
        assertTrue(seekBar.getProgress() >= 1000);

        main.findViewById(R.id.btnPlay).performClick();
        assertEquals(R.drawable.ic_btn_play, drawable(R.id.btnPlay));
        assertFalse(main.audioManager.isPlaying());
        // While paused, touching the end seeks. Progress lands above 2900 of the 3 s track while
        // the label shows 00:00:02, so the seconds are truncated, not rounded.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, end, 10, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:00:02", text(R.id.tx_current_time));
        assertTrue(seekBar.getProgress() > 2900);

        // The activity is recreated while playing, and the new instance must not be left playing.
        main.findViewById(R.id.btnPlay).performClick();
        main.recreate();
        shadowOf(getMainLooper()).idle();
        assertFalse(main.audioManager.isPlaying());
    }

    @Test
    public void audioFollowsTheSettledPage() {
        // Playback started on page 1 carries over to page 2 after the swipe, and the end label
        // switches to track 2's 4 s.
        main.findViewById(R.id.btnPlay).performClick();
        swipe(280, 40, 0);
        assertTrue(main.audioManager.isPlaying());
        assertEquals("00:00:04", text(R.id.tx_final_time));

        SeekBar seekBar = main.findViewById(R.id.seekBar);
        int before = seekBar.getProgress();
        // A slow 80 px drag held for 500 ms is expected to settle back on page 2 without stopping
        // playback. The 540 ms gesture plus 1 s of idling must advance progress by at least 900.
        swipe(200, 120, 500);
        assertPage("2", "النص رقم ٢", "Lahatsoratra laharana 2");
        assertTrue(main.audioManager.isPlaying());
        assertTrue(seekBar.getProgress() >= before + 900);

        // Pausing, then making the same held drag: resuming afterwards must not rewind the
        // position.
        main.findViewById(R.id.btnPlay).performClick();
        int paused = seekBar.getProgress();
        swipe(200, 120, 500);
        main.findViewById(R.id.btnPlay).performClick();
        assertTrue(seekBar.getProgress() >= paused);
        // This third click pauses again, so the return swipe to page 1 finds nothing playing and
        // shows track 1's 3 s length.
        main.findViewById(R.id.btnPlay).performClick();
        swipe(40, 280, 0);
        assertPage("1", "النص رقم ١", "Lahatsoratra laharana 1");
        assertFalse(main.audioManager.isPlaying());
        assertEquals("00:00:03", text(R.id.tx_final_time));
    }

    @Test
    public void trackEndPlaysTheNextPageUntilTheLast() {
        // Track 1 lasts 3 s, so after 3000 ms its end has moved the pager to page 2 and started
        // track 2.
        main.findViewById(R.id.btnPlay).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertPage("2", "النص رقم ٢", "Lahatsoratra laharana 2");
        assertTrue(main.audioManager.isPlaying());
        assertEquals("00:00:04", text(R.id.tx_final_time));

        // Moves both the pager and the player to index 39, which is page 40, the last one.
        pager.scrollToPosition(39);
        main.audioManager.goTo(39);
        // After 2 s the last track has stopped at 00:00:02 and the pager stays on page 40, since
        // no next page exists.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertPage("40", "النص رقم ٤٠", "Lahatsoratra laharana 40");
        assertFalse(main.audioManager.isPlaying());
        assertEquals("00:00:02", text(R.id.tx_current_time));
    }

    @Test
    public void unreadableTrackShowsErrorToast() {
        // Registers a failure for the exact source that MediaPlayer opens for track 2, so only
        // page 2 is unreadable.
        ShadowMediaPlayer.addException(Launch.track(R.raw.rabbana2), new IOException());
        swipe(280, 40, 0);
        main.findViewById(R.id.btnPlay).performClick();
        assertEquals(main.getString(R.string.erreurAudioPlayer), ShadowToast.getTextOfLatestToast());
        assertFalse(main.audioManager.isPlaying());
    }

    @Test
    public void aboutShowsNameAndVersionUntilBack() {
        main.findViewById(R.id.btnApropos).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content holds one ViewGroup whose first two children are the name line and
        // the version line.
        ViewGroup box = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Rabbana 40", ((TextView) box.getChildAt(0)).getText().toString());
        assertTrue(((TextView) box.getChildAt(1)).getText().toString().endsWith(BuildConfig.VERSION_NAME));

        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        SecurityManager previous = System.getSecurityManager();
        // Replaces the security manager so that System.exit throws instead of ending the test JVM.
        // checkPermission is left empty so every other check passes, including restoring the old
        // manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            assertEquals(main.getString(R.string.reappuyez_pour_quitter), ShadowToast.getTextOfLatestToast());
            // Waiting the full 2 s makes the next press count as a first press again: it shows a
            // second toast and does not finish.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            main.onBackPressed();
            assertEquals(2, ShadowToast.shownToastCount());
            assertFalse(main.isFinishing());

            // A press right after the toast goes through System.exit(0), caught here as the
            // exception, and leaves the activity finishing.
            assertEquals("exit 0", assertThrows(SecurityException.class, main::onBackPressed).getMessage());
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
