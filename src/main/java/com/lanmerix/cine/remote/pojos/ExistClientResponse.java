package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the client queries: an error flag and the server's message.
 */
public class ExistClientResponse {
    /**
     * False when the reply has no "error" key, because Gson leaves the field at its default.
     */
    @Expose
    @SerializedName("error")
    private boolean error;

    @Expose
    @SerializedName("mensaje")
    private String mensaje;

    public boolean getError() {
        return error;
    }

    public String getMensaje() {
        return mensaje;
    }
}
