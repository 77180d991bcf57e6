package billing

/** A store product type, with the name the store client takes. */
enum class ProductType(@JvmField val value: String) {
    INAPP("inapp"),
    SUBS("subs"),
}

/** The store client's generation: V1 to V4 query purchase history, V5 and later query purchases. */
enum class BillingClientVersion {
    V1,
    V2_V4,
    V5_PLUS,
}
