package invocation

import billing.ModernBillingClient
import billing.ProductType
import billing.PurchaseLogger
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * The modern client's purchases listener, with its arguments: the product type and the completion. It stores
 * the purchases it is given, then runs the completion.
 */
class ArgsInvocationHandler(@JvmField val client: ModernBillingClient, private val args: Array<Any?>) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, callArgs: Array<out Any?>?): Any? {
        if (method.name == "onQueryPurchasesResponse") {
            PurchaseLogger.store(args[0] as ProductType, callArgs?.getOrNull(1) as List<*>?)
            (args[1] as Runnable).run()
        }
        return null
    }
}
