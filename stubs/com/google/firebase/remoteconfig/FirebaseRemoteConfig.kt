// Stand-in for firebase-config (not served here): the activated values are kept in the JSON object
// file named by the system property "remoteconfig.file" (default "remoteconfig.json"), key -> string;
// ensureInitialized() loads them. A missing key reads as "", the library's in-code default.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.io.File

class FirebaseRemoteConfig private constructor() {

    @Volatile private var activated: Map<String, String> = emptyMap()

    /** Accepted for compatibility; nothing is fetched from a server here. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    /** Loads the activated values; fails, keeping the current ones, when the file can't be read. */
    fun ensureInitialized(): Task<FirebaseRemoteConfigInfo> = try {
        val json = JSONObject(File(System.getProperty("remoteconfig.file", "remoteconfig.json")).readText())
        activated = json.keys().asSequence().associateWith { json.getString(it) }
        Tasks.forResult(FirebaseRemoteConfigInfo())
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    fun getString(key: String): String = activated[key] ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
