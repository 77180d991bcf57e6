/*
 * Tells which result is set: an error, a response, or none.
 */
package app.proto;

public enum ResultCase {
    ERROR, RESPONSE, RESULT_NOT_SET;

    ResultCase() {
    }
}
