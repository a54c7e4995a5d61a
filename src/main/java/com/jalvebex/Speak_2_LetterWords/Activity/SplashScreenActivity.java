package com.jalvebex.Speak_2_LetterWords.Activity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvebex.Speak_2_LetterWords.R;

public class SplashScreenActivity extends AppCompatActivity {

    private TextView appName;
    AnimatorSet animatorSet;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        appName = findViewById(R.id.app_name);

        // After 2500 ms the home screen opens. finish() drops the splash from the back stack, so
        // pressing Back on the home screen does not return here. onDestroy cancels it, so Back
        // during the delay opens nothing.
        handler.postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this, HomeActivity.class));
                finish();
            }
        }, 2500);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The animator is loaded and started on every resume, so the title animates again each
        // time the screen comes back to the foreground.
        animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.filp_mapbits_views);
        animatorSet.setTarget(appName);
        animatorSet.start();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
