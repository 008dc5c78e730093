/*
 * Deletes the file at a video item's URI path and prints any exception instead of throwing it.
 */
package app.videos

import java.io.File

class DeleteFileTask(private val item: VideoItem) {

    suspend operator fun invoke() {
        try {
            File(item.uri.path!!).delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
