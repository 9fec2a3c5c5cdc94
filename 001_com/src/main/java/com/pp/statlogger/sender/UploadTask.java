/*
 * Runs a file upload on the sender's executor; the three values from sendByPath pass to
 * StatTransport.upload unchanged and in the same order, whatever the field names say.
 */
package com.pp.statlogger.sender;

class UploadTask implements Runnable {
	final StatSender sender;
	private final String filePath;
	private final String remoteName;
	private final boolean keepExisting;

	UploadTask(StatSender sender, String filePath, String remoteName,
			boolean keepExisting) {
		this.sender = sender;
		this.filePath = filePath;
		this.remoteName = remoteName;
		this.keepExisting = keepExisting;
	}

	@Override
	public void run() {
		this.sender.transport.upload(this.filePath, this.remoteName,
				this.keepExisting);
	}
}
