// Stand-in for the data store's corruption exception: thrown when a stored file can't be read.
package N1

class b(message: String?, cause: Throwable? = null) : java.io.IOException(message, cause)
