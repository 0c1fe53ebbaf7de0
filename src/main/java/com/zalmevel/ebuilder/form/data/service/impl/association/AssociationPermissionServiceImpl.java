/*
 * Manages permission entries attached to a data association: it loads them with display names and
 * condition filters filled in, saves a full list against an association, and deletes entries
 * together with their third-party app config rows and linked condition-editor records. Reads go
 * through handleAssPermission, which resolves matrix, form-table and field names in batches before
 * looping over the entries. Writes go through insert and update, and saveOrUpdate reloads the list
 * once it has written. A condition lives in one of two places: a separate condition-editor record
 * referenced by conditionId, or a JSON string kept inline in conditionData. Reads use the record
 * when conditionId is positive.
 */
package com.zalmevel.ebuilder.form.data.service.impl.association;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.dto.matrix.result.HrmMatrixListResult;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.request.condition.ConditionEditorDelBsRequest;
import com.zalmevel.ebuilder.form.base.service.plugin.condition.ConditionEditorService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.association.AssociationPermissionDao;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationPermissionPO;
import com.zalmevel.ebuilder.form.data.service.association.AssociationPermissionService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("AssociationPermissionServiceImpl")
public class AssociationPermissionServiceImpl extends EbBaseServiceImpl<AssociationPermissionDao, AssociationPermissionPO>
                implements AssociationPermissionService {

    @Autowired
    private ConditionEditorService conditionEditorService;

    @Autowired
    private PermissionUtils permissionUtils;
	
	@Autowired
	private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;

    @Autowired
    protected ThirdPartyAppConfigService thirdPartyAppConfigService;

    @Autowired
    private AssociationPermissionDao associationPermissionDao;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private DataAssociationDao dataAssociationDao;

    @Autowired
    private ObjDao objDao;

    /**
     * Loads one entry for the user's tenant and attaches its condition, taken from the
     * condition-editor record when conditionId is positive and otherwise from non-empty
     * conditionData. With neither, condition stays as loaded. Unlike handleAssPermission, display
     * names are not resolved here.
     */
    @Override
    public AssociationPermission getAssPermissionById(Long id, SimpleEmployee user) {
        AssociationPermission assPermission = associationPermissionDao.getAssPermissionById(id, user.getTenantKey());
        Long conditionId = assPermission.getConditionId();
        if (conditionId != null && conditionId > 0) {
            ConditionEditor conditionEditor = conditionEditorService.getById(conditionId, user);
            ConditionEditorBsRequest conditionEditorBsRequest = new ConditionEditorBsRequest();
            conditionEditorBsRequest.setId(conditionEditor.getId());
            conditionEditorBsRequest.setRootdata(conditionEditor.getRootdata());
            assPermission.setCondition(conditionEditorBsRequest);
        } else if (!Util.isEmpty(assPermission.getConditionData())) {
            ConditionEditorBsRequest conditionEditorBsRequest = new ConditionEditorBsRequest();
            // Only rootdata is set on this path, so the caller sees no linked record id for an
            // inline condition.
            conditionEditorBsRequest.setRootdata(assPermission.getConditionData());
            assPermission.setCondition(conditionEditorBsRequest);
        }

        return assPermission;
    }

    @Override
    @Deprecated
    public List<AssociationPermission> getAssPermissionByAssId(Long assId, SimpleEmployee user) {
        // Delegates with TPSearchDto.systemConfig as the search settings.
        return this.getAssPermissionByAssId(assId, user, TPSearchDto.systemConfig);
    }

    @Override
    public List<AssociationPermission> getAssPermissionByAssId(Long assId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // The DAO list is enriched in place by handleAssPermission, and that same list is
        // returned.
        List<AssociationPermission> assPermissions = associationPermissionDao.getAssPermissionByAssId(assId,
                user.getTenantKey(), tpSearchDto);
        handleAssPermission(assId, user, assPermissions);
        return assPermissions;
    }

    @Override
    public void handleAssPermission(Long assId, SimpleEmployee user, List<AssociationPermission> assPermissions) {
		// Fetched once and passed to getVirtualTypeName for every entry; the fetch happens even
		// when the list is null or empty.
		List<Map<String, String>> virtualInfos =
				ebuilderVirtualDimensionsUtils.getVirtualContainsDefaultInfoList(user.getTenantKey(), false);
        if (assPermissions != null && assPermissions.size() > 0) {

            // Matrix and form entries are split out so their names can be looked up with one call
            // per kind rather than per entry inside the loop.
            List<AssociationPermission> matrixPermissions = assPermissions.stream().filter(lp -> lp.getOrgType() == OrgType.matrix).collect(Collectors.toList());
            List<AssociationPermission> ebuilderFormPermissions = assPermissions.stream().filter(lp -> lp.getOrgType() == OrgType.ebuilder_form).collect(Collectors.toList());
            List<HrmMatrixListResult> hrmMatrixListResults = permissionUtils.getMatrixList(matrixPermissions.stream().map(AssociationPermission::getOrgId).collect(Collectors.toList()),
                    user);
            Map<Long, String> ebuilderFormPermissionTableName = permissionUtils.getEbuilderFormPermissionTableName(
                    ebuilderFormPermissions.stream().map(AssociationPermission::getOrgId).collect(Collectors.toList()),
                    user);
            // Field-based entries are those typed as employee, department or company fields with a
            // non-null orgId. Their ids decide whether the field lookup below runs at all.
            List<String> permissionFieldIds = assPermissions.stream().filter(
                    permission -> (permission.getOrgType() == OrgType.field_employee
                            || permission.getOrgType() == OrgType.field_department
                            || permission.getOrgType() == OrgType.field_company)
                            && permission.getOrgId() != null
            ).map(AssociationPermission::getOrgId).map(Util::null2String).collect(Collectors.toList());

            // Keyed by field id. It stays empty when there are no field-based entries or no assId,
            // or when the association or its object is not found; transName then receives an empty
            // map.
            Map<String, ModuleField> moduleFieldMap = new HashMap<>(16);
            if (!CollectionUtils.isEmpty(permissionFieldIds) && assId != null) {
                // Fields are reached by going from the association to its object and then to the
                // object's fields, each lookup scoped to the tenant.
                DataAssociation dataAssociationById = dataAssociationDao.getDataAssociationById(assId, user.getTenantKey());
                if (dataAssociationById != null) {
                    Obj obj = objDao.selectByPrimaryKey(dataAssociationById.getObjId(), user.getTenantKey());
                    if (obj != null) {
                        List<ModuleField> fieldList = fieldPublicDao.getFields(obj.getId(),user.getTenantKey());
                        Map<String, String> detailFormNameMap = fieldsUtil.getDetailFormNameMap(Util.getLongValue(obj.getFormId()), user.getTenantKey());

                        // detail-table fields get the detail form name appended
                        for (ModuleField orgField : fieldList) {
                            String content = orgField.getFieldName();
                            // Example: a field "Amount" on sub-form 12, whose detail form is named
                            // "Lines", becomes "Amount[Lines]". Fields on the main form keep their
                            // name unchanged.
                            if (orgField.getSubFormId() != null && orgField.getSubFormId() > 0) {
                                content = content + "[" + detailFormNameMap.get(Util.null2String(orgField.getSubFormId())) + "]";
                            }
                            orgField.setFieldName(content);
                        }
                        // The renamed field objects are the ones placed in the map, so transName
                        // sees the suffixed names.
                        for (ModuleField moduleField : fieldList) {
                            moduleFieldMap.put(moduleField.getFieldId(), moduleField);
                        }
                    }
                }

            }
            for (AssociationPermission assPermission : assPermissions) {
                OrgType orgType = assPermission.getOrgType();
                assPermission.setOrgTypeName(orgType.getDescription());
                // transName receives the batched matrix, form-table and field lookups made above,
                // along with the org type and id.
                String showName = permissionUtils.transName(orgType, assPermission.getOrgId(), user.getTenantKey(), hrmMatrixListResults,ebuilderFormPermissionTableName,moduleFieldMap);
                assPermission.setOrgName(showName);

                Long conditionId = assPermission.getConditionId();
                // The precedence is the same as in getAssPermissionById. Here, a condition-editor
                // record that cannot be found leaves the entry's condition as it was.
                if (conditionId != null && conditionId > 0) {
                    ConditionEditor conditionEditor = conditionEditorService.getById(conditionId, user);
                    if (conditionEditor != null) {
                        ConditionEditorBsRequest conditionEditorBsRequest = new ConditionEditorBsRequest();
                        conditionEditorBsRequest.setId(conditionEditor.getId());
                        conditionEditorBsRequest.setRootdata(conditionEditor.getRootdata());
                        assPermission.setCondition(conditionEditorBsRequest);
                    }
                } else if (!Util.isEmpty(assPermission.getConditionData())) {
                    ConditionEditorBsRequest conditionEditorBsRequest = new ConditionEditorBsRequest();
                    conditionEditorBsRequest.setRootdata(assPermission.getConditionData());
                    assPermission.setCondition(conditionEditorBsRequest);
                }
				
				// Resolved against the virtualInfos fetched before the loop.
				String orgVirtualTypeName =
						ebuilderVirtualDimensionsUtils.getVirtualTypeName(assPermission.getOrgVirtualType(), user.getTenantKey(), virtualInfos);
				assPermission.setOrgVirtualTypeSpan(Util.null2String(orgVirtualTypeName));
            }
        }
    }

    /**
     * Treats the given list as the full desired set for the association. Entries with a positive
     * id are updated, the rest are inserted with new ids, and any stored entry whose id is not
     * among them is deleted. The old list is read before any write, so deletion is decided against
     * the pre-write state. Example: stored ids 1, 2 and 3 with input {id 2, no id} updates 2,
     * inserts a new id N, and deletes 1 and 3. The result is the freshly reloaded, enriched list.
     */
    @Override
    public List<AssociationPermission> saveOrUpdate(Long associationId, List<AssociationPermission> assPermissions, SimpleEmployee user,
                                                    TPSearchDto tpSearchDto) {
        List<String> ids = new ArrayList<>();
        List<AssociationPermission> oldAssPermissions = associationPermissionDao.getAssPermissionByAssId(associationId, user.getTenantKey(), tpSearchDto);
        for (AssociationPermission assPermission : assPermissions) {
            assPermission.setAssociationId(associationId);
            Long id = assPermission.getId();
            if (id != null && id > 0) {
                ids.add(id + "");
                // The thirdPartyFlag from tpSearchDto is passed on, so third-party config is
                // written only on this update path; insert never writes it.
                this.update(assPermission, user, tpSearchDto.getThirdPartyFlag());
            } else {
                AssociationPermission permissionNew = this.insert(assPermission, user);
                ids.add(permissionNew.getId() + "");
            }
        }
        // Both sides are compared as strings, since ids was filled with id + "".
        List<AssociationPermission> deleteList = oldAssPermissions.stream().filter(ap -> !ids.contains(Util.null2String(ap.getId()))).collect(Collectors.toList());
        // distinct collapses repeated ids. The delete is also scoped by associationId.
        List<String> deleteIds = deleteList.stream().map(BaseEntity::getId)
                .distinct().map(Util::null2String).collect(Collectors.toList());
        if(!CollectionUtils.isEmpty(deleteIds)){
            associationPermissionDao.deleteByIdsAndAssId(deleteIds,associationId);
        }

        return this.getAssPermissionByAssId(associationId, user,tpSearchDto);
    }

    @Override
    public AssociationPermission insert(AssociationPermission associationPermission, SimpleEmployee user) {
        Long id = IdGenerator.generate();
        associationPermission.setId(id);
        associationPermission.setTenantKey(user.getTenantKey());
        associationPermission.setCreateTime(new Timestamp(System.currentTimeMillis()));
        associationPermission.setCreator(user.getEmployeeId());
        if (associationPermission.getCondition() != null) {
            ConditionEditorBsRequest condition = associationPermission.getCondition();
            associationPermission.setConditionData(condition.getRootdata());
        }else{
            associationPermission.setConditionData("");
        }
        associationPermissionDao.insert(associationPermission);
        return associationPermission;
    }

    @Override
    @Deprecated
    public AssociationPermission update(AssociationPermission associationPermission, SimpleEmployee user) {
        return update(associationPermission, user, 0);
    }

    @Override
    public AssociationPermission update(AssociationPermission associationPermission, SimpleEmployee user, Integer thirdPartyFlag) {
        associationPermission.setUpdateTime(new Timestamp(System.currentTimeMillis()));
        // A missing condition or missing rootdata drops any linked condition-editor record;
        // conditionId is reset to 0 and conditionData on the entity is left as given.
        if (associationPermission.getCondition() == null || associationPermission.getCondition().getRootdata() == null) {
            deleteOldCondition(associationPermission, user);
            associationPermission.setConditionId(0L);
        } else {
            boolean isNewFilter = false;
            ConditionEditorBsRequest condition = associationPermission.getCondition();
            try {
                // Example: {"isNewFilter":true,...} takes the inline path. {"isNewFilter":false},
                // or a rootdata without that key, takes the editor-record path.
                JSONObject rootData = JSONObject.parseObject(condition.getRootdata());
                isNewFilter = Objects.nonNull(rootData.getBoolean("isNewFilter"))
                        && rootData.getBoolean("isNewFilter");
                if (isNewFilter) {
                    // The parsed JSON is re-serialized and stored, rather than the original
                    // string.
                    associationPermission.setConditionData(rootData.toJSONString());
                    deleteOldCondition(associationPermission, user);
                    associationPermission.setConditionId(0L);
                } else {
                    // The record is tied to this entry's id under type "associatePermission". On
                    // this path conditionData keeps whatever the caller sent.
                    condition.setModuleId(associationPermission.getId());
                    condition.setType("associatePermission");
                    if (associationPermission.getCondition().getId() != null) {
                        condition.setId(associationPermission.getCondition().getId());
                    }

                    ConditionEditor conditionEditor = conditionEditorService.saveOrUpdate(condition, user);
                    associationPermission.setCondition(condition);
                    // The id returned by the condition editor becomes conditionId, so the DAO
                    // update below stores a link to the record just saved.
                    associationPermission.setConditionId(conditionEditor.getId());
                }

            } catch (Exception e) {
                // Any exception from parsing or saving the condition is caught here. The old
                // linked record is removed, conditionId is not changed on this path, and the entry
                // is still written below.
                deleteOldCondition(associationPermission, user);
            }
        }

        // conditionData is never passed to the DAO as null or empty-null; an empty value becomes
        // "".
        if(Util.isEmpty(associationPermission.getConditionData())){
            associationPermission.setConditionData("");
        }

        // Only a flag of 1 saves the entry's opened state into third-party app config under this
        // entry's id.
        if (Util.equals(Integer.valueOf(1), thirdPartyFlag)) {
            thirdPartyAppConfigService.saveOrUpdate(associationPermission.getId(), associationPermission.getOpened(), ThirdPartyAppConfigType.AssociationPermission, user);
        }

        associationPermissionDao.update(associationPermission);
        return this.getAssPermissionById(associationPermission.getId(), user);
    }

    private void deleteOldCondition(AssociationPermission associationPermission, SimpleEmployee user) {
        // Removes the condition-editor record referenced by the current conditionId, but only when
        // that id is positive. It does not change conditionId, so callers reset it themselves
        // where needed.
        Long oldConditionId = associationPermission.getConditionId();
        if (oldConditionId != null && oldConditionId > 0) {
            ConditionEditorDelBsRequest conditionDelTemp = new ConditionEditorDelBsRequest();
            conditionDelTemp.setModuleId(associationPermission.getId());
            conditionDelTemp.setConditionId(oldConditionId);
            conditionEditorService.delete(conditionDelTemp, user);
        }
    }

    @Override
    public boolean deleteById(Long id, SimpleEmployee user) {
        // Third-party config for this id is removed before the entry itself. The method returns
        // true when the DAO reports at least one deleted row.
        if (Util.isNotEmpty(id)) {
            thirdPartyAppConfigService.deleteByBelongId(id, ThirdPartyAppConfigType.AssociationPermission, user.getTenantKey());
        }
        return associationPermissionDao.deletePermissionById(id) > 0;
    }

    @Override
    public boolean deletePermissionByAssId(Long associationId, SimpleEmployee user) {
        if (Util.isNotEmpty(associationId)) {
            // Entries are loaded with TPSearchDto.thirdPartyConfig only to collect their ids for
            // the third-party config delete. The entries themselves are then deleted by
            // association id within the tenant.
            List<AssociationPermission> permissions = getAssPermissionByAssId(associationId, user, TPSearchDto.thirdPartyConfig);
            List<Long> ids = permissions.stream().map(BaseEntity::getId).collect(Collectors.toList());
            thirdPartyAppConfigService.deleteByBelongIds(ids, ThirdPartyAppConfigType.AssociationPermission, user.getTenantKey());
        }
        return associationPermissionDao.deletePermissionByAssId(associationId, user.getTenantKey()) > 0;
    }

    @Override
    public void batchDelete(List<AssociationPermission> deletepermissions, SimpleEmployee user) {
        // Deletion runs in order: third-party config rows first, then each entry's linked
        // condition-editor record, then the entries themselves by distinct id within the tenant.
        if (Util.isNotEmpty(deletepermissions)) {
            List<Long> ids = deletepermissions.stream().map(BaseEntity::getId).collect(Collectors.toList());
            thirdPartyAppConfigService.deleteByBelongIds(ids, ThirdPartyAppConfigType.AssociationPermission, user.getTenantKey());
        }

        for (AssociationPermission deletepermission : deletepermissions) {
            deleteOldCondition(deletepermission, user);
        }

        List<Long> ids = deletepermissions.stream().map(BaseEntity::getId).distinct()
                .collect(Collectors.toList());
        if (Util.isNotEmpty(ids)) {
            associationPermissionDao.deleteByIds(ids, user.getTenantKey());
        }

        if (Util.isNotEmpty(ids)) {

        }
    }
}
