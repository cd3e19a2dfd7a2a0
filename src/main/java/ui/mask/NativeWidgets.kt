package ui.mask

import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

/**
 * Widgets whose content may show user data (text, input, images, web and video surfaces); they
 * are masked whole, children included.
 */
internal fun View.isNativeWidget(): Boolean =
  this is TextView || this is ImageView || this is WebView || this is SurfaceView || this is TextureView
