package ir.braderio.teentaak.Controller.Adapter.Media

/** The user's own posts are drawn as feed posts; MyMediaFragment registers no click listener. */
typealias MyMediaAdapter = MediaAdminAdapter
