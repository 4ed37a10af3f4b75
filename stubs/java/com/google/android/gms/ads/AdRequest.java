// Stand-in for the ad SDK's ad request and its builder; the real SDK cannot be had here.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    /** The network extras given to the builder (empty when none): "npa" = "1" asks for non-personalised ads. */
    public final Bundle extras;

    private AdRequest(Bundle extras) {
        this.extras = extras;
    }

    public static class Builder {

        private Bundle extras = new Bundle();

        /** Adds the extras for an adapter class. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.putAll(networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
