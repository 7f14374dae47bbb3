/*
 * Sends a text message and reports the outcome with toasts. Each call registers two receivers for
 * the sent and delivered broadcasts, and each receiver unregisters itself on its first broadcast,
 * so they must be re-registered before the next send. Bodies longer than 70 characters are split
 * with divideMessage and sent as a multipart message that carries the same pending intents for
 * every part.
 */
package eltabex.txjiapu;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

public class SmsSender {

    private static String sentAction = "SENT_SMS_ACTION";
    private static String deliveredAction = "DELIVERED_SMS_ACTION";

    /**
     * RESULT_OK shows a success toast and any other result code shows a failure toast. Because the
     * receiver unregisters after the first broadcast, a multipart send shows the result of only
     * one part.
     */
    private static BroadcastReceiver sentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch(getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
                    break;
            }
            context.unregisterReceiver(this);
        }
    };

    /**
     * Shows its toast on any delivery report without checking the result code, then unregisters
     * itself.
     */
    private static BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "对方接收成功", Toast.LENGTH_LONG).show();
            context.unregisterReceiver(this);
        }
    };

    public static void sendSms(Context context, String body, String receiver) {
        // Registration comes before sending so that no early broadcast is missed; a second send
        // before the first reports arrive registers the same receivers again.
        context.registerReceiver(sentReceiver, new IntentFilter(sentAction));
        context.registerReceiver(deliveredReceiver, new IntentFilter(deliveredAction));

        // Request code 0 and flags 0 mean every call gets the same PendingIntent for each action.
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent(sentAction), 0);
        PendingIntent deliveredIntent = PendingIntent.getBroadcast(context, 0, new Intent(deliveredAction), 0);

        SmsManager smsManager = SmsManager.getDefault();
        if(body.length() > 70) {
            // divideMessage splits the body by the carrier's per-part limit, and nCopies gives
            // each part the same sent and delivered intent.
            ArrayList<String> msgs = smsManager.divideMessage(body);
            smsManager.sendMultipartTextMessage(receiver, null, msgs,
                    new ArrayList<PendingIntent>(Collections.nCopies(msgs.size(), sentIntent)),
                    new ArrayList<PendingIntent>(Collections.nCopies(msgs.size(), deliveredIntent)));
        } else {
            smsManager.sendTextMessage(receiver, null, body, sentIntent, deliveredIntent);
        }
    }



}
