/*
 * Runnable, posted with a delay, that repeats CrashReporter.registerExceptionHandler on the
 * reporter's Handler thread.
 */
package com.solvoza.sdk.crash;

class  ReporterRetryTask extends Object implements Runnable {

    final CrashReporter reporter;

    ReporterRetryTask(CrashReporter reporter) {
        this.reporter = reporter;
    }


    @Override
    public void run() {

        reporter.registerExceptionHandler();
    }
}
