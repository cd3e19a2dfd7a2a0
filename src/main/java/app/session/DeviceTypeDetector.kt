package app.session

import android.content.res.Resources

class DeviceTypeDetector(private val resources: Resources) {

    fun detectDeviceType(): DeviceType {
        val config = resources.configuration
        // A null configuration counts as width 0 and gives PHONE; exactly 600dp gives OTHER.
        val smallestWidth = config?.smallestScreenWidthDp ?: 0

        // Screens whose smallest width is at least 600dp are not treated as phones
        return if (smallestWidth >= 600) {
            DeviceType.OTHER
        } else {
            DeviceType.PHONE
        }
    }
}
