/*
 * Constants for the SQLite HTTP cache: database name, schema versions, row cap.
 */
package com.pp.httploader.cache;

public interface CacheConfig {
    String DB_NAME = "pp_http_db";
    int VERSION = 1;
    int UPGRADE_VERSION = 2;
    int MAX_CACHE_COUNT = 100;// 最多缓存100条记录
}
