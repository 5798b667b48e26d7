package ir.braderio.teentaak.Controller.Extention

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import ir.norsabex.lib.Utils

/*
 * Image loading with Glide. The optional progress view is shown while a load runs and hidden
 * (GONE) when it ends, whether the image arrived or not.
 */

/** Loads url into this view, with the load's progress on progressView. */
fun ImageView.loadImage(context: Context, url: String, progressView: View? = null) {
    Utils.show(true, progressView)
    Glide.with(context).load(url).hideWhenDone(progressView).into(this)
}

/** As loadImage, with a grey placeholder in the view until the image arrives. */
fun ImageView.loadImageWithPlaceHolder(context: Context, url: String, it: View? = null) {
    Utils.show(true, it)
    Glide.with(context).load(url).placeholder(ColorDrawable(Color.LTGRAY)).hideWhenDone(it).into(this)
}

/**
 * Loads url through a target callback that sets the finished image on the view itself, with no
 * placeholder or fade, as views that draw their drawable their own way (round avatars) need.
 */
fun ImageView.loadImageWithCallback(context: Context, url: String, progressView: View? = null) {
    Utils.show(true, progressView)
    Glide.with(context).load(url).into(object : CustomViewTarget<ImageView, Drawable>(this) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            Utils.show(false, progressView)
            view.setImageDrawable(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            Utils.show(false, progressView)
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            view.setImageDrawable(placeholder)
        }
    })
}

/** Plays an animated GIF at url in this view. */
fun ImageView.loadGif(context: Context, url: String) {
    Glide.with(context).asGif().load(url).into(this)
}

private fun <T> RequestBuilder<T>.hideWhenDone(progressView: View?): RequestBuilder<T> =
    listener(object : RequestListener<T> {
        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean
        ): Boolean {
            Utils.show(false, progressView)
            return false
        }

        override fun onResourceReady(
            resource: T & Any, model: Any, target: Target<T>?, dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            Utils.show(false, progressView)
            return false
        }
    })

@JvmName("loadImageInto")
fun loadImage(imageView: ImageView, context: Context, url: String, progressView: View?) =
    imageView.loadImage(context, url, progressView)

fun loadImageWithCallback(imageView: ImageView, context: Context, url: String) =
    imageView.loadImageWithCallback(context, url)

fun ImageView.loadBannerImage(context: Context, url: String, progressView: View?) =
    loadImage(context, url, progressView)

fun ImageView.loadProductImage(context: Context, url: String, progressView: View?) =
    loadImage(context, url, progressView)

object ImageLoader {
    fun loadImage(imageView: ImageView, context: Context, url: String, progressView: View?) =
        imageView.loadImage(context, url, progressView)
}
