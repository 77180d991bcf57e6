package billing

import android.content.Context
import io.flutter.plugins.firebase.messaging.e_2
import java.lang.reflect.Method

/** The store client, reached by reflection, asked for the user's purchases of one product type. */
interface BillingClientWrapper {
    /** Stores the purchases of [productType] in [PurchaseLogger], then runs [completion]. */
    fun queryPurchases(productType: ProductType, completion: Runnable)
}

private const val API = "com.android.billingclient.api."

/** The store client's type and the client itself, made on first use for [context]. */
abstract class ReflectedBillingClient(private val context: Context) : BillingClientWrapper {
    @JvmField
    val clientClass: Class<*> = Class.forName(API + "BillingClient")

    private var made: Any? = null

    val client: Any?
        @Synchronized get() {
            if (made == null) made = clientClass.getConstructor(Context::class.java).newInstance(context)
            return made
        }
}

/** Store clients V1 to V4: the purchase history of a product type. */
class LegacyBillingClient(context: Context) : ReflectedBillingClient(context) {
    @JvmField
    val listenerClass: Class<*> = Class.forName(API + "PurchaseHistoryResponseListener")

    @JvmField
    val queryMethod: Method = clientClass.getMethod("queryPurchaseHistoryAsync", String::class.java, listenerClass)

    override fun queryPurchases(productType: ProductType, completion: Runnable) {
        e_2(this, 17, productType, completion).run()
    }
}

/** Store clients V5 and later: the purchases of a product type, asked with built query parameters. */
class ModernBillingClient(context: Context) : ReflectedBillingClient(context) {
    @JvmField
    val listenerClass: Class<*> = Class.forName(API + "PurchasesResponseListener")

    @JvmField
    val paramsClass: Class<*> = Class.forName(API + "QueryPurchasesParams")

    @JvmField
    val paramsBuilderClass: Class<*> = Class.forName(API + "QueryPurchasesParams\$Builder")

    @JvmField
    val newBuilderMethod: Method = paramsClass.getMethod("newBuilder")

    @JvmField
    val setProductTypeMethod: Method = paramsBuilderClass.getMethod("setProductType", String::class.java)

    @JvmField
    val buildMethod: Method = paramsBuilderClass.getMethod("build")

    @JvmField
    val queryMethod: Method = clientClass.getMethod("queryPurchasesAsync", paramsClass, listenerClass)

    override fun queryPurchases(productType: ProductType, completion: Runnable) {
        e_2(this, 18, productType, completion).run()
    }
}
