/*
 * Allocates table names: a name is taken when the database mapper reports it exists, and the
 * number is inserted before the fourth underscore-separated segment.
 */
package com.zalmevel.ebuilder.form.archivescopy.util.distributionutil;

import com.zalmevel.common.mybatis.database.mapper.DatabaseMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ClassName: GetNewTableNameUtil
 * Description: 获取新的表名
 */
@Component
public class GetNewTableNameUtil extends EbCommonAbsGetNewNameUtil{

    @Autowired
    private DatabaseMapper databaseMapper;

    @Override
    public boolean exists(String name, Object... objects) {
        return databaseMapper.exists(name) > 0;
    }

    @Override
    protected String buildName(String tableName, Long number, Object... otherParams) {
        // Needs at least four segments, otherwise indexing throws; e.g. "aa_bb_cc_dd" with 3 gives
        // "aa_bb_cc3_dd".
        String[] tableElements = tableName.split("_");
        String tablePrefix = tableElements[0] + "_" + tableElements[1] + "_" +tableElements[2];
        String tableSuffix = "_" +tableElements[3];
        return tablePrefix + number + tableSuffix;
    }

    @Override
    public String getNewName(String name, String tableNameLock, String tableNameCacheKey, Object... param) throws Exception {
        return super.getNewName(name, tableNameLock, tableNameCacheKey, param);
    }
}
