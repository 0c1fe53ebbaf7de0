/*
 * Declares operations that write data permissions for the rows of a form object and look up what
 * that work needs: the object, its form and field names, full form data and layouts. Each lookup
 * is keyed either on a tenant key or on an employee, depending on the method.
 */
package com.zalmevel.ebuilder.form.client.service.right;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.LayoutType;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Map;

public interface PermissionSdkService {

    /**
     * Keyed by tenant key rather than by employee; the data row arrives as a string-to-string map
     * of field values.
     */
    void createDataPermissions(String tenantKey, Long objId, Map<String, String> fieldValuesMap, Long dataId, boolean clearPermission, String tableName, Map<String, String> physicalTableFieldsDbNameMap);

    /**
     * Unlike createDataPermissions, this takes an employee and a BaseCache, plus a single-mode
     * flag and a permission config id.
     */
    void resetPermission(Long objId, SimpleEmployee user, String rebulidFlag, String resetKey, BaseCache baseCache, String tableName, Map<String, String> physicalTableFieldsDbNameMap, boolean isSingle, Long permissionConfigId);

    Map<String, String> getFieldsIdToNameMap(Long formId, SimpleEmployee user);

    Long getFormId(Long objId, String tenantKey);

    Obj getObjById(Long objId, String tenantKey);

    FormData getFullFormData(Long formId, SimpleEmployee user);

    FormLayoutMultiple getFormLayoutMultipleById(Long multipleLayoutId);

    FormLayoutVersion getByLayoutIdAndTypeEdit(Long layoutId, LayoutType layoutType, SimpleEmployee employee);

    String buildDefaultDataKey(String title, String componentKey, SimpleEmployee employee);

    FormLayoutVersion createFormLayout(Form form, FormLayoutVersion formLayout, String oldMultipleLayoutId, Long oldLayoutId, SimpleEmployee employee);
}
