// Stand-in for the Rong IM SDK's MessageContent: the body of a message. A subclass carries
// @MessageTag, encodes itself with encode() and is decoded through its byte[] constructor.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    public abstract byte[] encode();
}
