// Replacement for the channel reader library: the channel is the package file's ZIP comment, or null.
package com.leon.channel.helper

import android.content.Context
import java.util.zip.ZipFile

object ChannelReaderUtil {

    fun getChannel(context: Context): String? = try {
        ZipFile(context.applicationInfo.sourceDir).use { it.comment }
    } catch (e: Exception) {
        null
    }
}
