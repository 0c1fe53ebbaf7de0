/*
 * Contract for starting an archive data copy, taking and returning loosely typed parameter maps.
 */
package com.zalmevel.ebuilder.form.client.service.archives;

import java.util.Map;

public interface ArchivesCopyService {
    /**
     * 启动归档数据复制
     *
     * @param params 入参
     */
    Map<String, Object> startCopy(Map<String, Object> params);
}
