package app.resource

import android.graphics.drawable.AnimatedImageDrawable

/** Decoded animated drawable together with the kind it was decoded as. */
class AnimatedDrawableResource(val drawable: AnimatedImageDrawable, val kind: Int)
