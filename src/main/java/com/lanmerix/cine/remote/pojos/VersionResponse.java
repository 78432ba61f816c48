package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * App version; it becomes a segment of the FcmAPI base URL, so it ends with "/".
 */
public class VersionResponse {
    @Expose
    @SerializedName("version")
    private String version;

    /**
     * Null when the reply has no "version". The text is returned as sent, and no slash is added
     * here.
     */
    public String getVersion() {
        return version;
    }
}
