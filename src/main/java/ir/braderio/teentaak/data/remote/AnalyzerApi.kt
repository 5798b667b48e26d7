package ir.braderio.teentaak.data.remote

/**
 * Retrofit service held by AnalyzerRepo, which calls no endpoint through it yet,
 * so it declares none.
 */
interface AnalyzerApi
