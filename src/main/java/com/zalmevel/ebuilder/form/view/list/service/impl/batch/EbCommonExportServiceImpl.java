/*
 * Works out which field ids a user may export for an object's list, and filters export field rows
 * against that set. allFieldIds collects the list's main and detail field ids. getAllFields then
 * adds every field on the layouts linked to the user's import/export permissions that carry right
 * code "8", and it uses the form's default layout when no permission qualifies. filterField keeps
 * only rows whose fieldId is in that union. filterRelateField drops rows whose componentKey is one
 * of a fixed set of component types.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl.batch;

import com.zalmevel.common.batch.entity.BatchCallbackMessage;
import com.zalmevel.common.batch.rest.BatchExportRest;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.formapi.FormLayoutMultipleAPIService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.EbCommonListPublicDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.service.batch.EbCommonExportService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("ebuilderform_EbCommonExportServiceImpl")
public class EbCommonExportServiceImpl extends BaseServiceImpl implements EbCommonExportService, BatchExportRest {

    public static final List<String> relateFieldList = Arrays.asList("EinvoiceComponent");

    @Autowired
    private EbCommonListDao ebCommonlistDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private PermissionMergeService permissionMergeService;

    @Autowired
    private BaseRightUtil baseRightUtil;

    @Autowired
    private FormLayoutMultipleAPIService formLayoutMultipleAPIService;

    @Autowired
    private FormAPIService formAPIService;


    @Autowired
    private EbCommonListPublicDao ebCommonlistPublicDao;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private DataSqlUtil dataSqlUtil;

    /**
     * 根据引擎ID获取所有字段
     */
    @Override
    public List<Field> getAllFields(Long objId, Long listId, SimpleEmployee user) {
        // Returns every field of the object via fieldPublicDao; listId plays no part in the
        // lookup.
        return fieldPublicDao.getAllFieldsByObjId(objId, user);
    }

    /**
     * rightType is a comma-separated list of codes; the result is true when any code is exactly
     * "8". For example, "1,8" gives true and "18" gives false. The argument must not be null,
     * since split is called on it directly.
     */
    public boolean checkExpRight(String rightType) {
        String[] rightTypes = rightType.split(",");
        for (String tempType : rightTypes) {
            if ("8".equals(tempType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Set<Long> allFieldIds(Long objId, Long listId, SimpleEmployee user) {
        Set<Long> listFieldIds = new HashSet<>();
        // If the list record is missing, an empty multi-table string is used instead of failing.
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        String multiTables = listInfo == null ? "" : listInfo.getMultiTables();
        List<ListField> listFields = ebCommonlistPublicDao.getListFields(listId, user, new PublicFieldDto(1, multiTables, 1));
        // Detail fields are appended to the list returned by getListFields, so that list must be
        // mutable.
        listFields.addAll(ebCommonlistPublicDao.getListDetailFields(listId, user.getTenantKey(), 1));
        for (ListField listField : listFields) {
            listFieldIds.add(listField.getFieldId());
        }
        // The result is the list's own field ids plus the fields of the permitted layouts.
        return getAllFields(listFieldIds, objId, user);
    }


    /**
     * Mutates and returns the caller's set: the layout field ids are added to listFields itself. A
     * null result from the permission service is treated as no permissions.
     */
    @Override
    public Set<Long> getAllFields(Set<Long> listFields, Long objId, SimpleEmployee user) {
        // 先过滤权限
        List<Permission> permissionList = Optional.ofNullable(permissionMergeService.getImpExpPermissions(user.getTenantKey(), objId))
                .orElse(new ArrayList<>())
                .stream()
                .filter(p -> {
                    // A null right type becomes an empty string, so checkExpRight never receives
                    // null and rejects such a permission.
                    String permissionRightType = Util.null2String(p.getRightType());
                    // Form and matrix permissions are checked through the matrix-rights helper
                    // with a one-element list. Every other org type is checked as a
                    // SimpleBaseRight for this user. Both paths also require right code "8".
                    if (p.getOrgType() == OrgType.ebuilder_form || p.getOrgType() == OrgType.matrix) {
                        return checkExpRight(permissionRightType) && dataSqlUtil.checkMatrixRightForCreateAndImpExp(objId, new ArrayList<>(Arrays.asList(p)), user);
                    }
                    SimpleBaseRight simpleBaseRight = new SimpleBaseRight(
                            Util.getIntValue(Util.null2String(p.getCreatorRelated())),
                            p.getOrgType(),
                            p.getOrgId(),
                            user,
                            p.getContainExtra(),
                            0L,
                            p.getMaxShowlevel(),
                            p.getMinShowlevel(),
                            p.getJobLevel(),
                            p.getJobLevelText(),
                            p.getOrgVirtualType(),
                            p.getOrgTypeName());
                    return checkExpRight(permissionRightType) && baseRightUtil.checkSimpleBaseRight(simpleBaseRight);
                })
                .collect(Collectors.toList());

        // formId is needed both to look up the default layout and to query fields for each layout.
        Long formId = objDao.getFormIdById(objId, user.getTenantKey());

        // 收集权限对应的布局
        Set<Long> layoutIds = permissionList.stream()
                .map(Permission::getLayoutId)
                .collect(Collectors.toSet());


        // 获取默认布局
        if (CollectionUtils.isEmpty(layoutIds)) {
            FormLayoutMultiple defaultLayout = formLayoutMultipleAPIService.getDefaultByFormId(formId, user);
            if (Objects.nonNull(defaultLayout)) {
                // The default layout's versionId is what identifies it as a layout id here.
                layoutIds.add(Util.getLongValue(defaultLayout.getVersionId()));
            }
        }

        Set<Long> layoutFields = new HashSet<>();
        // 获取这些布局的字段
        for (Long layoutId :
                layoutIds) {
            // Each layout is queried separately, and the results are merged into one set, so a
            // field that appears on several layouts is counted once.
            FormFieldSearchEntity entity = new FormFieldSearchEntity();
            entity.setMultipleLayoutId(com.zalmevel.ebuilder.common.util.Util.getLongValue(layoutId));
            entity.setFormId(formId);
            List<FormField> currentLayoutfields = formAPIService.listFormFieldFilterByLayoutMultiple(entity,user);
            for (FormField formField:
                    currentLayoutfields){
                layoutFields.add(formField.getId());
            }
        }

        listFields.addAll(layoutFields);
        return listFields;
    }


    @Override
    public List<Map<String, Object>> filterField(List<Map<String, Object>> resultList, Long objId, Long listId, SimpleEmployee user) {
        Set<Long> layoutFields = allFieldIds(objId, listId, user);
        // Each row's fieldId is converted through its string form to a Long before the lookup, so
        // rows whose fieldId is outside the allowed set are dropped.
        return resultList.stream().filter(result -> layoutFields.contains(Util.getLongValue(Util.null2String(result.get("fieldId"))))).collect(Collectors.toList());
    }

    @Override
    public List<Map<String, Object>> filterRelateField(List<Map<String, Object>> fields) {
        // Rows whose componentKey is RelateBrowser, ImageCheckBox, ImageRadioBox or
        // EinvoiceComponent are removed. A row with no componentKey becomes an empty string and is
        // kept.
        List<String> filterRelateField = Arrays.asList("RelateBrowser,ImageCheckBox,ImageRadioBox,EinvoiceComponent".split(","));
        List<Map<String, Object>> result = fields.stream().filter(item -> {
            String componentKey = Util.null2String(item.get("componentKey"));
            if (filterRelateField.contains(componentKey)) {
                return false;
            }
            return true;
        }).collect(Collectors.toList());
        return result;
    }


    public static final String MODULE = "ebuilder";
    public static final int PAGESIZE = 1000;

    public void callback(BatchCallbackMessage batchCallbackMessage) {

    }

}
