/*
 * Empty subclass of android.os.Handler that adds no behaviour of its own.
 */
package com.elvevio.jingin.handler;

import android.os.Handler;

public class MessageActivityHandler extends Handler {
}
