/*
 * Implements PreHandleService with a preHandle that does nothing, so the data map, id map, import
 * type and tenant passed in are left unchanged.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import com.zalmevel.ebuilder.common.installer.service.PreHandleService;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Deprecated
@Service("edcPreHandleService")
public class EdcPreHandleServiceImpl implements PreHandleService {


    @Override
    public void preHandle(Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> idMap, String importType, String tenantKey) {
    }
}
