package com.pelridex.duoplay.custom

import aa.b_2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import b0.k_2

import cc.v_2

import com.google.firebase.messaging.FirebaseMessagingService
import com.pelridex.duoplay.MainActivity
import com.pelridex.duoplay.R

class MessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: v_2) {
        // e is filled from c only when it is null and the check on c passes. Otherwise a null e
        // stays null.
        if (message.e == null && b_2.m(message.c)) {
            message.e = v_2.b_2(b_2(message.c), null)
        }

        // Nothing is posted when e is null.
        message.e?.let { notification_ ->
            val notificationId = 4612

            val intent = Intent(this, MainActivity::class.java).apply {
                // If MainActivity is already in the task, the activities above it are cleared
                // rather than stacking a new copy.
                this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            // FLAG_ONE_SHOT lets this intent fire only once.
            val pendingIntent = PendingIntent.getActivity(
                this, 569, intent, PendingIntent.FLAG_ONE_SHOT
            )

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = k_2(this, "com.pelridex.duoplay.NOTIFICATION_CHANNEL").apply {
                this.v.icon = R.drawable.ic_d
                this.e(notification_.a)
                this.d(notification_.b)
                this.c(true)
                this.g(defaultSoundUri)
                g = pendingIntent
            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Channels exist only from API 26. The id must match the one given to the builder.
            // Recreating an existing channel does not reset it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        "com.pelridex.duoplay.NOTIFICATION_CHANNEL", "Notificaciones", NotificationManager.IMPORTANCE_DEFAULT
                    )
                )
            }
            notificationManager.notify(notificationId, notificationBuilder.a())
        }

    }

    override fun d(token: String) {
        Log.e("Messaging", "Token: $token")
    }
}
