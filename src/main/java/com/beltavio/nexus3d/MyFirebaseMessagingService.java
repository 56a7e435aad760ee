/*
 * Subclasses Firebase's messaging service so that incoming push messages reach onMessageReceived,
 * which takes no action on them.
 */
package com.beltavio.nexus3d;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Not implemented
    }
}
