// Stand-in for the Firebase task; the real SDK cannot be had here.
// A task here always succeeds; its listeners are called on the main looper once the remote
// config fetch's network round trip (ROUND_TRIP_MILLIS) is over.
package q4;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class i_2<T> {

    static final long ROUND_TRIP_MILLIS = 1000;

    /** Adds a completion listener. */
    public void b(Activity activity, final d_2<T> listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.a(i_2.this);
            }
        }, ROUND_TRIP_MILLIS);
    }

    /** True when the task succeeded. */
    public boolean o() {
        return true;
    }
}
