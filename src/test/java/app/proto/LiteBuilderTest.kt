/*
 * Checks that each of eight builder classes, built on the default StringValue, merges another
 * StringValue and builds an equal message. The unchecked cast is needed because the list only
 * knows wildcard builder types, which mergeFrom cannot accept.
 */
package app.proto

import com.google.protobuf.GeneratedMessageLite
import com.google.protobuf.StringValue
import org.junit.Assert.*
import org.junit.Test

class LiteBuilderTest {
    @Test
    fun buildersBuildTheirMessageType() {
        val base = StringValue.getDefaultInstance()
        val builders: List<GeneratedMessageLite.Builder<*, *>> = listOf(
            LiteBuilderB(base), LiteBuilderD(base), LiteBuilderF(base), LiteBuilderH(base),
            LiteBuilderJ(base), LiteBuilderL(base), LiteBuilderO(base), LiteBuilderR(base)
        )
        for (builder in builders) {
            @Suppress("UNCHECKED_CAST")
            (builder as GeneratedMessageLite.Builder<StringValue, *>).mergeFrom(StringValue.of("v"))
            assertEquals(StringValue.of("v"), builder.build())
        }
    }
}
