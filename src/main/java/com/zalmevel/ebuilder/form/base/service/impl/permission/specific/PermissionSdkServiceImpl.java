/*
 * Exposes permission and form-metadata operations under the bean name
 * ebuilderform_PermissionSdkService, delegating each call to an injected service, DAO or utility.
 * The @Qualifier annotations pick specific bean implementations by name. Only resetPermission does
 * more than forward its arguments: it configures a PhysicalTableResetAllPermissionThread and
 * invokes that object's resetPermission method directly, with no start call made here.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.specific;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.form.builder.FormBuilderService;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.fieldmanage.service.FormFieldManageBaseService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutMultipleService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.layout.LayoutType;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.thread.permission.PhysicalTableResetAllPermissionThread;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.right.PermissionSdkService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("ebuilderform_PermissionSdkService")
public class PermissionSdkServiceImpl implements PermissionSdkService {
    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private FormDataService formDataService;


    @Autowired
    @Qualifier("formLayoutMultipleService")
    private FormLayoutMultipleService formLayoutMultipleService;

    @Autowired
    private FormLayoutVersionService formLayoutVersionService;

    @Qualifier("ebuilderform_FormFieldManageService")
    @Autowired
    private FormFieldManageBaseService formFieldManageBaseService;

    @Qualifier("ebuilderform_FormBuilderService")
    @Autowired
    private FormBuilderService formBuilderService;

    @Override
    public void createDataPermissions(String tenantKey, Long objId, Map<String, String> fieldValuesMap, Long dataId, boolean clearPermission, String tableName, Map<String, String> physicalTableFieldsDbNameMap) {
        // All arguments are forwarded unchanged, including clearPermission and the physical table
        // name mapping.
        permissSpecificService.createDataPermissions(tenantKey, objId,fieldValuesMap,dataId,clearPermission,tableName, physicalTableFieldsDbNameMap);
    }

    @Override
    public void resetPermission(Long objId, SimpleEmployee user, String rebulidFlag, String resetKey, BaseCache baseCache, String tableName, Map<String, String> physicalTableFieldsDbNameMap, boolean isSingle, Long permissionConfigId) {
        // A new instance per call keeps each reset's object, user, cache and table settings
        // separate from concurrent resets.
        PhysicalTableResetAllPermissionThread physicalTableReset = new PhysicalTableResetAllPermissionThread();
        physicalTableReset.setObjId(objId);
        physicalTableReset.setUser(user);
        physicalTableReset.setRebulidFlag(rebulidFlag);
        physicalTableReset.setResetKey(resetKey);
        physicalTableReset.setBaseCache(baseCache);
        physicalTableReset.setTableName(tableName);
        physicalTableReset.setPhysicalTableFieldsDbNameMap(physicalTableFieldsDbNameMap);
        // Every setter runs before this call, so the instance is fully configured when the reset
        // reads it. isSingle and permissionConfigId go only to this call, not to a setter.
        physicalTableReset.resetPermission(isSingle, permissionConfigId);
    }

    @Override
    public Map<String, String> getFieldsIdToNameMap(Long formId, SimpleEmployee user) {
        // The field id to name map for the form comes straight from PhysicalTableUtil.
        return physicalTableUtil.getFieldsIdToNameMap(formId, user);
    }

    @Override
    public Long getFormId(Long objId, String tenantKey) {
        // The form id comes from the object's row, looked up within the given tenant.
        return objDao.getFormIdById(objId, tenantKey);
    }

    @Override
    public Obj getObjById(Long objId, String tenantKey) {
        // This is the same tenant-scoped primary-key lookup that PermissionResetService uses to
        // load the object.
        return objDao.selectByPrimaryKey(objId, tenantKey);
    }

    @Override
    public FormData getFullFormData(Long formId, SimpleEmployee user) {
        return formDataService.getFullFormData(formId, user);
    }

    @Override
    public FormLayoutMultiple getFormLayoutMultipleById(Long multipleLayoutId) {
        // The layout is fetched by id alone, with no tenant or user argument.
        return formLayoutMultipleService.getById(multipleLayoutId);
    }

    @Override
    public FormLayoutVersion getByLayoutIdAndTypeEdit(Long layoutId, LayoutType layoutType, SimpleEmployee employee) {
        // The employee is passed to the layout service together with the layout id and type.
        return formLayoutVersionService.getByLayoutIdAndTypeEdit(layoutId, layoutType, employee);
    }

    @Override
    public String buildDefaultDataKey(String title, String componentKey, SimpleEmployee employee) {
        return formFieldManageBaseService.buildDefaultDataKey(title, componentKey, employee);
    }

    @Override
    public FormLayoutVersion createFormLayout(Form form, FormLayoutVersion formLayout, String oldMultipleLayoutId, Long oldLayoutId, SimpleEmployee employee) {
        // Both the old multiple-layout id and the old layout id are passed through for the builder
        // service to use.
        return formBuilderService.createFormLayout(form, formLayout, oldMultipleLayoutId, oldLayoutId, employee);
    }


}
