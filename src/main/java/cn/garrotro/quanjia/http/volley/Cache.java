package cn.garrotro.quanjia.http.volley;

import java.util.Collections;
import java.util.Map;

/**
 * An interface for a cache keyed by a String with a byte array as data.
 */
public interface Cache {
    /**
     * Retrieves an entry from the cache.
     * @param key Cache key
     * @return An {@link Entry} or null in the event of a cache miss
     */
    public Entry get(String key);

    /**
     * Adds or replaces an entry to the cache.
     * @param key Cache key
     * @param entry Data to store and metadata for cache coherency, TTL, etc.
     */
    public void put(String key, Entry entry);

    /**
     * Performs any potentially long-running actions needed to initialize the cache;
     * will be called from a worker thread.
     */
    public void initialize();

    /**
     * 使cache内容无效化
     * 
     * @param key          Cache key
     * @param fullExpire   True to fully expire the entry, false to soft expire
     */
    public void invalidate(String key, boolean fullExpire);
    
    /**
     * 移除缓存对象
     * @param key
     */
    public void remove(String key);

    
    /**
     * 清除所有的缓存
     */
    public void clear();
    
    /**
     * 缓存对象内容
     */
    public static class Entry {
        /** 响应体 */
        public byte[] data;

        /** 缓存的标识 */
        public String etag;

        /** 从服务器上请求到的系统时间. */
        public long serverDate;

        /** TTL for this record. */
        public long ttl;

        /** 软过期时间. */
        public long softTtl;

        /** 头部信息. */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /**
         * 对象过期返回true
         */
        public boolean isExpired() {
            // ttl is an absolute time in epoch milliseconds, not a duration; for example, with ttl
            // 1000 the entry is expired once the clock passes 1000.
            return this.ttl < System.currentTimeMillis();
        }

        /**
         * 如果对象已经软过期了，就需要更新 返回true
         */
        public boolean refreshNeeded() {
            // softTtl is also absolute. When it is earlier than ttl, an entry can need a refresh
            // while isExpired is still false.
            return this.softTtl < System.currentTimeMillis();
        }
    }
}
