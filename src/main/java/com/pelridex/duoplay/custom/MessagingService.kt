/*
 * Turns incoming Firebase Cloud Messaging notification payloads into local notifications that open
 * MainActivity, and logs each new registration token. For each message it builds a one-shot
 * immutable PendingIntent and a builder on a fixed channel id. It registers that channel on
 * Android O and later, then posts the notification under a fixed id.
 */
package com.pelridex.duoplay.custom

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pelridex.duoplay.MainActivity
import com.pelridex.duoplay.R

class MessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        // Nothing is posted when the message carries no notification.
        message.notification?.let { notification ->
            val notificationId = 4612

            // CLEAR_TOP finishes the activities above a running MainActivity instead of stacking a
            // new copy on top of them.
            val intent = Intent(this, MainActivity::class.java).apply {
                this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            val pendingIntent = PendingIntent.getActivity(
                this, 569, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // This channel id must match the channel created below, because on O and later a
            // notification on an unregistered channel is not shown.
            val notificationBuilder = NotificationCompat.Builder(this, "com.pelridex.duoplay.NOTIFICATION_CHANNEL").apply {
                this.setSmallIcon(R.drawable.ic_d)
                this.setContentTitle(notification.title)
                this.setContentText(notification.body)
                this.setAutoCancel(true)
                this.setSound(defaultSoundUri)
                setContentIntent(pendingIntent)
            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists does nothing, so repeating this for every
                // message leaves the channel unchanged.
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        "com.pelridex.duoplay.NOTIFICATION_CHANNEL", "Notificaciones", NotificationManager.IMPORTANCE_DEFAULT
                    )
                )
            }
            notificationManager.notify(notificationId, notificationBuilder.build())
        }

    }

    override fun onNewToken(token: String) {
        Log.e("Messaging", "Token: $token")
    }
}
