// Stand-in for Sentry's scope: the span context it currently propagates.
package io.sentry

class IScope(@JvmField var spanContext: SpanContext? = null)
