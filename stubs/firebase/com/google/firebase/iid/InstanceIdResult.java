// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which no registry here serves: the result holding the token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
