/*
 * Shows one splash image through an ImageSwitcher with slide-in and slide-out animations, then
 * opens MainActivity after a 3000 ms delay posted to the main thread.
 */
package com.zalvirel.rabbana40;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    ImageSwitcher splashview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);

        Animation in = AnimationUtils.loadAnimation(this,R.anim.left_to_right_in);
        Animation out = AnimationUtils.loadAnimation(this,R.anim.left_to_right_out);
        splashview = findViewById(R.id.splashView);
        splashview.setInAnimation(in);
        splashview.setOutAnimation(out);

        // The factory must be set before setImageResource, because the switcher builds its
        // ImageView children from it; each child fills the whole frame.
        splashview.setFactory(() -> {
            ImageView imageView = new ImageView(getApplicationContext());
            FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT
            );
            imageView.setLayoutParams(layoutparams);
            return imageView;
        });

        splashview.setImageResource(R.drawable.splash_rabbana);


        new Handler().postDelayed(() -> {
            launchMain();

        }, 3000);

    }

    /**
     * Only starts MainActivity; no finish call is made here, so this activity stays in the back
     * stack.
     */
    private void launchMain() {
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(i);
    }

}
