// Stand-in for the Play Billing client: no store behind it, so every query answers OK with no purchases (unpaid).
package com.android.billingclient.api

import android.content.Context

class BillingClient(@JvmField val context: Context) {
    fun queryPurchaseHistoryAsync(productType: String, listener: PurchaseHistoryResponseListener) {
        // Answers at once, on the caller's thread, with code 0 and no records; Play Billing
        // answers later with the store's history.
        listener.onPurchaseHistoryResponse(BillingResult(0), emptyList())
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        listener.onQueryPurchasesResponse(BillingResult(0), emptyList())
    }
}

class BillingResult(@JvmField val responseCode: Int)

interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(result: BillingResult, records: List<Any>?)
}

interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Any>)
}

class QueryPurchasesParams private constructor(@JvmField val productType: String?) {
    class Builder {
        private var productType: String? = null

        fun setProductType(type: String): Builder = apply { productType = type }

        fun build(): QueryPurchasesParams = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
