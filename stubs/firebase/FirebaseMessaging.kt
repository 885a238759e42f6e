// A plain stand-in for Firebase Cloud Messaging, whose tokens need Google Play services and
// Google's servers, neither of which can be had here. It hands out one token per process, made
// here, through the real Task of play-services-tasks. Not the real library.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * Yields a per-process UUID at once; real tokens come from Firebase.
     */
    val token: Task<String> get() = Tasks.forResult(issued)

    companion object {
        private val issued = UUID.randomUUID().toString()
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
