// Stand-in for the ad SDK's banner view; the real SDK cannot be had here.
// Loading reports "loaded" to the listener, posted on the main looper; nothing is drawn.
package o2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class h_2 extends View {

    private c_2 adListener;

    public h_2(Context context) {
        super(context);
    }

    public void setAdSize(f_2 adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(c_2 listener) {
        adListener = listener;
    }

    /** Loads an ad: the listener hears R (loaded). */
    public void b(e_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.R();
                }
            }
        });
    }

    /** Destroys the banner: no callback reaches the listener any more. */
    public void a() {
        adListener = null;
    }

    /** Pauses the banner. */
    public void c() {
    }

    /** Resumes the banner. */
    public void d() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
