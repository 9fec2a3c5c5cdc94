/*
 * Fires a RollListener repeatedly on an Android Handler: start posts a RollTask after intervalMs,
 * the task reposts itself while rollTask is set, and stop removes the pending post and clears
 * rollTask so the chain ends.
 */
package com.pp.statlogger.executor;

import android.os.Handler;

public class RollScheduler {
	private  long intervalMs = 60000;
	RollListener listener;
    Handler handler;
    RollTask rollTask;
    boolean running;
    
    public RollScheduler(long intervalMs) {
    	running = false;
		// new Handler() binds to the constructing thread's Looper, so that thread must have one
		// and roll runs on it.
		handler = new Handler();
    	this.intervalMs = intervalMs;
	}
    
    public void start() {
    	if(!running) {
    		running = true;
    		if(rollTask == null) {
    			rollTask = new RollTask(this, intervalMs);
    		}else{
    			handler.removeCallbacks(rollTask);
    		}
    		handler.postDelayed(rollTask, intervalMs);
    	}
	}
    
    public void setIntervalMs(long intervalMs) {
		// Only a RollTask created later uses this; a running task keeps the interval it was built
		// with.
		this.intervalMs = intervalMs;
	}
    
    public void setListener(RollListener listener) {
		this.listener = listener;
	}
    
    public void stop() {
    	handler.removeCallbacks(rollTask);
    	running = false;
    	rollTask = null;
	}
}
