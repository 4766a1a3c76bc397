/*
 * Wraps the file in a content URI under the package's fileprovider authority and starts a view
 * activity typed as an APK, granting the handler read access to that URI.
 */
package com.ph.crop.doctor

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/** Hands a package file to the system installer, as a content URI since Android 7. */
class AppInstaller(private val filePath: String, private val activity: Activity) {

    fun install() {
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(filePath))
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(intent)
    }
}
