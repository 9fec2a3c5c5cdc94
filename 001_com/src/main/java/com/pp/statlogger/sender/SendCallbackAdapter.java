/*
 * Bridges the transport's completion call back to StatSender: it pairs the result with the
 * container that was sent and runs a CompletionTask on the sender's executor.
 */
package com.pp.statlogger.sender;

import com.pp.statlogger.record.PPIStatContainer;

class SendCallbackAdapter implements PPOnSendCompletedCallback {
	final StatSender sender;
	private final PPIStatContainer container;

	SendCallbackAdapter(StatSender sender, PPIStatContainer container) {
		this.sender = sender;
		this.container = container;
	}

	@Override
	public void onSendCompleted(boolean success, int requestLength) {
		CompletionTask task = new CompletionTask(this, this.container,
				requestLength, success);
		this.sender.executor.execute(task);
	}
}
