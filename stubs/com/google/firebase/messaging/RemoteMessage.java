// Stand-in for the push messaging SDK's message; nothing reads its members.
package com.google.firebase.messaging;

public class RemoteMessage {
}
