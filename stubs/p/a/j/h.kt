// Stand-in for an obscured type of a WebSocket client library the app names p.a.j.h (none served
// here under that name): what the client p.a.f.a hands to its S(..) callback when the socket opens.
// It carries the HTTP status of the served OkHttp 3 upgrade response.
package p.a.j

class h(@JvmField val httpStatus: Int, @JvmField val httpStatusMessage: String)
