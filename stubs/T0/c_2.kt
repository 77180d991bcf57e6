// Stand-in for the future callback type: told the future's value or its failure.
package T0

interface c_2<V> {
    fun onSuccess(result: V)

    fun onFailure(throwable: Throwable)
}
