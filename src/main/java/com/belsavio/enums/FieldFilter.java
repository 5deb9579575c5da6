/*
 * Plain enum of five filter constants; it holds no fields or behavior.
 */
package com.belsavio.enums;

public enum FieldFilter {
    NONE, NAME, CITY, LOCATION_HOME, LOCATION_WORK;
}
