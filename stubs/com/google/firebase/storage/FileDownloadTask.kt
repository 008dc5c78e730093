// Stand-in for firebase-storage (not served here): only the snapshot a finished download gives.
package com.google.firebase.storage

class FileDownloadTask private constructor() {
    class TaskSnapshot(val totalByteCount: Long)
}
