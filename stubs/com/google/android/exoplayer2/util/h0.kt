// Stand-in for an obscured ExoPlayer utility the app names com.google.android.exoplayer2.util.h0:
// ExoVideoPlayer calls h0.Z(uri, extension) for the content type it switches on (2 builds an HLS
// source, 3 a plain one, anything else is refused) and h0.W(context, name) for the string handed to
// r_2. Both hand on to the served ExoPlayer 2.14.2 Util. That version numbers plain media 4 and
// RTSP 3, so Z returns 3 for plain media and 4 for RTSP (which the caller refuses); DASH (0),
// SmoothStreaming (1) and HLS (2) keep their numbers.
package com.google.android.exoplayer2.util

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.C

object h0 {
    @JvmStatic
    fun Z(uri: Uri, overrideExtension: String?): Int =
        when (val type = Util.inferContentType(uri, overrideExtension)) {
            C.TYPE_OTHER -> 3
            C.TYPE_RTSP -> 4
            else -> type
        }

    @JvmStatic
    fun W(context: Context, applicationName: String): String = Util.getUserAgent(context, applicationName)
}
