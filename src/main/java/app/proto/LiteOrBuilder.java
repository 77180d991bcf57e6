/*
 * Interface adding nothing to MessageLiteOrBuilder; LiteBuilderL implements it.
 */
package app.proto;

import com.google.protobuf.MessageLiteOrBuilder;

public interface LiteOrBuilder
        extends MessageLiteOrBuilder {
}
