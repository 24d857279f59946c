package de.belrivex.urland.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Simple LRU cache (not thread safe)
 * 
 * 
 * @param <K> Cache key
 * @param <V> Cache value
 */
public class LRUCache<K, V> {

	private Map<K, V> cache;
	private CacheEntryRemovedListener<K, V> entryRemovedListener;
	
	public LRUCache(final int maxEntries) {
		
		// The third argument true gives access order, so get() also refreshes an entry's recency.
		// Capacity maxEntries + 1 leaves room for the one extra put before eviction.
		this.cache = new LinkedHashMap<K, V>(maxEntries + 1, .75F, true) {
			@Override
            public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Called after each put; it drops at most the single eldest entry once size
                // exceeds maxEntries, notifying the listener first.
                boolean removed = size() > maxEntries;
                if (removed && LRUCache.this.entryRemovedListener != null) {
                	LRUCache.this.entryRemovedListener.notifyEntryRemoved(eldest.getKey(), eldest.getValue());
                }
                return removed;
            }
        };		
	}
	
	public void add(K key, V value) {
		this.cache.put(key, value);
	}
	
	public V get(K key) {
		return this.cache.get(key);
	}

	public Collection<V> retrieveAll() {
		// A live view backed by the map; entries evicted later disappear from it.
		return this.cache.values();
	}
	
	public void setEntryRemovedListener(CacheEntryRemovedListener<K, V> entryRemovedListener) {
		this.entryRemovedListener = entryRemovedListener;
	}

	/**
	 * Listener interface that handles removing cached items from the cache cleaner
	 * 
	 */
	public interface CacheEntryRemovedListener<K, V> {

		/**
		 * Notify the listener that an entry has been removed from the cache
		 * 
		 * @param key the removed key
		 * @param value the removed value
		 */
		public void notifyEntryRemoved(K key, V value);
	}

}
