package com.elvaren.aimera.camera.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Customized implementation of the handler that calls {@link MessageListener#onMessage} via weak reference, to prevent the memory leaks
 */
public class WeakHandler extends Handler {

	/**
	 * Only a weak reference is kept, so the listener can be collected while messages are still
	 * queued.
	 */
	private final WeakReference<MessageListener> listenerRef;

	public interface MessageListener {
		void onMessage(Message msg);
	}

	/**
	 * With no listener, every message is dropped.
	 */
	public WeakHandler() {
		this.listenerRef = new WeakReference<MessageListener>(null);
	}

	public WeakHandler(MessageListener listener) {
		this.listenerRef = new WeakReference<MessageListener>(listener);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		MessageListener listener = listenerRef.get();
		// Messages arriving after the listener was collected are ignored.
		if (listener == null) {
			return;
		}
		listener.onMessage(msg);
	}
}
