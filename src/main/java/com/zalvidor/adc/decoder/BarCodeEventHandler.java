package com.zalvidor.adc.decoder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Handle events posted to this handler and delegate them to listeners registered with the BarCodeReader.
 */

final class BarCodeEventHandler extends Handler {

    /**
     *  The BarCodeReader object, used to delegate events to the appropriate listeners.
     */
    private BarCodeReader owner;

    /**
     * The logical barcode reader - passed to the callback methods when they are triggered.
     */
    private BarCodeReader reader;

    /**
     * Initializes a new instance of the BarCodeEventHandler class.
     *
     * @param owner  Creator of the thread handler.
     * @param reader The specific barcode reader that events will be passed to.
     * @param looper The looper whose thread delivers the messages to this handler.
     */
    public BarCodeEventHandler(final BarCodeReader owner, final BarCodeReader reader, final Looper looper) {
        // Messages are handled on this looper's thread, so every listener callback fires there,
        // not on the sender's thread.
        super(looper);
        this.owner = owner;
        this.reader = reader;
    }

    /**
     * Invoked when a message is delivered to this handler.
     *
     * @param msg The message object with information about the event type (what).
     */
    @Override
    public final void handleMessage(final Message msg) {
        // %X logs the type in hex, so 65536 appears as 10000.
        Log.v("BarCodeReader", String.format("Event message: %X, arg1=%d, arg2=%d", msg.what, msg.arg1, msg.arg2));

        switch (msg.what) {
        case 1:
            Log.e("BarCodeReader", "Error " + msg.arg1);
            // Each listener is read from the owner when the message is delivered. A listener
            // cleared before then is skipped.
            if (owner.mErrorCallback != null) {
                owner.mErrorCallback.onError(msg.arg1, reader);
            }
            break;
        // Type 2 is accepted with no action, so it is not logged as an unknown type.
        case 2:
            break;
        case 4:
            if (owner.mAutoFocusCallback != null) {
                owner.mAutoFocusCallback.onAutoFocus(msg.arg1 != 0, reader);
            }
            break;
        case 8:
            if (owner.mZoomListener != null) {
                owner.mZoomListener.onZoomChange(msg.arg1, msg.arg2 != 0, reader);
            }
            break;
        case 65536:
            // msg.obj must be a byte array or null, or the cast throws ClassCastException.
            if (owner.mDecodeCallback != null) {
                owner.mDecodeCallback.onDecodeComplete(msg.arg1, msg.arg2, (byte[]) msg.obj, reader);
            }
            break;
        // This type's args are not passed on. Fixed values go to the callback instead: 0 and 0
        // here, 0 and -1 in the next case, and 0 and -2 after that.
        case 131072:
            if (owner.mDecodeCallback != null) {
                owner.mDecodeCallback.onDecodeComplete(0, 0,
                        (byte[]) msg.obj, reader);
            }
            break;
        case 262144:
            if (owner.mDecodeCallback != null) {
                owner.mDecodeCallback.onDecodeComplete(0,
                        -1, (byte[]) msg.obj, reader);
            }
            break;
        // Both types fall through to the same call, with 0 and -2.
        case 524288:
        case 2097152:
            if (owner.mDecodeCallback != null) {
                owner.mDecodeCallback
                .onDecodeComplete(0, -2, (byte[]) msg.obj, reader);
            }
            break;
        // onEvent receives the message's own args, unlike the fixed-value decode cases.
        case 1048576:
            if (owner.mDecodeCallback != null) {
                owner.mDecodeCallback.onEvent(msg.arg1, msg.arg2, (byte[]) msg.obj, reader);
            }
            break;
        case 4194304:
            if (owner.mDecodeCallback != null) {
                owner.mDecodeCallback.onEvent(msg.arg1, msg.arg2, (byte[]) msg.obj, reader);
            }
            break;
        default:
            Log.e("BarCodeReader", "Unknown message type " + msg.what);
            break;
        }
    }

}
