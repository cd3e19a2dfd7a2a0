package gesture2

import android.view.MotionEvent

interface TouchEventListener {
    fun onTouchEvent(event: MotionEvent)
}
