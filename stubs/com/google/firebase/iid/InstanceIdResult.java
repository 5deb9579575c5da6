// Stand-in for Firebase's instance-id result (firebase-iid, Google Maven only): the device's token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
