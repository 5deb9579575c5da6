// Stand-in for the Facebook SDK's com.facebook.LoggingBehavior (facebook-core): only the value the app names.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
