package com.pp.statlogger.interfaces;

/** A single logic data record */
public interface PPIStatLog {

    /**
     * Initializes the record instance.
     * <p><b>Note:</b>
     * This method is called right before the record is serialized.
     */
    void asyncInitial();

    /**
     * Returns the record instance in serialized format.
     *
     * @return string
     */
    String serialize();

    /**
     * Returns a string representation of the record.
     * @return string
     */
    String printLog();
}
