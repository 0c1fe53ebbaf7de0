/*
 * Makes sure the form_advancedviewlogs table has an objid column, adding it with a
 * database-specific numeric type when it is absent. A done flag is then cached so that repeated
 * calls skip the database checks. The dependencies live in static fields so that the static
 * addColObjId can run without an instance. They are filled at class load from
 * ApplicationContextHelper and replaced by Spring setter injection when the component is created.
 * Failures are logged and swallowed. The flag is written only after the work finishes, so a failed
 * attempt is retried on the next call.
 */
package com.zalmevel.ebuilder.form.view.base.utils;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.mybatis.database.mapper.DatabaseMapper;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjSystemFieldInitDao;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @ClassName : EbCommonAdvancedViewLogsUtil
 * 在form_advancedviewlogs表中补充objid字段，结果缓存一天
 */
@Component
public class EbCommonAdvancedViewLogsUtil {
    private static DatabaseMapper databaseMapper;
    private static EbuilderDBUtil ebuilderDBUtil;
    private static ObjSystemFieldInitDao objSystemFieldInitDao;
    private static BaseCache baseCache;
    private static final String TABLE_NAME = "form_advancedviewlogs";
    private static final String COLUMN_NAME = "objid";
    private static final Logger logger = LoggerFactory.getLogger(EbCommonAdvancedViewLogsUtil.class);

    static{
        databaseMapper = ApplicationContextHelper.popBean(DatabaseMapper.class);
        ebuilderDBUtil = ApplicationContextHelper.popBean(EbuilderDBUtil.class);
        objSystemFieldInitDao = ApplicationContextHelper.popBean(ObjSystemFieldInitDao.class);
        baseCache = ApplicationContextHelper.popBean(BaseCache.class);
    }

    @Autowired
    public void setDatabaseMapper(DatabaseMapper databaseMapper) {
        EbCommonAdvancedViewLogsUtil.databaseMapper = databaseMapper;
    }

    @Autowired
    public void setEbuilderDBUtil(EbuilderDBUtil ebuilderDBUtil) {
        EbCommonAdvancedViewLogsUtil.ebuilderDBUtil = ebuilderDBUtil;
    }

    @Autowired
    public void setObjSystemFieldInitDao(ObjSystemFieldInitDao objSystemFieldInitDao) {
        EbCommonAdvancedViewLogsUtil.objSystemFieldInitDao = objSystemFieldInitDao;
    }

    @Autowired
    public void setBaseCache(BaseCache baseCache) {
        EbCommonAdvancedViewLogsUtil.baseCache = baseCache;
    }

    public static void addColObjId(){
        try{
            // The flag is keyed by the EBUILDER_FORM region plus the table and column names. A
            // stored true, read back through its string form, ends the call before any database
            // access.
            Object o = baseCache.get("EBUILDER_FORM", TABLE_NAME, COLUMN_NAME);
            if (o != null && Util.getBooleanValue(Util.null2String(o))){
                return;
            }
            // exists returns a count, and zero means the table is missing. That case is only
            // logged, but the flag below is still cached, so the check is not repeated until the
            // flag expires.
            int formAdvancedviewlogsExists = databaseMapper.exists(TABLE_NAME);
            if (formAdvancedviewlogsExists > 0){
                // queryExistSystemFields returns whichever of the requested column names already
                // exist, so an empty result means objid is still missing.
                List<String> columnsList = objSystemFieldInitDao.queryExistSystemFields(TABLE_NAME, Collections.singletonList(COLUMN_NAME));
                if (Util.isEmpty(columnsList)){
                    // MySQL, SQL Server and PostgreSQL get bigint; Oracle and any other database
                    // get NUMBER.
                    String dbType = "bigint";
                    if (ebuilderDBUtil.isMysql()) {
                        dbType = "bigint";
                    } else if (ebuilderDBUtil.isSqlserver()) {
                        dbType = "bigint";
                    } else if (ebuilderDBUtil.isPostgre()) {
                        dbType = "bigint";
                    } else if (ebuilderDBUtil.isOracle()) {
                        dbType = "NUMBER";
                    } else {
                        dbType = "NUMBER";
                    }
                    objSystemFieldInitDao.addColumn(TABLE_NAME, COLUMN_NAME, dbType);
                }
            }else{
                logger.info("form_advancedviewlogs not exist!!");
            }
            // The lifetime passed is 24 * 60 * 60 = 86400, which is one day when counted in
            // seconds.
            baseCache.set("EBUILDER_FORM", TABLE_NAME, COLUMN_NAME, true, 24 * 60 * 60);
        }catch (Exception e){
            // Any exception lands here before the flag is cached, so the whole check runs again on
            // the next call.
            logger.error("form_advancedviewlogs addColObjId error", e);
        }
    }
}
