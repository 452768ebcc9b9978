/*
 * Base activity that listens for SMS broadcasts only while resumed and passes each message's
 * sender and joined text to the subclass. The receiver is registered in onResume and unregistered
 * in onPause, so the two must stay paired: unregistering a receiver that isn't registered throws.
 */
package com.quavafen.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS while resumed and hands each sender's text to onSmsReceived.
 */
public abstract class SmsReceiveActivity extends AppCompatActivity {

    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getMessagesFromIntent rebuilds the message parts from the broadcast; an empty result
            // means there is nothing to report.
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages == null || messages.length == 0) {
                return;
            }
            // A long SMS arrives in parts; join them.
            StringBuilder body = new StringBuilder();
            for (SmsMessage message : messages) {
                body.append(message.getMessageBody());
            }
            // The first part's sender stands for the whole message, so all parts are taken to
            // share one sender.
            onSmsReceived(messages[0].getOriginatingAddress(), body.toString());
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // SMS_RECEIVED is only delivered when the app holds the RECEIVE_SMS permission.
        registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, so no message reaches a paused subclass.
        unregisterReceiver(smsReceiver);
        super.onPause();
    }

    protected abstract void onSmsReceived(String phone, String body);
}
