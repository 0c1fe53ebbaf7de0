/*
 * Gives an archive copy item a free table name and display name by passing each one through its
 * own lock-and-counter name allocator. The table name is checked against the database, and the
 * display name is checked against the remote object check for the given tenant, so the two are
 * numbered independently.
 */
package com.zalmevel.ebuilder.form.archivescopy.util;

import com.zalmevel.ebuilder.form.archivescopy.util.distributionutil.GetNewObjNameUtil;
import com.zalmevel.ebuilder.form.archivescopy.util.distributionutil.GetNewTableNameUtil;
import com.zalmevel.ebuilder.form.common.entity.copyform.ArchiveCopyItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ClassName: GetNewItemUtil
 * Description: 获取新的表名,和showName
 */
@Component
public class GetNewItemUtil {

    /**
     * Table names and display names use separate lock and counter keys, so allocating one never
     * blocks or advances the other.
     */
    private static final String TABLENAME_LOCK = "weaver:EBUILDER_FORM:copyform:tn";
    private static final String TABLENAME_CACHE_KEY = "weaver:EBUILDER_FORMcopyform:cache:tn";

    private static final String SHOWNAME_LOCK = "weaver:EBUILDER_FORMcopyform:sn";
    private static final String SHOWNAME_CACHE_KEY = "weaver:EBUILDER_FORMcopyform:cache:sn";

    private static final Logger log = LoggerFactory.getLogger(GetNewItemUtil.class);

    @Autowired
    private GetNewTableNameUtil ebCommongetNewTableNameUtil;

    @Autowired
    private GetNewObjNameUtil ebCommongetNewObjNameUtil;


    /**
     * Changes and returns the same item: newTableName gets the allocated table name and showName
     * is overwritten. Both names are allocated before either setter runs, so on failure the item
     * is left untouched and the error is logged and rethrown unchecked.
     */
    public ArchiveCopyItem createNewItem(ArchiveCopyItem item, String tenantKey) {
        String newTableName = item.getTableName();
        String newObjName = item.getShowName();
        try {
            newTableName = ebCommongetNewTableNameUtil.getNewName(newTableName,TABLENAME_LOCK,TABLENAME_CACHE_KEY);
            newObjName = ebCommongetNewObjNameUtil.getNewName(newObjName,SHOWNAME_LOCK,SHOWNAME_CACHE_KEY,tenantKey);
        } catch (Exception e) {
            log.error("archivescopy:installer:createTable:error:", e);
            throw new RuntimeException(e);
        }
        item.setNewTableName(newTableName);
        item.setShowName(newObjName);
        return item;
    }


}
