// Stand-in for the Firebase task; the real SDK cannot be had here.
// A task here is always complete and successful; listeners are called posted on the main looper.
package q4;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class i_2<T> {

    /** Adds a completion listener. */
    public void b(Activity activity, final d_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(i_2.this);
            }
        });
    }

    /** True when the task succeeded. */
    public boolean o() {
        return true;
    }
}
