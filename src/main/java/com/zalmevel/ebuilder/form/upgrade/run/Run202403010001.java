/*
 * For each tenant that owns non-deleted form objects created after a fixed cutoff and having a
 * table name, this walks those objects' data tables. In each table it fills nulls in four columns,
 * setting is_top and data_status to 0 and classification and classification_expire to 4. It then
 * makes the same value the column's default, using DDL chosen by the database id. Each column has
 * its own try block, so a failure on one column or table is logged and the next one is still
 * tried. The "allDS" route hint covers the whole run and is removed in finally.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.common.mybatis.baseConfig.WeaDatabaseIdProvider;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.upgrade.util.UpdateLoaclDataDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202403010001 implements UpgradeRun {

    private final static Logger logger = LoggerFactory.getLogger(Run202403010001.class);

    private final UpdateLoaclDataDao updateLoaclDataDao = I18nContextUtil.getBean(UpdateLoaclDataDao.class);
    private final DataDao dataDao = I18nContextUtil.getBean(DataDao.class);

    @Override
    public void run() {

        // This filter is shared by the tenant query, the per-tenant count and the page queries.
        // Only the Oracle form wraps the cutoff in TO_DATE.
        String sqlWhere = " and (delete_type is null or delete_type  = 0) and CREATE_TIME >'2024-01-04' ";
        if ("oracle".equals(WeaDatabaseIdProvider.databaseId)) {
            sqlWhere = " and (delete_type is null or delete_type  = 0) and CREATE_TIME >TO_DATE('2024-01-04', 'YYYY-MM-DD') ";
        }
        // The table_name condition is added after the dialect choice, so it applies to both forms.
        sqlWhere = sqlWhere + " and table_name is not null ";

        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        try {
        // Grouping by tenant_key returns one row per tenant that has matching objects.
        List<Map<String, Object>> datas = dataDao.executeSelectSql("select tenant_key from ebdf_obj where 1=1 " + sqlWhere + "  group by tenant_key");
        List<String> tenantKeyList = new ArrayList<>(); // 需要处理的租户列表
        if (datas != null && datas.size() > 0) {
            // The tenant_key value is read without regard to the case of the column name. When no
            // rows come back, the list stays empty and nothing else runs.
            tenantKeyList = datas.stream().map(e -> Util.null2String(MapUtil.getObjectIgnoreCase(e, "tenant_key"))).collect(Collectors.toList());
        }
        for (String tenantKey : tenantKeyList) {
            SimpleEmployee employee = new SimpleEmployee();
            employee.setTenantKey(tenantKey);
            // Tenant context is built from the employee before any of that tenant's queries run.
            UserUtils.buildTenantInfo(employee);
            Long count = updateLoaclDataDao.getCount("ebdf_obj", " tenant_key = '" + tenantKey + "' " + sqlWhere);
            long pageSize = 1000L;
            // This is ceiling division: count 2500 gives (2500 + 999) / 1000 = 3 pages. A count of
            // 0 gives 0 pages, so no page query is issued.
            long pageCount = (count + pageSize - 1) / pageSize;
            for (long i = 0; i < pageCount; i++) {
                // Page numbers start at 1, hence i + 1.
                Page<Map<String, Object>> page = new Page<>(i + 1, pageSize);
                Page<Map<String, Object>> mapPage = updateLoaclDataDao.executePageSelectSql(page, "select table_name  from ebdf_obj  where  tenant_key = '" + tenantKey + "'" + sqlWhere, new ArrayList<>());
                List<Map<String, Object>> records = mapPage.getRecords();
                if (records != null && records.size() > 0) {
                    for (int j = 0; j < records.size(); j++) {
                        String tableName = Util.null2String(MapUtil.getObjectIgnoreCase(records.get(j), "table_name"));
                        logger.info("Run202403010001开始处理表单：" + tableName);
                        try {
                            // A column default only affects rows inserted later, so existing nulls
                            // are updated first. The update is limited to this tenant's rows.
                            dataDao.executeUpdateSql("update " + tableName + " set is_top=0 where is_top is null and  tenant_key = '" + tenantKey + "'");
                            String alterSql = "ALTER TABLE " + tableName + " ALTER COLUMN is_top SET DEFAULT 0 ";
                            // The DDL syntax differs by database: SET DEFAULT for the generic
                            // case, an added default constraint for SQL Server, and MODIFY for
                            // Oracle.
                            if ("sqlserver".equals(WeaDatabaseIdProvider.databaseId)) {
                                alterSql = "alter table " + tableName + " add default (0) for is_top ";
                            }else if ("oracle".equals(WeaDatabaseIdProvider.databaseId)) {
                                alterSql = " ALTER TABLE " + tableName + " modify is_top  DEFAULT 0 ";
                            }
                            // The DDL statement is sent through the insert-execution method.
                            dataDao.executeInsertSql(alterSql);
                        } catch (Exception e) {
                            logger.error("Run202403010001创建默认值失败!" + tableName, e);
                        }
                        
                        try {
                            // The same backfill-then-default pattern follows for data_status,
                            // using 0.
                            dataDao.executeUpdateSql("update " + tableName + " set data_status=0 where data_status is null and  tenant_key = '" + tenantKey + "'");
                            String alterSql1 = "ALTER TABLE " + tableName + " ALTER COLUMN data_status SET DEFAULT 0 ";
                            if ("sqlserver".equals(WeaDatabaseIdProvider.databaseId)) {
                                alterSql1 = "alter table " + tableName + " add default (0) for data_status ";
                            }else if ("oracle".equals(WeaDatabaseIdProvider.databaseId)) {
                                alterSql1 = " ALTER TABLE " + tableName + " modify data_status  DEFAULT 0 ";
                            }
                            dataDao.executeInsertSql(alterSql1);
                        } catch (Exception e) {
                            logger.error("Run202403010001创建默认值1失败!" + tableName, e);
                        }

                        try {
                            // The same pattern follows for classification, but with 4 as both the
                            // fill value and the default.
                            dataDao.executeUpdateSql("update " + tableName + " set classification=4 where classification is null and  tenant_key = '" + tenantKey + "'");
                            String alterSql2 = "ALTER TABLE " + tableName + " ALTER COLUMN classification SET DEFAULT 4 ";
                            if ("sqlserver".equals(WeaDatabaseIdProvider.databaseId)) {
                                alterSql2 = "alter table " + tableName + " add default (4) for classification ";
                            }else if ("oracle".equals(WeaDatabaseIdProvider.databaseId)) {
                                alterSql2 = " ALTER TABLE " + tableName + " modify classification  DEFAULT 4 ";
                            }
                            dataDao.executeInsertSql(alterSql2);
                        } catch (Exception e) {
                            logger.error("Run202403010001创建默认值2失败!" + tableName, e);
                        }

                        try {
                            // classification_expire gets the same treatment, also with 4.
                            dataDao.executeUpdateSql("update " + tableName + " set classification_expire=4 where classification_expire is null and  tenant_key = '" + tenantKey + "'");
                            String alterSql3 = "ALTER TABLE " + tableName + " ALTER COLUMN classification_expire SET DEFAULT 4 ";
                            if ("sqlserver".equals(WeaDatabaseIdProvider.databaseId)) {
                                alterSql3 = "alter table " + tableName + " add default (4) for classification_expire ";
                            }else if ("oracle".equals(WeaDatabaseIdProvider.databaseId)) {
                                alterSql3 = " ALTER TABLE " + tableName + " modify classification_expire  DEFAULT 4 ";
                            }
                            dataDao.executeInsertSql(alterSql3);
                        } catch (Exception e) {
                            logger.error("Run202403010001创建默认值3失败!" + tableName, e);
                        }
                        
                    }

                }
            }
        }
        } finally {
            // The hint is removed even if the tenant query, count or paging throws. Per-column
            // failures are caught earlier and never reach this point.
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }




        // This line is reached only when no exception escapes the loop, since the try has no catch
        // block.
        logger.info("Run202403010001执行完毕!");
    }
}
