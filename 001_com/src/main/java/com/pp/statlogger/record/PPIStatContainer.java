/*
 * Holds a batch of stat data for StatSender: wrap adds input, getContent and takeContent yield
 * bytes, and getSourceFrom tags the origin.
 */
package com.pp.statlogger.record;

import com.pp.statlogger.sender.PPOnSendCompletedCallback;

import java.util.List;

public interface PPIStatContainer {
    void wrap(Object msg);

    int getSize();
    
    void wrap(List record_list);
    	
    byte[] getContent();

    byte[] takeContent(); 

    PPOnSendCompletedCallback getCallback();
    
    int getSourceFrom();  
}
