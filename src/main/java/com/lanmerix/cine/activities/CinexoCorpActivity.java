package com.lanmerix.cine.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanmerix.cine.R;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/* Setting up the application. */
public class CinexoCorpActivity extends Application implements EasyPermissions.PermissionCallbacks{

    private static final String TAG = "CinexoCorpActivity";
    private static final int RC_LOCATION_PERM = 124;
    private static final String[] PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION };

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * A single Bundle is filled by each event method and replaced once the event is logged, so
     * keys set by one event, such as item_id from addToCart, are not sent with later events.
     */
    private Bundle params;

    /**
     * It initializes Firebase Analytics and creates a new Bundle object.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        fireBaseAnaliticInit();
        // params must be created here before any tracking method runs, otherwise those methods
        // throw NullPointerException.
        params = new Bundle();

    }

    /**
     * The fireBaseAnaliticInit() function initializes the FirebaseAnalytics object
     */
    private void fireBaseAnaliticInit() {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * It tracks the user's payment information.
     */
    public void trackAddPayInfo(){
        // getClass() always refers to this Application subclass, so key_activity holds the same
        // value for every event logged this way.
        params.putString("key_activity", this.getClass().getName());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, params);
        params = new Bundle();
    }

    /**
     * It takes in a bunch of parameters, and then sends them to Firebase Analytics.
     *
     * @param id	String		Identificador
     * @param name	String			Nombre del artículo.
     * @param category	String		Categoría del artículo.
     * @param quantity	long		Cantidad
     * @param price	double			Precio
     */
    public void addToCart(String id, String name, String category, long quantity, double price){
        params.putString("item_id", id);
        params.putString("item_name", name);
        params.putString("item_category", category);
        params.putLong("quantity", quantity);
        params.putDouble("price", price);
        params.putString("key_activity", this.getClass().getName());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
        params = new Bundle();
    }

    public void beginCheckout(String transactionId){
        params.putString("transaction_id", transactionId);
        params.putString("key_activity", this.getClass().getName());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);
        params = new Bundle();
    }

    public void ecommercePurchase(String coupon, String transactionID, double value){
        params.putString("key_event_category", coupon);
        // Despite its name, key_event_quantity stores the transaction ID, and key_event_category
        // stores the coupon.
        params.putString("key_event_quantity", transactionID);
        params.putString("currency", "$");
        params.putDouble("value", value);
        params.putString("key_activity", this.getClass().getName());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
        params = new Bundle();
    }

    public void share(String type){
        // This method only fills in the shared Bundle and logs nothing, so these values are sent
        // with whatever event is logged next.
        params.putString("content_type", type);
        params.putString("key_activity", this.getClass().getName());
    }

    public void appOpen() {
        params.putString("key_activity", this.getClass().getName());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
        params = new Bundle();
    }

    public void ecomerceTransaction(String message, String activity){
        params.putString("key_message", message);
        // Unlike the other methods, key_activity here comes from the caller instead of from
        // getClass().
        params.putString("key_activity", activity);
        mFirebaseAnalytics.logEvent("e_commerce", params);
        params = new Bundle();
    }

    /**
     * Logs the application's termination to Firebase Analytics.
     */
    @Override
    public void onTerminate() {
        params.putString("key_message", getResources().getString(R.string.terminate_aplication));
        params.putString("key_activity", getClass().getSimpleName());
        // On Android, onTerminate runs only in emulated environments and never on production
        // devices, so this event is not expected from real users.
        mFirebaseAnalytics.logEvent("terminate_aplication", params);
        super.onTerminate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, which is enough because PERMISSIONS holds a single
        // permission. Both callbacks are passed null in place of a permission list.
        if(grantResults.length > 0){

            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                onPermissionsGranted(requestCode, null);
            }
            else if(grantResults[0] == PackageManager.PERMISSION_DENIED){
                onPermissionsDenied(requestCode, null);
            }
        }
    }

    @AfterPermissionGranted(RC_LOCATION_PERM)
    public void locationTask() {
        if (hasPermissions()) {
            // Have permissions, do the thing!
            Toast.makeText(this, "TODO: Location and Contacts things", Toast.LENGTH_LONG).show();
        } else {
            // Ask for the location permission
            EasyPermissions.requestPermissions((Activity)getApplicationContext(),
                    getString(R.string.rationale_location),
                    RC_LOCATION_PERM,
                    PERMISSIONS);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Some permissions have been granted
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Some permissions have been denied
    }

    private boolean hasPermissions() {
        return EasyPermissions.hasPermissions(this, PERMISSIONS);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        try {
            // MultiDex.install has to run inside attachBaseContext, before any class from a
            // secondary dex file is loaded. A RuntimeException is only printed, and startup
            // continues.
            MultiDex.install(this);
        } catch(RuntimeException e) {
            e.printStackTrace();
        }
    }
}
