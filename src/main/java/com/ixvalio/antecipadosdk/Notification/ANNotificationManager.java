package com.ixvalio.antecipadosdk.Notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.R;

/**
 * Classe responsavel por gerenciar o envio de notifications
 */
public class ANNotificationManager {

    /**
     * Not read anywhere in this class. A content intent that opens an activity uses the
     * notification id as request code, the others use 0.
     */
    private static final int REQUEST_CODE_START_ACTIVITY = 610;
    private final Context mContext;
    private final NotificationManager mNotificationManager;
    /**
     * Shared by the progress methods. Only createNotificationProgress assigns it, so it must run
     * before the update and completed methods, or they throw NullPointerException.
     */
    private NotificationCompat.Builder mBuilder;

    /**
     * Inicializa a instancia local do gerenciador de notifications do sistema
     * @param context Contexto que está sendo utilizado
     */
    public ANNotificationManager(Context context) {
        this.mContext = context;
        mNotificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    /** Exibe a notification na bandeja de notifications do sistema
     * @param textMessage Mensagem que será exibida na notification
     */
    public void showNotification(int notificationId, String textMessage) {
        showNotification(notificationId, textMessage, null, null);
    }

    /** Exibe a notification na bandeja de notifications do sistema
     * @param textMessage Mensagem que será exibida na notification
     * @param activityClass Intent da Activity que será aberta assim que a notification for pressionada
     * @param actionButton Ação que será exibida junto da mensagem
     */
    public void showNotification(int notificationId, String textMessage, Intent activityClass,
                                 NotificationCompat.Action actionButton) {

        // This local builder shadows the field, so plain notifications never touch an upload in
        // progress.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setCategory(NotificationCompat.CATEGORY_PROMO);
        mBuilder.setTicker(textMessage);
        mBuilder.setContentTitle(mContext.getString(R.string.app_name));
        mBuilder.setContentText(textMessage);
        mBuilder.setAutoCancel(true);

        // Default sound is also set explicitly by setSound below. Default vibration is left out
        // here because setVibrate below gives its own pattern.
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS); // setar tipo de alerta que sera avisado
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(textMessage));

        if(actionButton!=null) {
            mBuilder.addAction(actionButton);
        }

        // A value of 0 means no icon is configured. A notification needs a small icon, hence the
        // system fallback.
        int iconNotification = AntecipadoConfig.getInstance().getIconNotificationRes();
        if(iconNotification!=0){
            mBuilder.setSmallIcon(iconNotification);
        } else {
            mBuilder.setSmallIcon(android.R.drawable.ic_dialog_info);
        }

        mBuilder.setWhen(System.currentTimeMillis());

        PendingIntent contentIntent;
        if(activityClass!=null) {
            activityClass.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The notification id is the request code, so each notification keeps its own
            // PendingIntent and extras; FLAG_UPDATE_CURRENT only updates one posted again.
            contentIntent = PendingIntent.getActivity(mContext, notificationId, activityClass, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Targets no receiver, so a tap does nothing except dismiss the notification through
            // auto-cancel.
            Intent doNothingIntent = new Intent();
            contentIntent = PendingIntent.getBroadcast(mContext, 0, doNothingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        mBuilder.setContentIntent(contentIntent);

        // Pattern of off/on times in ms: start at once (0), vibrate 150, then stay still 1000.
        mBuilder.setVibrate(new long[]{0, 150, 1000});
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setOnlyAlertOnce(false);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Base builder for the upload progress notification. There is no icon fallback here, because
     * createNotificationProgress always sets the upload icon.
     */
    private NotificationCompat.Builder buildNotification() {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setCategory(NotificationCompat.CATEGORY_PROMO);
        mBuilder.setContentTitle(mContext.getString(R.string.app_name));
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS); // setar tipo de alerta que sera avisado

        int iconNotification = AntecipadoConfig.getInstance().getIconNotificationRes();
        if(iconNotification!=0){
            mBuilder.setSmallIcon(iconNotification);
        }
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setVibrate(new long[]{0, 150, 1000});
        mBuilder.setContentIntent(PendingIntent.getBroadcast(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Progress updates are posted again under the same id; only the first one alerts.
        mBuilder.setOnlyAlertOnce(true);
        return mBuilder;
    }

    public Notification createNotificationProgress(String textMessage) {

        mBuilder = buildNotification();
        mBuilder.setCategory(NotificationCompat.CATEGORY_PROMO);
        // Marked as group summary of the "upload" group.
        mBuilder.setGroup("upload");
        mBuilder.setGroupSummary(true);
        mBuilder.setContentText(textMessage);
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
        // Indeterminate bar, so max 100 and progress 0 are ignored until the first update.
        mBuilder.setProgress(100, 0, true);
        // Ongoing keeps the user from swiping it away while the upload runs.
        mBuilder.setOngoing(true);

        return mBuilder.build();
    }

    /**
     * Only builds the notification. The caller must post it with the same id. Example: actual 30,
     * total 120 shows a bar at 25%.
     */
    public Notification updateNotificationProgress(int actualProgress, int totalProgress) {
        mBuilder.setProgress(totalProgress, actualProgress, false);
        mBuilder.setOngoing(true);
        return mBuilder.build();
    }


    public Notification completedNotificationProgress(int notificationId, String textMessage) {
        mBuilder.setContentText(textMessage);
        // Max 0 removes the progress bar.
        mBuilder.setProgress(0,0,false);
        mBuilder.setOngoing(false);
        int iconNotification = AntecipadoConfig.getInstance().getIconNotificationRes();
        if(iconNotification!=0){
            // With no icon configured, the upload icon from creation stays.
            mBuilder.setSmallIcon(iconNotification);
        }
        Notification notification = mBuilder.build();
        mNotificationManager.notify(notificationId, notification);
        return notification;
    }
}
