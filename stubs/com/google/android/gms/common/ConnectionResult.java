// Stand-in for Google Play services common (needs the Play services app on a device): the type the
// connection-failed listener takes; the stand-in client never fails to connect.
package com.google.android.gms.common;

public final class ConnectionResult {}
