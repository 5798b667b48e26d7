// Stand-in for an obscured ExoPlayer utility the app names com.google.android.exoplayer2.util.h0:
// ExoVideoPlayer calls h0.Z(uri, extension) for the content type it switches on (2 builds an HLS
// source, 3 a plain one) and h0.W(context, name) for the string handed to r_2. Both hand on to the
// served ExoPlayer 2.14.2 Util.
package com.google.android.exoplayer2.util

import android.content.Context
import android.net.Uri

object h0 {
    @JvmStatic
    fun Z(uri: Uri, overrideExtension: String?): Int = Util.inferContentType(uri, overrideExtension)

    @JvmStatic
    fun W(context: Context, applicationName: String): String = Util.getUserAgent(context, applicationName)
}
