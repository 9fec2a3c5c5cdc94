/*
 * Supplies the bytes of a cached stat file to StatSender, tagged as source 2. A path is set
 * through wrap(Object) or setFilePath. getContent then reads the whole file once, decodes it with
 * the codec tool if one was given, and keeps the result until takeContent hands it over and clears
 * it. getSize counts only bytes already loaded, so it is 0 before the first getContent.
 */
package com.pp.statlogger.record;

import com.pp.statlogger.interfaces.PPIStatCodecTool;
import com.pp.statlogger.sender.PPOnSendCompletedCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class FileStatContainer implements PPIStatContainer 
{                
    public PPOnSendCompletedCallback callback;
    private String filePath;       
    private PPIStatCodecTool      codecTool;
    private byte[] content;
	public FileStatContainer(PPIStatCodecTool codecTool) {
		super();
		this.codecTool = codecTool;
	}	
    /**
     * Reads into a buffer sized from the file length taken before opening. Any exception while
     * opening or reading is printed and null is returned, which StatSender treats as nothing to
     * send.
     */
    private byte[] readFileContent(){
    	File bkFile = new File(this.filePath);
        int bkLength = (int) bkFile.length();
                 
        InputStream bkInputStream = null; 
        
        try {
        	bkInputStream = new FileInputStream(bkFile);

            ByteBuffer bkBuffer = ByteBuffer.allocate(bkLength);
            byte[] bkTemp       = new byte[1024];
            
            for(int bkReadLength = 0; (bkReadLength = bkInputStream.read(bkTemp)) != -1; ) {
            	bkBuffer.put(bkTemp,0,bkReadLength);
            }    
            
            byte[] rtn = bkBuffer.array();
            if(this.codecTool != null)
            	this.codecTool.decode(rtn);
            
            return rtn;
            
        } catch (Exception bg) {
            bg.printStackTrace();
            return null;
        }finally{
        	if (bkInputStream != null) {
        		try {
        			bkInputStream.close();
        		} catch (IOException bg) {
        			bg.printStackTrace();
        		}
        	}
        }    	
    }
    
    public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
    public PPOnSendCompletedCallback getCallback() {
        return this.callback;
    }     
	
    // source: file cache
    public int getSourceFrom()
    {
    	return 2;
    }
    
    @Override
    public byte[] getContent() {
    	if(this.content == null){
    		this.content = readFileContent();
    	}
    	return this.content;
    }

    @Override
    public byte[] takeContent() {
          // Returns null when getContent has not loaded the file yet; after this call the next
          // getContent reads the file again.
          byte[] tc = this.content;
          this.content = null;
          return tc;
    }

    @Override
    public void wrap(Object msg) {
    	// msg must be a String path; any other type throws ClassCastException.
    	String fpath = (String)msg;
    	this.setFilePath(fpath);    	 
    }

    @Override
    public int getSize() {
        return this.content == null? 0 : this.content.length;
    }


	@Override
	public void wrap(List record_list) {		
	}
}
