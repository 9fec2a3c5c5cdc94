/*
 * Implements the plugin statistics interface by creating PPProxyActStatLog entries and calling the
 * static PPStatLogger methods for logging and flushing.
 */
package calvedex.stat;

import api.stat.PPIActStatLog;
import api.stat.PPStatLoggerImpl;

import com.pp.statlogger.PPStatLogger;
import com.pp.statlogger.interfaces.PPIStatLog;

/**
 * 将插件的统计日志调用转交给宿主的 PPStatLogger。
 */
class StatLoggerAdapter implements PPStatLoggerImpl {

	final StatLoggerFactory factory;
	
	StatLoggerAdapter(StatLoggerFactory factory) {
		this.factory = factory;
	}

	@Override
	public PPIActStatLog createActStatLog(Object tag) {
		return new PPProxyActStatLog(tag);
	}

	@Override
	public void flushToDisk() {
		PPStatLogger.flushToDisk();
	}

	@Override
	public void log(Object log) {
		// The cast needs log to be a PPIStatLog; other objects throw ClassCastException.
		PPStatLogger.log((PPIStatLog)log);
	}
	
}
