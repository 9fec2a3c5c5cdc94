/*
 * Receives the batch of records that MemCache hands off when flushing.
 */
package com.pp.statlogger.memcache;

import java.util.List;

public interface MemCacheListener {
	void onMemCacheFull(List records);
}
