/*
 * Callback through which a container of stat records is handed over.
 */
package com.pp.statlogger.sender;

import com.pp.statlogger.record.PPIStatContainer;

public interface StatRecordsReceiver
{
	void onAcceptStatRecords(PPIStatContainer records);
}
