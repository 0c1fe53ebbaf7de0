/*
 * Seeds the default system associations of form objects. For each association type to create,
 * saveAssociationMatter builds three linked records with the static template methods, an
 * association whose page name is the type's description, an action that opens that page and a
 * permission with org type OrgType.all, then inserts them through their DAOs. The
 * initAssociationsBase overloads are the entry points: a batch variant that looks objects up
 * through the association DAO, a variant that skips virtual forms, one taking an explicit array of
 * types and one taking a bare object id.
 */
package com.zalmevel.ebuilder.form.data.service.impl.association;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.association.AssociationActionDao;
import com.zalmevel.ebuilder.form.data.dao.association.AssociationPermissionDao;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;
import com.zalmevel.ebuilder.form.data.dao.association.po.DataAssociationPO;
import com.zalmevel.ebuilder.form.data.service.association.SystemAssociationService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.upgrade.util.DBIdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SystemAssociationServiceImpl implements SystemAssociationService {
    @Autowired
    private DataAssociationDao associationDao;
    @Autowired
    private AssociationPermissionDao associationPermissionDao;
    @Autowired
    private AssociationActionDao associationActionDao;
    @Autowired
    private VirtualFormUtil virtualFormUtil;
    @Autowired
    private ObjDao objDao;

    @Override
    public void initAssociationsBase(List<String> objIds, SimpleEmployee user) {
        // A null or empty id list creates nothing.
        if (Util.isNotEmpty(objIds)) {
            // The lookup is given the object ids, the description of associationMatter and the
            // tenant key; each returned entity supplies the object id, a business id used as the
            // app id, and the third-party flag.
            List<DBIdEntity> idEntities = associationDao.getNoSystemAssociationObjIdByPageNames(objIds, DataAssociationType.associationMatter.getDesc(), user.getTenantKey());
            for(DBIdEntity idEntity:idEntities){
                // A fresh search DTO carries only the third-party flag, which is all the templates
                // read from it.
                TPSearchDto tpSearchDto = new TPSearchDto();
                tpSearchDto.setThirdPartyFlag(idEntity.getThirdPartyFlag());
                // Uses the default type set, so approvalRecord is skipped for these objects.
                saveAssociationMatter(idEntity.getObjId(), idEntity.getBusinessId(), tpSearchDto, user);
            }
        }
    }

    /**
     * Objects whose table type equals "vform" get no system associations; all others go through
     * the object-id overload with the default types.
     */
    @Override
    public void initAssociationsBase(Obj obj, Long appId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // 虚拟表单不初始化系统关联
        if(!Util.equals("vform", obj.getTableType())){
            initAssociationsBase(obj.getId(),appId, user, tpSearchDto);
        }
    }
    @Override
    public void initAssociationsBase(Obj obj, Long appId, SimpleEmployee user, TPSearchDto tpSearchDto, DataAssociationType[] customValues) {
        // The chosen types are passed straight on; a null or empty array falls back to every
        // DataAssociationType except approvalRecord.
        saveAssociationMatter(obj.getId(), appId, tpSearchDto, user, customValues);
    }
    @Override
    public void initAssociationsBase(Long objId, Long appId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        saveAssociationMatter(objId,appId,tpSearchDto, user);
    }

    public void saveAssociationMatter(Long objId, Long appId, TPSearchDto tpSearchDto, SimpleEmployee user) {
        // A null type array selects the defaults in the method below.
        saveAssociationMatter(objId,appId,tpSearchDto, user,null);
    }

    public void saveAssociationMatter(Long objId, Long appId, TPSearchDto tpSearchDto, SimpleEmployee user, DataAssociationType[] customValues){

        // A non-null, non-empty array is used as given; otherwise every value of
        // DataAssociationType is iterated.
        DataAssociationType[] values = customValues!=null&&customValues.length>0?customValues : DataAssociationType.values();
        for (DataAssociationType value : values) {
            // 未指定类型时跳过审批记录
            if(!Util.isEmpty(customValues) || !Util.equalsIgnoreCase(value.name(), DataAssociationType.approvalRecord.name())){
                // The association is built first because its generated id links the action and the
                // permission.
                DataAssociationPO association = generateAssociationTemplate(value, objId, appId, tpSearchDto, user);
                AssociationActionPO associationAction = generateAssociationActionTemplate(association, user);
                AssociationPermission associationPermission = generateAssociationPermissionTemplate(association.getId(), tpSearchDto, user);
                // The parent association is inserted before the action and permission rows that
                // reference its id.
                associationDao.insert(association);
                associationActionDao.insert(associationAction);
                associationPermissionDao.insert(associationPermission);
            }
        }
    }

    /**
     * Static and free of bean state; each call draws its own id from IdGenerator and its own
     * timestamp, so two calls never share either.
     */
    public static DataAssociationPO generateAssociationTemplate(DataAssociationType dataAssociationType, Long objId, Long appId, TPSearchDto tpSearchDto, SimpleEmployee user){
        String tenantKey = user.getTenantKey();
        Long creator = user.getId();
        Timestamp currentTimestamp = DateUtils.getCurrentTimestamp();
        DataAssociationPO association = new DataAssociationPO();
        long id = IdGenerator.generate();
        String desc = dataAssociationType.getDesc();
        association.setId(id);
        association.setTenantKey(tenantKey);
        association.setCreateTime(currentTimestamp);
        association.setCreator(creator);
        association.setDeleteType(0);
        association.setObjId(objId);
        // Page name and data source page name both take the type's description, which the action
        // template later reuses for its name and URL.
        association.setPageName(desc);
        association.setIsOpen("0");
        // The third-party flag is read from tpSearchDto, so callers must pass a non-null DTO.
        association.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
        association.setOrder(1);
        association.setIsDefault("0");
        association.setDataSourcePageName(desc);
        association.setAppId(appId);
        association.setPageViewType(2);
        association.setShowLayout("0,2");
        association.setGroupId(0l);
        association.setSelected(0);
        association.setSystemLevel(1);
        // Only approvalRecord gets an association type, set to the enum name; every other type
        // leaves the field unset.
        if(Util.equalsIgnoreCase(dataAssociationType.name(), DataAssociationType.approvalRecord.name())){
            association.setAssociationType(dataAssociationType.name());
        }
        return association;
    }

    /**
     * Builds the single action of an association, taking its name and target page from the
     * association's page name.
     */
    public static AssociationActionPO generateAssociationActionTemplate(DataAssociationPO association, SimpleEmployee user){
        String tenantKey = user.getTenantKey();
        Long creator = user.getId();
        Timestamp currentTimestamp = DateUtils.getCurrentTimestamp();
        long id = IdGenerator.generate();
        AssociationActionPO associationAction = new AssociationActionPO();
        associationAction.setId(id);
        associationAction.setCreateTime(currentTimestamp);
        associationAction.setCreator(creator);
        associationAction.setTenantKey(tenantKey);
        associationAction.setDeleteType(0);
        // The URL is serialised JSON with keys name, page (an object holding pageName) and params
        // (an empty array); for page name "P" both name and page.pageName are "P".
        Map<String,Object> urlMap = new HashMap<>();
        urlMap.put("name",association.getPageName());
        Map<String,Object> pageMap = new HashMap<>();
        pageMap.put("pageName", association.getPageName());
        urlMap.put("page",pageMap);
        urlMap.put("params", new ArrayList<>());
        associationAction.setUrl(JSONUtil.stringify(urlMap));
        associationAction.setActionType("openpage");
        // The action points back at the association by its id, so the association must have its id
        // set before this call.
        associationAction.setAssociationId(association.getId());
        associationAction.setOpenType("1");
        associationAction.setShowOrder(0);
        associationAction.setUrlType("0");
        associationAction.setWindowSize(0f);
        associationAction.setName(association.getPageName());
        associationAction.setSystemLevel(1);
        return associationAction;
    }

    /**
     * Builds the permission row for an association with its own generated id, creator, timestamp
     * and tenant taken from the user.
     */
    public static AssociationPermission generateAssociationPermissionTemplate(Long associationId, TPSearchDto tpSearchDto, SimpleEmployee user){
        String tenantKey = user.getTenantKey();
        Long creator = user.getId();
        Timestamp currentTimestamp = DateUtils.getCurrentTimestamp();
        long id = IdGenerator.generate();
        AssociationPermission associationPermission = new AssociationPermission();
        associationPermission.setId(id);
        associationPermission.setAssociationId(associationId);
        associationPermission.setTenantKey(tenantKey);
        associationPermission.setDeleteType(0);
        associationPermission.setCreateTime(currentTimestamp);
        associationPermission.setCreator(creator);
        associationPermission.setJobLevel(0);
        // The org type is OrgType.all with org id -1, alongside a show-level range of 0 to 100.
        associationPermission.setOrgType(OrgType.all);
        associationPermission.setOrgId(-1l);
        associationPermission.setRelation(0);
        associationPermission.setRoleLevel(3);
        associationPermission.setMaxShowlevel(100);
        associationPermission.setMinShowlevel(0);
        // Copies the same third-party flag as the association, so all three seeded rows agree.
        associationPermission.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
        associationPermission.setConditionData("");
        return associationPermission;
    }
}
