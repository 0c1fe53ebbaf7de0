/*
 * Declares saving or updating a list of DsConfigRecords in one call, answering a map.
 */
package com.zalmevel.ebuilder.datasource.api.service;

import java.util.Map;
import java.util.List;
import com.zalmevel.ebuilder.datasource.api.entity.DsConfigRecords;
public interface DsConfigRecordsService {

    Map<String, Object> saveOrUpdateRecords(List<DsConfigRecords> list);
}
