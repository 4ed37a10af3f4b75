// Stand-in for the ad SDK's interstitial ad; the real SDK cannot be had here.
// Loading reports "loaded"; showing reports opened then closed; all posted on the main looper.
package o2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class l_2 {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private c_2 adListener;
    private boolean loaded = false;

    public l_2(Context context) {
    }

    /** Sets the ad unit id. */
    public void f(String adUnitId) {
    }

    /** Sets the listener. */
    public void d(c_2 listener) {
        adListener = listener;
    }

    /** Loads an ad: it is loaded, then the listener hears R. */
    public void c(e_2 request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.R();
                }
            }
        });
    }

    /** True when a loaded ad waits to be shown. */
    public boolean b() {
        return loaded;
    }

    /** Shows the loaded ad (once): the listener hears V (opened), then A (closed). */
    public void i() {
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.V();
                    adListener.A();
                }
            }
        });
    }
}
