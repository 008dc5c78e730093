// Stand-in for firebase-auth (not served here): the locally signed-in user.
package com.google.firebase.auth

import android.net.Uri

class FirebaseUser(val email: String?, val displayName: String?, val photoUrl: Uri?)
