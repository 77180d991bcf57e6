package billing

import android.content.Context
import org.json.JSONObject
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/** The purchases the store reported, by purchase token, and the purchase events logged from them. */
object PurchaseLogger {
    @JvmField
    val purchases = LinkedHashMap<String, JSONObject>()

    @JvmField
    val logged = ArrayList<JSONObject>()

    /** Stores each purchase record's JSON (read through its getOriginalJson) under its token. */
    @JvmStatic
    fun store(productType: ProductType, records: List<*>?) {
        for (record in records ?: return) {
            val json = JSONObject(record!!.javaClass.getMethod("getOriginalJson").invoke(record) as String)
            json.put("productType", productType.value)
            synchronized(purchases) { purchases[json.optString("purchaseToken")] = json }
        }
    }

    /** Logs every stored purchase once, with the app's package and the client's version. */
    @JvmStatic
    fun logPurchases(version: BillingClientVersion, packageName: String) {
        synchronized(purchases) {
            for (purchase in purchases.values) {
                logged.add(JSONObject(purchase.toString()).put("packageName", packageName).put("clientVersion", version.name))
            }
            purchases.clear()
        }
    }
}

/** Run after the subscriptions query (kind 1): logs the purchases found. */
class BillingTask(private val version: BillingClientVersion, private val context: Context, @JvmField val kind: Int) : Runnable {
    override fun run() {
        PurchaseLogger.logPurchases(version, context.packageName)
    }
}

/** The legacy client's history listener: stores the records it is given, then runs [completion]. */
class PurchaseHistoryHandler(
    @JvmField val client: LegacyBillingClient,
    private val productType: ProductType,
    private val completion: Runnable,
) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        if (method.name == "onPurchaseHistoryResponse") {
            PurchaseLogger.store(productType, args?.getOrNull(1) as List<*>?)
            completion.run()
        }
        return null
    }
}
