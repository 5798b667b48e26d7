// Stand-in for three obscured members of Glide 4 that ComplainsAdapter calls to load a user's
// avatar into a CircleImageView: `RequestOptions().c().l(drawableId)`, building the options, and
// `Glide.with(context).w(options)`, which takes them on the RequestManager before
// `.asDrawable().load(url).into(view)`; the served Glide 4.16.0 has no such members. `c()` (no
// argument, options in and out) hands on to centerCrop, filling the square the circle view clips;
// `l(drawable)` (a drawable resource, the default account icon) to placeholder, shown while the
// picture loads and when the user has none; `w(options)` to applyDefaultRequestOptions, so the
// requests the manager then starts use them.
package ir.braderio.teentaak.Controller.Adapter.Complains

import androidx.annotation.DrawableRes
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions

internal fun RequestOptions.c(): RequestOptions = centerCrop()

internal fun RequestOptions.l(@DrawableRes drawable: Int): RequestOptions = placeholder(drawable)

internal fun RequestManager.w(options: RequestOptions): RequestManager = applyDefaultRequestOptions(options)
