package com.naver.plug.cafe.util.storage;

/**
 * Sub-folders of the cache; null stands for the cache folder itself.
 */
public enum CacheStorageType {
}
