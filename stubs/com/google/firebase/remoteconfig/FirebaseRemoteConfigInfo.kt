// Stand-in for firebase-config (not served here): what ensureInitialized() completes with.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigInfo
