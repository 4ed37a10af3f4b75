// Stand-in for the ad SDK's ad request and its builder; the real SDK cannot be had here.
package o2;

import android.os.Bundle;

public class e_2 {

    /** The network extras given to the builder (empty when none): "npa" = "1" asks for non-personalised ads. */
    public final Bundle extras;

    private e_2(Bundle extras) {
        this.extras = extras;
    }

    public static class a_2 {

        private Bundle extras = new Bundle();

        /** Adds the extras for an adapter class. */
        public a_2 b(Class<?> adapterClass, Bundle networkExtras) {
            extras.putAll(networkExtras);
            return this;
        }

        /** Builds the request. */
        public e_2 d() {
            return new e_2(extras);
        }
    }
}
