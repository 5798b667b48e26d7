package ir.braderio.teentaak.Controller.Service

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Makes data sources that read a local file written AES/CTR-encrypted (see DownloadTask) and hand
 * the player the plain bytes. The listener (a bandwidth meter) is told of every transfer.
 *
 * Each source keeps its own cipher of the caller's transformation, because the player may open
 * several sources from one factory. The caller's cipher may be null when its init failed; the
 * key and IV are then enough.
 */
class DecryptingDataSourceFactory(
    private val cipher: Cipher?,
    private val secretKeySpec: SecretKeySpec,
    private val ivParameterSpec: IvParameterSpec,
    private val listener: TransferListener
) : DataSource.Factory {

    override fun createDataSource(): DataSource {
        val source = DecryptingDataSource(
            Cipher.getInstance(cipher?.algorithm ?: "AES/CTR/NoPadding"),
            secretKeySpec,
            ivParameterSpec
        )
        source.addTransferListener(listener)
        return source
    }
}

/**
 * CTR lets a read start anywhere: the counter block of byte p is the IV plus p / 16, and the first
 * p % 16 bytes of that block's key stream are dropped. So a seek to byte 40 starts at IV + 2 and
 * skips 8 bytes.
 */
private class DecryptingDataSource(
    private val cipher: Cipher,
    private val secretKeySpec: SecretKeySpec,
    private val ivParameterSpec: IvParameterSpec
) : DataSource {
    private val upstream = FileDataSource()

    override fun addTransferListener(transferListener: TransferListener) {
        upstream.addTransferListener(transferListener)
    }

    override fun open(dataSpec: DataSpec): Long {
        val length = upstream.open(dataSpec)
        val position = dataSpec.position
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, counterAt(position / BLOCK))
        val skip = (position % BLOCK).toInt()
        if (skip > 0) {
            cipher.update(ByteArray(skip))
        }
        return length
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        val read = upstream.read(buffer, offset, length)
        if (read > 0) {
            // CTR is a stream mode: the output is exactly as long as the input.
            val plain = cipher.update(buffer, offset, read)
            System.arraycopy(plain, 0, buffer, offset, read)
        }
        return read
    }

    override fun getUri(): Uri? = upstream.uri

    override fun close() {
        upstream.close()
    }

    /** The IV read as a 128-bit big-endian number, plus [blocks]. */
    private fun counterAt(blocks: Long): IvParameterSpec {
        val counter = ivParameterSpec.iv.copyOf()
        var carry = blocks
        var i = counter.size - 1
        while (i >= 0 && carry != 0L) {
            val sum = (counter[i].toLong() and 0xff) + (carry and 0xff)
            counter[i] = sum.toByte()
            carry = (carry ushr 8) + (sum ushr 8)
            i--
        }
        return IvParameterSpec(counter)
    }

    companion object {
        private const val BLOCK = 16
    }
}
