@file:JvmName("ContextServices")

package services

import android.app.NotificationManager
import android.content.Context

fun notificationManager(context: Context) = context.getSystemService(NotificationManager::class.java)
