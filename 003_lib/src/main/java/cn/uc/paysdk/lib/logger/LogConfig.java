package cn.uc.paysdk.lib.logger;

/**
 * What the pay SDK's log prints and stores, by level (1 trace, 2 debug, 4 info, 8 warn, 16 error,
 * 32 fatal, 128 activity). Warnings and worse, and activities, are always stored for upload and
 * printed; trace, debug and info are printed only in debug mode and never stored.
 */
public class LogConfig {
	static final int LEVEL_WARN = 8;
	static final int LEVEL_ACTIVITY = 128;
	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static boolean isEnabled() {
		return debugMode;
	}

	public static boolean isLoggable(int level) {
		return canPrint(level);
	}

	public static boolean canPrint(int level) {
		return debugMode || level >= LEVEL_WARN;
	}

	public static boolean canReport(int level) {
		return level >= LEVEL_WARN && level <= LEVEL_ACTIVITY;
	}
}
