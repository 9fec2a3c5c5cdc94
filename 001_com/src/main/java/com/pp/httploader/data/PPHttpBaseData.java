package com.pp.httploader.data;

/**
 * What a request handler makes of an answer. A non-zero status marks parsed data as an error.
 */
public class PPHttpBaseData {
    public int status;
}
