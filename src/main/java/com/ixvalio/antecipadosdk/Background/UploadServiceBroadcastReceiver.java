/*
 * Receives the upload service's status broadcasts and dispatches each one to a hook for its
 * status; every hook only logs. register and unregister add and remove the receiver dynamically
 * for the shared action from getActionBroadcast. The hooks are public and non-final, so a subclass
 * can override them to react to uploads.
 */
package com.ixvalio.antecipadosdk.Background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixvalio.antecipadosdk.Utils.ANLog;

public class UploadServiceBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = UploadServiceBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null)
            return;

        final String action = intent.getAction();
        // Any intent whose action differs from the service's broadcast action is ignored,
        // including one with a null action.
        if (!CampaignUploadService.getActionBroadcast().equals(action))
            return;

        // The default 0 equals STATUS_INSERTED, so an intent without STATUS is handled as
        // inserted. A missing UPLOAD_ID reads as -1.
        int status = intent.getIntExtra(CampaignUploadService.STATUS, 0);
        long uploadID = intent.getLongExtra(CampaignUploadService.UPLOAD_ID, -1L);

        switch (status) {

            case CampaignUploadService.STATUS_INSERTED:
                onInserted(uploadID);
                break;
            case CampaignUploadService.STATUS_IN_PROGRESS:
                // Only the whole-number percentage is read here; the raw byte counts are not.
                int progress = intent.getIntExtra(CampaignUploadService.PROGRESS, 0);
                onProgress(uploadID, progress);
                break;
            case CampaignUploadService.STATUS_COMPLETED:
                int serverResponseCode = intent.getIntExtra(CampaignUploadService.SERVER_RESPONSE_CODE, 0);
                // When the service sent this broadcast, the message is never null, because
                // broadcastCompleted replaces null with an empty string.
                String serverResponseMessage = intent.getStringExtra(CampaignUploadService.SERVER_RESPONSE_MESSAGE);
                onCompleted(uploadID, serverResponseCode, serverResponseMessage);
                break;
            case CampaignUploadService.STATUS_ERROR:
                String exception = intent.getStringExtra(CampaignUploadService.ERROR_EXCEPTION);
                onError(uploadID, exception);
                break;
            default:
                break;
        }
    }

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CampaignUploadService.getActionBroadcast());
        // Each register must be paired with unregister on the same context. Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        context.registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    public void onInserted(long uploadID) {
        ANLog.createLog(ANLog.LogType.INFO, TAG, "(INSERTED) uploadID: " + uploadID);
    }

    public void onProgress(long uploadID, int progress) {

        ANLog.createLog(ANLog.LogType.INFO, TAG, "(PROGRESS) uploadID: " + uploadID + " - progress: " + progress);
    }

    public void onError(long uploadID, String exception) {
        ANLog.createLog(ANLog.LogType.INFO, TAG, "(ERROR) uploadID: " + uploadID + " - message: " + exception);
    }

    public void onCompleted(long uploadID, int serverResponseCode, String serverResponseMessage) {
        ANLog.createLog(ANLog.LogType.INFO, TAG, "(COMPLETED) uploadID: " + uploadID + " - message: " + serverResponseMessage);
    }
}
