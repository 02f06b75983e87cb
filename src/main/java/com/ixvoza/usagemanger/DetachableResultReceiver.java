/*
 * Forwards each result to whichever Receiver is currently set and drops it while none is. The
 * field is read once into a local, so the null check and the call see the same object.
 */
package com.ixvoza.usagemanger;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class DetachableResultReceiver extends ResultReceiver {
	private Receiver receiver;

	public DetachableResultReceiver(Handler handler) {
		super(handler);
	}

	public interface Receiver {
		void onReceiveResult(int resultCode, Bundle resultData);
	}

	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		Receiver r = receiver;
		if (r != null)
			r.onReceiveResult(resultCode, resultData);
	}
}
