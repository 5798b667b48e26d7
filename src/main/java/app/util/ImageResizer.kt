/*
 * Downscales an image file and writes it to a path in a chosen format and quality. compressToFile
 * hands the work to decodeScaledBitmap. That method decodes the bounds first, uses
 * calculateInSampleSize to pick a power-of-two subsample, then does the full decode and rotates
 * the result by its EXIF orientation.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageResizer {
    companion object {
        @Throws(IOException::class)
        fun compressToFile(imageFile: File, reqWidth: Int, reqHeight: Int, compressFormat: Bitmap.CompressFormat, quality: Int, destinationPath: String): File {
            val fileOutputStream: FileOutputStream
            // Creates any missing parent directories so that FileOutputStream can open the
            // destination.
            val file = File(destinationPath).parentFile
            if (!file.exists()) {
                file.mkdirs()
            }
            fileOutputStream = FileOutputStream(destinationPath)
            try {
                decodeScaledBitmap(imageFile, reqWidth, reqHeight).compress(compressFormat, quality, fileOutputStream)
            } catch (th: Throwable) {
                fileOutputStream.flush()
                fileOutputStream.close()
                File(destinationPath).delete()
                throw th
            }
            fileOutputStream.flush()
            fileOutputStream.close()
            return File(destinationPath)
        }

        private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1
            // Example: for a 4000x3000 image with 1000x1000 requested, the halves are 2000 and
            // 1500. At 1 both are at least 1000, so the size doubles to 2. Then 750 falls below
            // 1000 and the loop stops, giving 2 and a 2000x1500 decode. An image already within
            // both limits keeps 1.
            if (height > reqHeight || width > reqWidth) {
                val halfHeight = height / 2
                val halfWidth = width / 2
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }
            return inSampleSize
        }

        @Throws(IOException::class)
        fun decodeScaledBitmap(imageFile: File, reqWidth: Int, reqHeight: Int): Bitmap {
            val options = BitmapFactory.Options()
            // This first pass only fills outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imageFile.absolutePath, options)
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
            options.inJustDecodeBounds = false
            val decodeFile = BitmapFactory.decodeFile(imageFile.absolutePath, options)
                ?: throw IOException("Unable to decode image: " + imageFile.absolutePath)
            val exifInterface = ExifInterface(imageFile.absolutePath)
            // A missing tag reads as 0. Like any value other than 6, 3 or 8, it leaves the matrix
            // unrotated.
            val attributeInt = exifInterface.getAttributeInt("Orientation", 0)
            // Rotate according to the EXIF orientation (6 = 90°, 3 = 180°, 8 = 270°)
            val matrix = Matrix()
            if (attributeInt == 6) {
                matrix.postRotate(90.0f)
            } else if (attributeInt == 3) {
                matrix.postRotate(180.0f)
            } else if (attributeInt == 8) {
                matrix.postRotate(270.0f)
            }
            return Bitmap.createBitmap(decodeFile, 0, 0, decodeFile.width, decodeFile.height, matrix, true)
        }
    }
}
