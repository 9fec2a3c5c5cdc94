/*
 * Queues stat containers and sends them one at a time through a StatTransport. acceptRecords puts
 * each container on a cache queue capped at 100 and posts an ActiveSendTask to the executor. That
 * task sends the next container if the network is up, or fails the whole queue if it is not. The
 * sending flag blocks further sends until the transport's result comes back through
 * SendCallbackAdapter and CompletionTask, which send the next container on success or fail the
 * queue on error. Containers whose send fails, or that are flushed, go to the RecordAcceptor after
 * their callbacks get false.
 */
package com.pp.statlogger.sender;

import android.content.Context;
import android.util.Log;

import com.pp.statlogger.PPStatLogger;
import com.pp.statlogger.disk.RecordAcceptor;
import com.pp.statlogger.collections.ContainerQueue;
import com.pp.statlogger.record.PPIStatContainer;

public class StatSender
{
    private final static String LOG_TAG = "PPStatSender";
    private static final int MAX_CACHE_SIZE = 100;
    private RecordAcceptor mRecordsAcceptor;

    com.pp.statlogger.executor.SerialExecutor executor;

    private ContainerQueue mCacheQueue = new ContainerQueue();

    StatTransport transport;
    /**
     * Set when bytes are handed to the transport and cleared only by CompletionTask; while it is
     * true, pollNextContainer returns null.
     */
    boolean     sending;
    
    public StatSender(StatTransport transporter, RecordAcceptor recordsAcceptor) {
        this.transport = transporter;
        this.mRecordsAcceptor = recordsAcceptor;
        this.executor = new com.pp.statlogger.executor.SerialExecutor();
    }

    private void flush(ContainerQueue queue) {
        if (PPStatLogger.debug) {
            Log.e(LOG_TAG, "cacheToDisk start");
        }
        PPIStatContainer contanier;

        // Each drained container first gets a false result on its own callback and then goes to
        // the acceptor.
        while (!queue.isEmpty()){
        	contanier = (PPIStatContainer) queue.poll();
            final PPOnSendCompletedCallback callback = contanier.getCallback();
            if (callback != null) {
                callback.onSendCompleted(false, 0);
            }
            reportFailure(contanier);
        }
    }

    private void scheduleSend(PPIStatContainer contanier) {
        // A rejected container gets a false callback but is not passed to the acceptor. With 100
        // containers already queued, for example, the 101st is turned away.
        if(!enqueue(contanier)){
    		if (PPStatLogger.debug) {
                Log.e(LOG_TAG, "scheduleSendQueue: arrived cache_queue_size reject!!!");
            }
    		final PPOnSendCompletedCallback callback = contanier.getCallback();
            if (callback != null) {                
                callback.onSendCompleted(false, 0);
            }    		
    		return;	
    	}    
        executor.execute(new ActiveSendTask(this));
    }

    final void flushCacheQueue() {
        if (!mCacheQueue.isEmpty()) {
            // The live queue is swapped for an empty one before draining, so containers queued
            // while the old one is being flushed wait for the next send attempt.
            ContainerQueue cache_queue = mCacheQueue;
            mCacheQueue = new ContainerQueue();
            if(PPStatLogger.debug){
                Log.w(LOG_TAG, "cacheQueueToDisk" + cache_queue.size());
            }
            flush(cache_queue);
        }
    }

    private void sendContainer(PPIStatContainer contanier) {
        byte[] body = contanier.getContent();

        // A null body, for example from an unreadable cache file, ends this container with a false
        // callback; sending stays false and the container is not reported to the acceptor.
        if (body != null) {
            sending = true;
            transport.sendBytes(body, new SendCallbackAdapter(this, contanier));
        } else {
            if (PPStatLogger.debug) {
                Log.w(LOG_TAG, "send:contanier.getContent is null;");
            }
            final PPOnSendCompletedCallback callback = contanier.getCallback();
            if (callback != null) {                
                callback.onSendCompleted(false, 0);
            }
        }
    }

    final void sendNext() {
        PPIStatContainer contanier = pollNextContainer();
        if (PPStatLogger.debug) {
            Log.i(LOG_TAG, "active:" + contanier);
        }
        if (contanier != null) {
            sendContainer(contanier);
        }
    }

    final void reportFailure(PPIStatContainer contanier) {
    	mRecordsAcceptor.onAcceptSendFailureRecords(contanier);
    }

    private PPIStatContainer pollNextContainer(){
    	if (PPStatLogger.debug) {
            Log.i(LOG_TAG, "mIsSending:"+sending);
        }
        if(sending)
        	return null;

        // Returns null when the queue is empty.
        return (PPIStatContainer) mCacheQueue.poll();
    }

    private boolean enqueue(PPIStatContainer contanier) {
    	if(mCacheQueue.size() < MAX_CACHE_SIZE){
    		return mCacheQueue.add(contanier);
    	}
    	return false;
    }

    protected Context getContext() {
        return PPStatLogger.getContext();
    }

    public void acceptRecords(PPIStatContainer records) {
        if (PPStatLogger.debug) {
            Log.i(LOG_TAG, "acceptStatRecords");
        }
        if (records == null) {
            if (PPStatLogger.debug) {
                Log.e(LOG_TAG, "sendding: contanier is empty!");
            }
            return;
        }
        int logSourceFrom = records.getSourceFrom();
        // All three known sources are scheduled the same way; any other value matches no case, so
        // the container is dropped without a callback.
        switch (logSourceFrom) {
        	case 0: { // log
        	    scheduleSend(records);
        		break;
        	}        	
        	case 1: { // previously failed records
        		scheduleSend(records);
        		break;
        	}
        	case 2: { // file cache
        	    scheduleSend(records);
        		break;
        	}
        }	    
    }

    public void sendByPath(String filePath, String extraRemoteDir, boolean deletWhenUploaded) {     	
    	executor.execute(new UploadTask(this, filePath, extraRemoteDir, deletWhenUploaded));
    }

	public void flush() {
		flushCacheQueue();
	}
}
