// Stand-in for Fabric (io.fabric.sdk.android): takes the kits it is given; no service is contacted.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * The kits are ignored; real Fabric starts each one.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
