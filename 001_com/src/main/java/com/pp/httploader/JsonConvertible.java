/*
 * Contract for an object that can render itself as a JSON object.
 */
package com.pp.httploader;

import org.json.JSONObject;

public interface JsonConvertible {
  JSONObject toJson();
}
