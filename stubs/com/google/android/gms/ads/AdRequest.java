// Stand-in for the ad service's request: carries nothing, as the stand-in AdView loads nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
