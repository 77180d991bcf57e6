/*
 * An open unchecked exception that the login checks throw; SdkServiceException extends it.
 */
package app.sdk

open class SdkException(message: String?) : RuntimeException(message)
