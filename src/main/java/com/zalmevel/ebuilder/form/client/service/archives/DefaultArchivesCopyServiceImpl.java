/*
 * Placeholder archive copy service; startCopy returns null, so callers must null-check it.
 */
package com.zalmevel.ebuilder.form.client.service.archives;

import java.util.Map;

public class DefaultArchivesCopyServiceImpl implements ArchivesCopyService{
    @Override
    public Map<String, Object> startCopy(Map<String, Object> params) {
        return null;
    }
}
