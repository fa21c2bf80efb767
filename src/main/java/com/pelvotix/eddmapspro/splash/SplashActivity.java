/*
 * Shows the splash layout, then opens MainActivity and finishes. It leaves after 3000 ms or on the
 * first touch, whichever comes first. If the launching intent has the no_timer extra, no timer is
 * posted, so only a touch leaves the screen.
 */
package com.pelvotix.eddmapspro.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.map.MainActivity;

public class SplashActivity extends Activity {
    public static final String EXTRA_NO_TIMER = "no_timer";

    private static final int SPLASH_DURATION_MS = 3000;

    private Handler mHandler = new Handler();
    private Runnable mEndSplash = new Runnable() {
        @Override
        public void run() {
            // Once finish has been called this check fails, so a later timer firing or another
            // touch does nothing.
            if (!isFinishing()) {
                // Drops the pending delayed post, so a touch-triggered exit is not followed by the
                // timer running again.
                mHandler.removeCallbacks(this);
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // If MainActivity is already in the task, the activities above it are cleared
                // rather than a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        final Bundle args = getIntent().getExtras();
        // Only the presence of the key matters; its value is never read.
        if (args == null || !args.containsKey(EXTRA_NO_TIMER)) {
            mHandler.postDelayed(mEndSplash, SPLASH_DURATION_MS);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs the exit step directly on the UI thread for any touch event.
        mEndSplash.run();
        return super.onTouchEvent(event);
    }
}
