package app.core

import java.io.File
import java.io.FilenameFilter

/**
 * Accepts files to sweep from the app's external files dir, where updates are downloaded: `update*.apk`.
 */
object StoredApkFilter : FilenameFilter {
    /**
     * Case-sensitive prefix and suffix check; dir is ignored and may be null.
     */
    override fun accept(dir: File?, name: String): Boolean {
        return name.startsWith("update") &&
                name.endsWith(".apk")
    }
}
