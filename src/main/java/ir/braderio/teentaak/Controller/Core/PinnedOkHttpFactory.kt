package ir.braderio.teentaak.Controller.Core

import android.content.Context
import app.di.modules.CacheProvider
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

/**
 * The client of the upload server: CacheProvider's cache, timeouts and network and offline-cache
 * interceptors, without the token, header or auth-error ones, and with the certificate pins.
 */
object PinnedOkHttpFactory {

    /**
     * Hosts listed here accept only a certificate chain holding one of their pins; other hosts are
     * not checked. The tree holds no pin of the upload server: each goes here as
     * `.add(host, "sha256/<base64 of the public key's SHA-256>")`.
     */
    private val certificatePinner: CertificatePinner = CertificatePinner.Builder()
        .build()

    fun configureClient(builder: OkHttpClient.Builder): OkHttpClient {
        return builder.certificatePinner(certificatePinner).build()
    }

    fun createPinnedClient(context: Context): OkHttpClient {
        return configureClient(CacheProvider.createOkHttpBuilder(context))
    }
}
