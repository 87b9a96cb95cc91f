package com.zalvirel.rabbana40;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

/**
 * The app's start on this host. Robolectric stands in for the device and its ShadowMediaPlayer
 * for the audio: this class does the launcher's part and the host's media part, then prints the
 * main screen and writes a picture of it to target/launch.png. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /** Tells the host's media player each raw track's duration, read from its WAV header. */
    public static void addTracks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int n = 1; n <= 40; n++) {
            int id = context.getResources().getIdentifier("rabbana" + n, "raw", context.getPackageName());
            byte[] header = new byte[44];
            try (InputStream in = context.getResources().openRawResource(id)) {
                new DataInputStream(in).readFully(header);
            }
            ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int durationMs = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
            ShadowMediaPlayer.addMediaInfo(track(id), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
    }

    /** The source that MediaPlayer.create(context, id) opens for a raw resource. */
    public static DataSource track(int id) {
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + id);
    }

    /** Like a new process: the database helper singleton is made again for this test's app. */
    public static void newProcess() throws Exception {
        Field instance = Class.forName("com.zalvirel.rabbana40.helper.MySQLite").getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the launcher activity, waits out the splash, then starts the activity it asked for. */
    public static MainActivity start() throws Exception {
        newProcess();
        addTracks();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void launch() throws Exception {
        MainActivity main = start();
        RecyclerView pager = main.findViewById(R.id.lectureList);
        View page = pager.getLayoutManager().findViewByPosition(((LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition());
        System.out.println("Page " + text(page, R.id.txv_number) + "\n" + text(page, R.id.txv_ar) + "\n" + text(page, R.id.txv_mg));
        View screen = main.getWindow().getDecorView();
        System.out.println(text(screen, R.id.tx_current_time) + " / " + text(screen, R.id.tx_final_time));

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/launch.png");
    }

    private static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }
}
