/*
 * Builder for a lite protobuf message, exposed through the package's own LiteOrBuilder interface.
 */
package app.proto;

import com.google.protobuf.GeneratedMessageLite;

public final class LiteBuilderL extends GeneratedMessageLite.Builder
        implements LiteOrBuilder {

    public LiteBuilderL(GeneratedMessageLite<?, ?> msg) {
        super(msg);
    }
}
