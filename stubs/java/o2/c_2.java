// Stand-in for the ad SDK's ad listener; the real SDK cannot be had here.
// R = loaded, B = failed to load, V = opened, A = closed, L = left the application.
package o2;

public abstract class c_2 {

    public void A() {
    }

    public void B(int errorCode) {
    }

    public void L() {
    }

    public void R() {
    }

    public void V() {
    }
}
