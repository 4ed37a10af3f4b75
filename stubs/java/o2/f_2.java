// Stand-in for the ad SDK's banner size; the real SDK cannot be had here.
package o2;

public class f_2 {

    /** The standard banner size. */
    public static final f_2 o = new f_2();

    private f_2() {
    }
}
