/*
 * Adds the objid column to form_advancedviewlogs when the table exists but the column does not.
 * The table counts as present only when databaseMapper.exists returns a positive number. The
 * column check asks objSystemFieldInitDao which of the listed system fields already exist. The
 * column type follows the database: bigint for MySQL, SQL Server and PostgreSQL, and NUMBER for
 * Oracle and any other kind. A second run finds the column and changes nothing.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.common.mybatis.database.mapper.DatabaseMapper;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjSystemFieldInitDao;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202305050001 implements UpgradeRun {

    /**
     * The beans are fetched through I18nContextUtil when the instance is constructed, not when run
     * is called.
     */
    private final DatabaseMapper databaseMapper = I18nContextUtil.getBean(DatabaseMapper.class);
    private final EbuilderDBUtil ebuilderDBUtil = I18nContextUtil.getBean(EbuilderDBUtil.class);
    private final ObjSystemFieldInitDao objSystemFieldInitDao = I18nContextUtil.getBean(ObjSystemFieldInitDao.class);
    private static final String TABLE_NAME = "form_advancedviewlogs";
    private static final String COLUMN_NAME = "objid";

    private static final Logger logger = LoggerFactory.getLogger(Run202305050001.class);

    @Override
    public void run() {
        int formAdvancedviewlogsExists = databaseMapper.exists(TABLE_NAME);
        if (formAdvancedviewlogsExists > 0) {
            // 判断字段是否存在
            List<String> columnsList = objSystemFieldInitDao.queryExistSystemFields(TABLE_NAME, Collections.singletonList(COLUMN_NAME));
            if (Util.isEmpty(columnsList)) {
                String dbType = "bigint";
                if (ebuilderDBUtil.isMysql() || ebuilderDBUtil.isSqlserver() || ebuilderDBUtil.isPostgre()) {
                    dbType = "bigint";
                } else if (ebuilderDBUtil.isOracle()) {
                    dbType = "NUMBER";
                } else {
                    // 其他类型：
                    dbType = "NUMBER";
                }
                objSystemFieldInitDao.addColumn(TABLE_NAME, COLUMN_NAME, dbType);
            }
        }
    }
}
