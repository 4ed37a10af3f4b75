// Stand-in for the review library's task; the real library cannot be had here.
// A task here is always complete and successful; listeners are called posted on the main looper.
package b5;

import android.os.Handler;
import android.os.Looper;

public class e_2 {

    public interface Listener {
        void a(e_2 task);
    }

    private final Object result;

    public e_2(Object result) {
        this.result = result;
    }

    /** Adds a completion listener. */
    public void a(final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(e_2.this);
            }
        });
    }

    /** True when the task succeeded. */
    public boolean g() {
        return true;
    }

    /** The task's result. */
    public Object e() {
        return result;
    }
}
