// Stand-in for firebase-storage (not served here): the base type of the library's storage tasks.
// This stand-in's downloads complete plain Tasks, so nothing extends it.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task

abstract class StorageTask<ResultT> : Task<ResultT>()
