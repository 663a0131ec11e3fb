/*
 * Splash screen that waits two seconds, then opens MainActivity when the stored agreement state
 * equals A13.AGREE and LicenseActivity otherwise, and finishes itself.
 */
package tw.com.pelvotix.a13;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {
    private static final String TAG = "A13LoadingActivity";
    private static final boolean D = true;
    private static final int delay = 2000;
    private static final int period = 2000;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welecome);
        SharedPreferences preferences = getSharedPreferences("tw.com.pelvotix",
                MODE_PRIVATE);
        // A missing key reads as A13.DISAGREE, so a first launch goes to the license screen.
        String agreementState = preferences.getString(A13.AGREEMENT_KEY, A13.DISAGREE);
        // A daemon timer. Each task cancels itself and finishes the splash on its first run, so
        // the period never leads to a second launch.
        timer = new Timer(true);
        if (agreementState.equals(A13.AGREE)) {
            timer.schedule(new mainTimerTask(), delay, period);
        } else {
            timer.schedule(new firstUseTimerTask(), delay, period);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before the delay opens nothing.
        timer.cancel();
    }

    public class firstUseTimerTask extends TimerTask {
        public void run() {
            Intent intent = new Intent();
            intent.setClass(WelcomeActivity.this, LicenseActivity.class);
            startActivity(intent);
            cancel();
            finish();
        }
    }

    public class mainTimerTask extends TimerTask {
        public void run() {
            Intent intent = new Intent();
            intent.setClass(WelcomeActivity.this, MainActivity.class);
            startActivity(intent);
            cancel();
            finish();
        }
    }
}
