/*
 * Five request-method constants, each handed an integer code at construction.
 */
package com.belsavio.enums;

public enum HttpMethod {
    POST(0),
    PUT(1),
    GET(2),
    DELETE(3),
    PATCH(7);

    HttpMethod(int code) {
    }
}
