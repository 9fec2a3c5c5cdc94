/*
 * Declares creating action log records, logging an entry and flushing to disk.
 */
package api.stat;

public interface PPStatLoggerImpl {

	void log(Object entry);
	
	void flushToDisk();
	
	PPIActStatLog createActStatLog(Object logtype);
}
