/*
 * Carries a client's profile in the shape of a JSON body, with each field's key set by
 * @SerializedName. Values are assigned only in the constructor and read through getters, because
 * the class has no setters.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.SerializedName;

public class Cliente {

    @SerializedName("complejo_id")
    long complejoId;
    @SerializedName("email_client")
    String emailClient;
    @SerializedName("name_client")
    String nameClient;
    @SerializedName("lastname_client")
    String lastnameClient;
    @SerializedName("url_avatar_client")
    String urlAvatarClient;
    /**
     * Unlike its neighbours, this key is the camel-case dniClient, not snake case, and the value
     * is a long; renaming the key changes the JSON produced or expected.
     */
    @SerializedName("dniClient")
    long dniClient;
    @SerializedName("te_client")
    String teClient;

    /**
     * Arguments are stored in the same order as the fields, so swapping two String arguments
     * silently swaps email, names or phone.
     */
    public Cliente(long complejoId, String emailClient, String nameClient, String lastnameClient, String urlAvatarClient, long dniClient, String teClient) {
        this.complejoId = complejoId;
        this.emailClient = emailClient;
        this.nameClient = nameClient;
        this.lastnameClient = lastnameClient;
        this.urlAvatarClient = urlAvatarClient;
        this.dniClient = dniClient;
        this.teClient = teClient;
    }

    public long getComplejoId() {
        return complejoId;
    }

    public String getEmailClient() {
        return emailClient;
    }

    public String getNameClient() {
        return nameClient;
    }

    public String getLastnameClient() {
        return lastnameClient;
    }

    public String getUrlAvatarClient() {
        return urlAvatarClient;
    }

    public long getDniClient() {
        return dniClient;
    }

    public String getTeClient() {
        return teClient;
    }


}
