package com.zalmevel.ebuilder.common.util;

import java.util.concurrent.atomic.AtomicLong;
import org.springframework.stereotype.Component;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in client of the file storage server: keeps uploaded content in memory under generated ids.
 */
@Component
public class EBFileClient {

    /**
     * Seeded from the clock times 1000 so ids of a new run start above earlier ones. The atomic
     * increment keeps ids unique within a run.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() * 1000);

    private final Map<Long, String> files = new ConcurrentHashMap<>();

    /** Stores the content (e.g. a thumbnail data URL) and returns its file id. */
    public String upload(String content) {
        long id = SEQ.incrementAndGet();
        // Null content is stored as "" because ConcurrentHashMap rejects null values.
        files.put(id, content == null ? "" : content);
        return String.valueOf(id);
    }

    public String download(Long fileId) {
        return files.get(fileId);
    }

    /** Copies each file; old id -> id of the copy (ids that are unknown are copied as empty files). */
    public Map<Long, Long> copy(Collection<Long> fileIds, Long userId, String tenantKey) {
        Map<Long, Long> result = new HashMap<>();
        if (fileIds == null) {
            return result;
        }
        for (Long id : fileIds) {
            if (id != null) {
                // An unknown id reads as null, which upload stores as empty content. userId and
                // tenantKey are not used.
                result.put(id, Long.valueOf(upload(files.get(id))));
            }
        }
        return result;
    }
}
