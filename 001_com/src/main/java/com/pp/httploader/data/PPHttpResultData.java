package com.pp.httploader.data;

/**
 * A successful request's data. Empty results are neither cached nor reported as success.
 */
public class PPHttpResultData extends PPHttpBaseData {
    public boolean isEmpty() {
        return false;
    }
}
