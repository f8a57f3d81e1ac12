/*
 * Unchecked exception carrying an int code and a message; the message-only constructor leaves code
 * at 0.
 */
package com.valdeza.ehealth;

public class ApiException extends RuntimeException {

    public int code;
    public String message;

    public ApiException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ApiException(String message) {
        this.message = message;
    }
}
