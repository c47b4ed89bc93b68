/*
 * Keeps decoded bitmaps by id in memory and counts their bytes. Once the total passes the limit,
 * which is a quarter of the maximum heap, it evicts the least recently used entries.
 */
package com.obrenex.frame.kidframes.d;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
	private Map<String, Bitmap> cache = Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(10,1.5f,true));//Last argument true for LRU ordering
    private long maxSize = 1000000L;
    /**
     * The sum of sizeOf over the bitmaps held; put and clear keep it in step with the map.
     */
    private long currentSize = 0;
 
    public MemoryCache(){
        //use 25% of the maximum heap size
        setMaxSize(Runtime.getRuntime().maxMemory()/4);
    }
    
    public void setMaxSize(long _maxSize) {
        maxSize = _maxSize;
    }
    
    /**
     * Access order puts the least recently used entry first, so eviction starts there. Example:
     * with a limit of 100 and three entries of 40, the total is 120; removing the first brings it
     * to 80, and the loop stops.
     */
    private void trimToSize() {
        if (currentSize > maxSize) {
            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, Bitmap> entry = iter.next();
                currentSize -= sizeOf(entry.getValue());
                iter.remove();
                if (currentSize <= maxSize) break;
            }
        }
    }
    
    public synchronized void clear() {
    	try {
    		cache.clear();
            currentSize = 0;
        } catch (NullPointerException ex) {
        	ex.printStackTrace();
        }
    }
    
    public synchronized Bitmap get(String id) {
        try {
            if(!cache.containsKey(id)) {
                return null;
            } else {
            	// Unlike containsKey, this get marks the entry as recently used.
            	return cache.get(id);
            }
        } catch (NullPointerException ex) {
        	ex.printStackTrace();
            return null;
        }
    }
    
    long sizeOf(Bitmap value) {
        // A null bitmap is stored in the map but counts as zero bytes.
        if (value == null) return 0; 
        return value.getRowBytes() * value.getHeight();
    }
    
    public synchronized void put(String id, Bitmap value) {
    	try {
            if(cache.containsKey(id)) {
                currentSize -= sizeOf(cache.get(id));
            }
            cache.put(id, value);
            currentSize += sizeOf(value);
            trimToSize();
        } catch (Throwable th) {
        	th.printStackTrace();
        }
    }
}
