/*
 * Plain enum of five location constants with no fields or behavior.
 */
package com.belsavio.enums;

public enum LocationType {

    LOCATION_HOME,
    LOCATION_WORK,

    CURRENT_LOCATION,
    SET_LOCATION_MAP,
    HISTORY
}
