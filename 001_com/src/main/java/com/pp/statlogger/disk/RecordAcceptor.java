/*
 * Callbacks that receive containers bound for disk: flushed records and records whose send failed.
 */
package com.pp.statlogger.disk;

import com.pp.statlogger.record.PPIStatContainer;

public abstract interface RecordAcceptor {
	public abstract void onAcceptFlushRecords(PPIStatContainer contanier);

	public abstract void onAcceptSendFailureRecords(PPIStatContainer contanier);
}
