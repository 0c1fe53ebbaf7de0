package com.zalmevel.ebuilder.datasource.api.service;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import java.util.Map;

/**
 * SQL building for the local data sources; implemented by CommonDataServiceImpl.
 */
public interface CommonDataService {

    /**
     * dbType and queryType are free strings; no enum restricts them in this signature.
     */
    Map<String, String> getSqlAndCount(QueryDto queryDto, String dbType, String queryType);
}
