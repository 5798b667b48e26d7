package ir.braderio.teentaak.data.remote

/**
 * Retrofit service bound in the DI module; no caller reaches an endpoint through it yet,
 * so it declares none.
 */
interface NotificationApi
