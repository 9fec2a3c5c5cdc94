/*
 * One tick of a RollScheduler: calls the listener if one is set, then reposts itself with its own
 * interval unless rollTask has been cleared, including by a stop made inside roll.
 */
package com.pp.statlogger.executor;

class RollTask implements Runnable {
	final RollScheduler scheduler;
	private  long intervalMs;
	
	 public RollTask(RollScheduler scheduler, long intervalMs) {
		 this.scheduler = scheduler;
		 this.intervalMs = intervalMs;
	}

	 @Override
	 public void run() {
	    	if(scheduler.listener != null) {
	    		scheduler.listener.roll();
	    	}
	    	// keep rolling until the scheduler is stopped
	    	if(scheduler.rollTask != null) {
	    		scheduler.handler.postDelayed(this, intervalMs);
	    	}
	    }
}
