/*
 * Builds the Firebase Remote Config instance on first access to this object and holds a fixed map
 * from category keys to id strings.
 */
package app.core

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

object RemoteConfigHolder {
    val remoteConfig: FirebaseRemoteConfig =
        Firebase.remoteConfig.also { config ->
            val configSettings: FirebaseRemoteConfigSettings =
                remoteConfigSettings {
                    // Fetched values count as fresh for 60 seconds, so fetches within that window
                    // can be served from cache.
                    minimumFetchIntervalInSeconds = 60L
                }
            // The settings call is asynchronous and not awaited, so remoteConfig is returned
            // before it completes.
            config.setConfigSettingsAsync(configSettings)
        }

    /**
     * Keys join a section prefix, peliculas_ or series_, with a genre; get on an unknown key
     * returns null.
     */
    val categoryIds: Map<String, String> = mapOf(
        "peliculas_accion" to "142602",
        "peliculas_infantiles" to "142797",
        "peliculas_anime" to "7039364",
        "peliculas_terror" to "142816",
        "peliculas_comedia" to "142959",
        "peliculas_drama" to "143027",
        "peliculas_doramas" to "143384",
        "peliculas_documentales" to "143026",
        "peliculas_cristianas" to "143030",
        "series_series" to "143028",
        "series_anime" to "145838",
        "series_animadas" to "142696",
        "series_clasicas" to "142697",
        "series_doramas" to "143600",
        "series_documentales" to "7050691",
        "series_novelas" to "142698"
    )
}
