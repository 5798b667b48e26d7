package app.content

import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowParcelFileDescriptor

/**
 * Robolectric's descriptor close reaches into java.io.FileDescriptor, which Java 17 keeps closed
 * to it unless the test JVM opens java.io; an ImageView showing a picked file's URI closes one.
 * This shadow lets that close end quietly.
 */
@Implements(ParcelFileDescriptor::class)
class ClosingParcelFileDescriptor : ShadowParcelFileDescriptor() {
    @Implementation
    override fun close() {
        try {
            super.close()
        } catch (e: RuntimeException) {
        }
    }
}
