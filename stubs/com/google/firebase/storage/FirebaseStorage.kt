// Stand-in for firebase-storage (not served here): the bucket is the local folder named by the
// system property "storage.dir" (default "storage").
package com.google.firebase.storage

import java.io.File

class FirebaseStorage private constructor() {

    val reference: StorageReference
        get() = StorageReference(File(System.getProperty("storage.dir", "storage")))

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}
