@file:JvmName("ForegroundHelper")

package scheduling

import android.app.Notification
import android.app.Service
import android.content.pm.ServiceInfo

/** Runs the service in the foreground as notification 1, with the types its manifest gives it (API 29+). */
fun startForeground(service: Service, notification: Notification) =
    service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST)
