package ir.braderio.teentaak.data.remote

/**
 * Retrofit service held by ServiceMarketRepo, which calls no endpoint through it yet,
 * so it declares none.
 */
interface ServiceMarketApi
