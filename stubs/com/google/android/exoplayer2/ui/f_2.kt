// Stand-in for an obscured ExoPlayer view the app names com.google.android.exoplayer2.ui.f_2: the view
// PlayerControls exposes and the player screens return from getPlayerView(). It is the served
// ExoPlayer 2.14.2 PlayerView.
package com.google.android.exoplayer2.ui

import android.content.Context
import android.util.AttributeSet

open class f_2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlayerView(context, attrs, defStyleAttr)
