/*
 * Keeps the stored actions of an association data source in step with an edit request. Each
 * incoming action is copied into a persistence object, and its display name is taken from either a
 * multilingual map or a plain value. The action is then either updated at once or queued for
 * insert, and actions of the esb type also hand their esb list to the esb list service under the
 * action's id. After the loop, stored rows of the association that were not updated are removed
 * and the queued inserts are written, all in one transaction rolled back on any exception. The
 * remaining methods build a default action in memory or pass lookups through to the DAO and
 * mapper.
 */
package com.zalmevel.ebuilder.form.data.service.impl.association;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.request.association.AssociationActionMul;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequestMul;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.button.enums.ButtonActionTypeEnum;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.association.AssociationActionDao;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;
import com.zalmevel.ebuilder.form.data.service.association.AssociationActionService;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import com.zalmevel.ebuilder.form.esb.service.EsbListService;
import com.zalmevel.ebuilder.form.refresh.EbuilderFormAppInfoService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 关联数据源按钮处理
 */
@Service
public class AssociationActionServiceImpl extends EbBaseServiceImpl<AssociationActionDao, AssociationActionPO> implements AssociationActionService, MultilangSetService {

    /**
     * Stores the esb list of each esb-type action; called once per such action from the save loop.
     */
    @Autowired
    private EsbListService esbListService;
    /**
     * Used by the query methods below, while the writes in saveOrUpdateAction go through the
     * inherited base service methods.
     */
    @Autowired
    private AssociationActionDao associationActionDao;
    @Autowired
    private EbuilderFormAppInfoService ebuilderFormAppInfoService;

    /**
     * Syncs all actions of one association: positive ids update in place, others get a new
     * id, and every stored action not updated here is deleted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveOrUpdateAction(SimpleEmployee user, DataAssociationRequestMul dataAssociationRequestMul, DataAssociation dataAssociation) {
        // A null action list is treated as empty, so nothing is updated and the later delete
        // removes every stored action of the association.
        List<AssociationActionMul> associationActions = dataAssociationRequestMul.getAssociationActions() == null ? new ArrayList<>() : dataAssociationRequestMul.getAssociationActions();
        List<AssociationActionPO> updateActions = new ArrayList<>();
        List<AssociationActionPO> addActions = new ArrayList<>();
        for (AssociationActionMul associationActionMul : associationActions) {
            AssociationActionPO associationActionPO = new AssociationActionPO();
            // Copies matching properties, including the id that decides update or insert; the name
            // is set explicitly just below.
            BeanUtils.copyProperties(associationActionMul, associationActionPO);
            Map<String, Object> nameMap = new HashMap<>();
            // A map name carries the multilingual form: nameAlias becomes the stored name and
            // nameAliasLabelId the label id; any other value is stored as its string form.
            if (associationActionMul.getName() instanceof Map) {
                nameMap = (Map<String, Object>) associationActionMul.getName();
                String name = Util.null2String(nameMap.get("nameAlias"));
                associationActionPO.setName(name);
                associationActionPO.setActionNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
                syncMultilangsetValue(nameMap);
            } else {
                associationActionPO.setName(Util.null2String(associationActionMul.getName()));
            }

            // The association id always comes from the saved association, whatever the request
            // held.
            associationActionPO.setAssociationId(dataAssociation.getId());
            //如果是已有的
            Long id = associationActionPO.getId();
            // A null id or one of 0 or below counts as new and is inserted; a positive id is treated
            // as an existing row and updated.
            if (id != null && id > 0) {
                associationActionPO.setUpdateTime(DateUtils.getCurrentTimestamp());
                this.updateById(associationActionPO);
                updateActions.add(associationActionPO);
            } else {
                //否则添加
                long actoinId = IdGenerator.generate();
                // The id is assigned here, before the esb block, so a new action's esb entries
                // point at the id it will be inserted with.
                associationActionPO.setId(actoinId);
                associationActionPO.setTenantKey(user.getTenantKey());
                associationActionPO.setCreator(user.getEmployeeId());
                associationActionPO.setCreateTime(DateUtils.getCurrentTimestamp());
                addActions.add(associationActionPO);
            }
            if(ButtonActionTypeEnum.esb.getDesc().equals(associationActionMul.getActionType())){

                //将esb添加到数据库中

                   List<ButtonEsbListDto> esbListDtos = Optional.ofNullable(associationActionMul.getButtonEsbList()).orElse(new ArrayList<>());
                   // Each esb entry is bound to this action; a null esb list becomes empty and is
                   // still passed on together with the action id.
                   for(ButtonEsbListDto esbListDto : esbListDtos){
                       esbListDto.setActionId(associationActionPO.getId());
                   }
                   esbListService.saveOrUpdateBatch(esbListDtos, Arrays.asList(associationActionPO.getId()),user);

            }

        }

        // Example: stored actions 5 and 6, and the request holds 5 plus one new action; the
        // condition becomes association_id equal to the association's id and id not in (5), so 6
        // is deleted.
        UpdateWrapper<AssociationActionPO> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("association_id", dataAssociation.getId());

        //保留本次更新的动作，其余删除
        if (updateActions.size() > 0) {
            List<Long> updateIds = updateActions.stream().map(BaseEntity::getId).collect(Collectors.toList());
            updateWrapper.notIn("id", updateIds);
        }
        // The delete runs before the batch insert so that new actions, whose ids are not in the
        // kept list, are not removed along with the stale ones; with no updates there is no id
        // filter and every stored row of the association goes.
        this.remove(updateWrapper,user.getTenantKey());

        if (addActions.size() > 0) {
            this.saveBatch(addActions);
        }

    }

    @Override
    public Obj getObjByActionId(Long actionid, String tenantKey) {

       return  baseMapper.getObjByAssociationActionId(actionid, tenantKey);
    }

    /**
     * Builds a default openpage action for the association with a fresh id, the datasource map
     * serialised to JSON as its url, and enable and default flags set to 1; it is only returned,
     * not stored, so the caller has to save it.
     */
    @Override
    public AssociationActionPO getAssociationActionPO(Long assoId, String tenantKey, Map<String, Object> datasource) {

        AssociationActionPO associationActionPO = new AssociationActionPO();
        long actionId = IdGenerator.generate();
        associationActionPO.setId(actionId);
        associationActionPO.setAssociationId(assoId);
        associationActionPO.setTenantKey(tenantKey);
        associationActionPO.setUrl(JSONObject.toJSONString(datasource));
        associationActionPO.setOpenType("1");
        associationActionPO.setCreateTime(new Timestamp(System.currentTimeMillis()));
        associationActionPO.setCreator(1L);
        associationActionPO.setActionType("openpage");
        associationActionPO.setUrlType("0");
        associationActionPO.setEnable(1);
        associationActionPO.setDefaultAction(1);

        return associationActionPO;
    }

    /**
     * Passes the object ids and tenant key straight to the DAO.
     */
    @Override
    public List<AssociationActionPO> queryAssociationActions(List<Long> objIds, String tenantKey) {
        return associationActionDao.queryAssociationActions(objIds, tenantKey);
    }

    @Override
    public List<AssociationActionPO> queryAssociationActionsByAppId(Long appId, String tenantKey) {
        return associationActionDao.queryAssociationActionsByAppId(appId, tenantKey);
    }


    @Override
    public List<AssociationActionPO> queryAllUrlAssociationActions(String tenantKey, Long objId) {
        return associationActionDao.queryAllUrlAssociationActions(tenantKey, objId);
    }


}
