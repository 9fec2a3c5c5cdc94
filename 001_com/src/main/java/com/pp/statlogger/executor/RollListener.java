/*
 * Callback that RollTask calls on each tick of a RollScheduler.
 */
package com.pp.statlogger.executor;

public interface RollListener{
    void roll();
}
