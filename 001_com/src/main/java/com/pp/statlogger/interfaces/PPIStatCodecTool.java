/*
 * Transforms stat bytes; FileStatContainer relies on decode changing the array in place.
 */
package com.pp.statlogger.interfaces;

public interface PPIStatCodecTool {
    void encode(byte[] data);

    void decode(byte[] data);
}
