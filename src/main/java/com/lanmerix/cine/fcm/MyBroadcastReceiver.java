/*
 * Handles the "Comprar" notification action. An intent with BUY=true starts VentaActivity in a new
 * task and then cancels the notification posted under CinexoCorpMessagingService.NOTIFY_ID;
 * without that flag nothing happens.
 */
package com.lanmerix.cine.fcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanmerix.cine.activities.VentaActivity;

public class MyBroadcastReceiver extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean mAction = intent.getBooleanExtra("BUY", false);
        this.context = context;
        Log.d("==========>","Broad");
        if (mAction) {
            Intent i = new Intent(context, VentaActivity.class);
            // Se inicia desde fuera de una actividad
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            clearNotification();
        }
    }

    /**
     * Uses the context stored by onReceive, so it only works after that assignment.
     */
    public void clearNotification(){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(CinexoCorpMessagingService.NOTIFY_ID);
    }

}
