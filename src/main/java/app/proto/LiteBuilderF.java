/*
 * Gives a lite protobuf message its own final builder class, built around the message passed in.
 */
package app.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class LiteBuilderF extends GeneratedMessageLite.Builder
        implements MessageLiteOrBuilder {

    public LiteBuilderF(GeneratedMessageLite<?, ?> msg) {
        super(msg);
    }
}
