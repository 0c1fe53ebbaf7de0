/*
 * Installer extension for forms that overrides hooks of FormInstallerHandleExtendServiceImpl. It
 * gives imported physical tables new names through PhysicalTableInstallerServiceImpl and keeps the
 * current table name on update. It decides whether system fields and layouts are reset from the
 * third-party status of the first physical-table form. It rejects forms without a table_type when
 * the deployment mode is private or unset.
 */
package com.zalmevel.ebuilder.form.installer;

import com.zalmevel.common.form.install.extend.FormInstallerHandleExtendServiceImpl;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.form.base.service.impl.physicaltable.PhysicalTableInstallerServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@AopClass
@Service("ebuilder_FormInstallerHandleExtendService")
public class EbuilderFormInstallerHandleExtendServiceImpl extends FormInstallerHandleExtendServiceImpl {
    private static final Logger log = LoggerFactory.getLogger(EbuilderFormInstallerHandleExtendServiceImpl.class);
    @Autowired
    private PhysicalTableInstallerServiceImpl physicalTableInstallerServiceImpl;
    @Autowired
    private ThirdPartyAppService thirdPartyAppService;
    /**
     * Deployment mode; a null value or private, in any letter case, turns on the shared-table
     * check.
     */
    @Value("${weaver.deploy}")
    private String deploy;
    private static final String PRIVATE="private";
    /**
     * 物理表表名更改
     * @param tableName 在装载之前解析的用户自定义的物理表表名
     */
    public String renameTableName(String tableName, SimpleEmployee employee, Map<String, Object> param) {
        String newTableName = null;
        // Any failure from the table-name service is rethrown unchecked, so the caller never
        // receives the null initial value.
        try {
             newTableName = physicalTableInstallerServiceImpl.getNewTableName(tableName);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
        log.info("应用导入导出功能物理表旧表名："+tableName+"，生成新物理表表名为："+newTableName);
        return newTableName;
    }

    /**
     * 更新时处理物理表表名更改，保留当前表名
     * @param currentTableName 当前应用内表单的表名
     * @param installTableName 数据包内的表名
     */
    public String handleUpdateTableNameChange(String currentTableName, String installTableName, SimpleEmployee employee, Map<String, Object> param) {
        // The name from the package is ignored, so an update never renames the existing table.
        return currentTableName;
    }

    /**
     * 物理表表单按是否属于第三方应用判断是否重置系统字段和系统布局
     */
    @Override
    public boolean checkNeedResetSystemFieldAndSystemLayout(Map<String, List<Map<String, Object>>> dataMap, SimpleEmployee employee) {
        log.info("checkNeedResetSystemFieldAndSystemLayout start");
        List<Map<String, Object>> maps = dataMap.get("form");
        if (Util.isNotEmpty(maps)) {
            for (Map<String, Object> formMap : maps) {
                //physical_table 是否是物理表，应用id
                if (Util.equals("1", Util.null2String(formMap.get("physical_table"))) && Util.isNotEmpty(formMap.get("id"))) {
                    Long formId   = Util.getLongValue(formMap.get("id"));
                    boolean thirdPartyApp = thirdPartyAppService.isThirdPartyApp(formId, employee.getTenantKey());
                    log.info("checkNeedResetSystemFieldAndSystemLayout isThirdPartyApp "+thirdPartyApp);
                    return thirdPartyApp;
                }
            }
        }
        log.info("checkNeedResetSystemFieldAndSystemLayout end");
        // When no form row qualifies, the parent class decides.
        return super.checkNeedResetSystemFieldAndSystemLayout(dataMap, employee);
    }

    /*固定返回false，不重置系统字段和系统布局*/
    public boolean checkNeedResetSystemFieldAndSystemLayout(List<String> formIdList, PostProcessContext postProcessContext, SimpleEmployee employee) {
  // Always false, whatever forms or context are passed.
  return false;
    }

    public void checkPrivateEnvNotAllowedSharedTable(Map<String, List<Map<String, Object>>> dataMap) {
        log.info("ebuilder-checkPrivateEnvNotAllowedSharedTable:deploy:" + deploy);
        // Checked only when deploy is unset or equals private ignoring case; in other modes any
        // table_type is accepted.
        if(deploy == null || PRIVATE.equalsIgnoreCase(deploy)){
            List<Map<String, Object>> ebdfObjList = dataMap.get("ebdf_obj");
            if(CollectionUtils.isNotEmpty(ebdfObjList)) {
                for (Map<String, Object> obj: ebdfObjList) {
                    log.info("ebuilder-checkPrivateEnvNotAllowedSharedTable:objName:" + obj.get("obj_name"));
                    // A null or empty table_type counts as a shared table; the first such object
                    // aborts the import with a RuntimeException, and the objects before it are
                    // only logged.
                    boolean checkSharedTable = obj.get("table_type") == null ? true : Util.null2String(obj.get("table_type")).equals("");
                    //私有化部署时，不允许导入table_type为空的表单
                    if (checkSharedTable) {
                        throw new RuntimeException("私有化环境，表单不支持共享表迁入!");
                    }
                }
            }
        }
    }
}
