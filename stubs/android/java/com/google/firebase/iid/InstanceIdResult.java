// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), used because the real library is
// not served from Maven Central. Only the members the app calls are here.
package com.google.firebase.iid;

/**
 * Lacks getId(), unlike Firebase's interface.
 */
public interface InstanceIdResult {
    String getToken();
}
