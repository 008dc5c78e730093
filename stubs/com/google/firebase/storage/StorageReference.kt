// Stand-in for firebase-storage (not served here): a reference is a file under the storage folder;
// its tasks are already complete, so listeners run on the main looper.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File

class StorageReference internal constructor(private val file: File) {

    fun child(pathString: String) = StorageReference(File(file, pathString.trim('/')))

    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file)) else Tasks.forException(notFound())

    fun getFile(destination: File): Task<FileDownloadTask.TaskSnapshot> {
        if (!file.isFile) return Tasks.forException(notFound())
        return try {
            file.copyTo(destination, overwrite = true)
            Tasks.forResult(FileDownloadTask.TaskSnapshot(destination.length()))
        } catch (e: Exception) {
            Tasks.forException(StorageException("Could not copy $file to $destination", e))
        }
    }

    private fun notFound() = StorageException("Object does not exist at location: $file")
}
