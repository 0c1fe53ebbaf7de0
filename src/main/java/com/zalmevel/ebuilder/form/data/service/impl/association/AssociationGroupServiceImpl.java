/*
 * Lists and saves the groups that organise association data sources under an object. Reading loads
 * the groups for an object, lets third-party app configs override their show order, converts each
 * to a view object and sorts by that order. Saving takes the full ordered list from the client,
 * turns list position into show order, diffs it by id against the stored groups and routes each
 * group to update, insert or delete. Group names may be plain strings or multilingual maps; maps
 * also have their translations saved, and on reading, a group with an internationalised label gets
 * its name rebuilt as a map.
 */
package com.zalmevel.ebuilder.form.data.service.impl.association;

import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.request.association.AssociationGroupVO;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationGroup;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.association.AssociationGroupDao;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationGroupPO;
import com.zalmevel.ebuilder.form.data.service.association.IAssociationGroupService;
import com.zalmevel.ebuilder.form.thirdparty.TPAAssociationConfigService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigService;
import com.zalmevel.ebuilder.form.thirdparty.entity.TPAAssociationConfig;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AssociationGroupServiceImpl extends EbBaseServiceImpl<AssociationGroupDao, AssociationGroupPO> implements IAssociationGroupService {

    private static final Logger logger = LoggerFactory.getLogger(AssociationGroupServiceImpl.class);

    /**
     * Key under which multilingual group names are saved, paired with the group id.
     */
    private static final String MUL_LAN_KEY = "ebdf_data_association_group.group_name";

    /**
     * Keys of the map returned by distributeDTO, one list per kind of write.
     */
    private static final String DISTRIBUTE_UPDATE = "update";
    private static final String DISTRIBUTE_INSERT = "insert";
    private static final String DISTRIBUTE_DELETE = "delete";

    @Autowired
    private AssociationGroupDao associationGroupDao;

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    @Autowired
    private ThirdPartyAppConfigService thirdPartyAppConfigService;

    @Autowired
    private TPAAssociationConfigService tpaAssociationConfigService;

    /**
     * 查询出Obj下关联分组列表（已经排序）
     *
     * @param objId
     * @param user
     * @return
     */
    @Override
    public List<AssociationGroupVO> getAllGroupByObjId(Long objId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // The tenant comes from the current request context here, not from the user argument as in
        // mixSave.
        String tenantKey = UserUtils.getCurrentTenantKey();

        List<AssociationGroup> result = associationGroupDao.selectGroupInfosByObjId(objId, tenantKey, tpSearchDto);
        // Third-party show orders are applied before conversion so the sort below uses them; a
        // null result from the DAO yields an empty list.
        setThirdPartyAppConfig(result, user, tpSearchDto);
        return Optional.ofNullable(result)
                        .map(r -> r.stream()
                                    .map(this::convertVo)
                                    .sorted(Comparator.comparingInt(AssociationGroupVO::getShowOrder))
                                    .collect(Collectors.toList()))
                        .orElse(Lists.newArrayList());
    }

    /**
     * 传入的回接口的数据和用户track在前端改变的数据
     *
     * @param objId  对象id
     * @param voList 接口回的数据
     * @param user   用户
     * @return
     */
    @Override
    public List<AssociationGroupVO> mixSave(Long objId, List<AssociationGroupVO> voList, SimpleEmployee user, TPSearchDto tpSearchDto) {
        List<AssociationGroup> oriData = associationGroupDao.selectGroupInfosByObjId(objId, user.getTenantKey(), tpSearchDto);

        List<AssociationGroup> newData = Lists.newArrayList();
        // List position becomes show order: a client list of groups A, B, C gets orders 0, 1 and
        // 2, so reordering in the client changes the stored order.
        for (int index = 0; index < voList.size(); index++) {
            newData.add(convertDTO(voList.get(index), user, index, objId, tpSearchDto));
        }

        // Collectors.toMap throws IllegalStateException on a duplicate key, so two entries with
        // the same id abort the save before anything is written.
        Map<Long, AssociationGroup> oriDataMap = oriData.stream().collect(Collectors.toMap(BaseEntity::getId, Function.identity()));
        Map<Long, AssociationGroup> newDataMap = newData.stream().collect(Collectors.toMap(BaseEntity::getId, Function.identity()));

        Map<String, List<AssociationGroup>> taskMap = distributeDTO(oriDataMap, newDataMap);
        List<AssociationGroup> updateDatas = taskMap.get(DISTRIBUTE_UPDATE);
        List<AssociationGroup> insertDatas = taskMap.get(DISTRIBUTE_INSERT);
        List<AssociationGroup> deleteDatas = taskMap.get(DISTRIBUTE_DELETE);

        // The third-party config is saved first because, when the third-party flag is 1, it moves
        // the show order into that config and clears it on the group before the row update.
        for (AssociationGroup updateData : updateDatas) {
            //save third-party app config
            saveThirdPartyAppConfig(updateData, user, tpSearchDto);
            associationGroupDao.updateGroupById(updateData);
        }

        if (!insertDatas.isEmpty()) {
            // Inserted groups take the flag from the search DTO, replacing the one copied from the
            // client in convertDTO.
            insertDatas.forEach(data -> data.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag()));
            associationGroupDao.batchInsert(insertDatas);
        }
        if (!deleteDatas.isEmpty()) {
            associationGroupDao.batchDelete(deleteDatas);
        }
        // Returns the client's groups in list order as converted here, not as re-read from the
        // database.
        return newData.stream().map(this::convertVo).collect(Collectors.toList());
    }

    /**
     * 根据关联分组id获取关联分组
     *
     * @param groupId
     * @return
     */
    @Override
    public AssociationGroupVO getGroupById(Long groupId) {
        AssociationGroup group = associationGroupDao.selectGroupInfoById(groupId);
        return convertVo(group);
    }

    /**
     * 数据分发，更新，插入，删除
     *
     * @param oriDataMap
     * @param newDataMap
     * @return
     */
    private Map<String, List<AssociationGroup>> distributeDTO(Map<Long, AssociationGroup> oriDataMap, Map<Long, AssociationGroup> newDataMap) {
        List<AssociationGroup> updates = Lists.newArrayList();
        List<AssociationGroup> inserts = Lists.newArrayList();
        List<AssociationGroup> deletes = Lists.newArrayList();

        // Example: stored group 7 has order 1 and name Sales; incoming group 7 with order 0 is an
        // update, an incoming id not stored is an insert, and a stored id absent from the incoming
        // map is a delete.
        for (Long newId : newDataMap.keySet()) {
            AssociationGroup newGroup = newDataMap.get(newId);
            if (oriDataMap.containsKey(newId)) {
                AssociationGroup oriGroup = oriDataMap.get(newId);
                // 更新
                if (!newGroup.getShowOrder().equals(oriGroup.getShowOrder())
                        || !newGroup.getGroupName().equals(oriGroup.getGroupName())) {
                    updates.add(newGroup);
                }
            } else {
                // 插入
                inserts.add(newGroup);
            }
        }

        // 删除
        for (Long oriId : oriDataMap.keySet()) {
            AssociationGroup oriGroup = oriDataMap.get(oriId);
            if (!newDataMap.containsKey(oriId)) {
                deletes.add(oriGroup);
            }
        }

        Map<String, List<AssociationGroup>> result = new HashMap<>(3);
        result.put(DISTRIBUTE_UPDATE, updates);
        result.put(DISTRIBUTE_INSERT, inserts);
        result.put(DISTRIBUTE_DELETE, deletes);
        return result;
    }

    /**
     * voList转voDo
     *
     * @param groupVO
     * @param user
     * @param index
     * @param objId
     * @return
     */
    private AssociationGroup convertDTO(AssociationGroupVO groupVO, SimpleEmployee user, int index, Long objId, TPSearchDto tpSearchDto) {
        AssociationGroup groupInfo = new AssociationGroup();
        groupInfo.setTenantKey(user.getTenantKey());
        groupInfo.setCreator(user.getEmployeeId());
        groupInfo.setObjId(objId);

        // A blank id means a new group and gets a generated id, which distributeDTO then sees as
        // an insert; a non-numeric id throws NumberFormatException.
        groupInfo.setId(StringUtils.isBlank(groupVO.getId()) ? IdGenerator.generate() : Long.parseLong(groupVO.getId()));
        groupInfo.setShowOrder(index);
        Timestamp currentTime = DateUtils.getCurrentTimestamp();
        groupInfo.setCreateTime(currentTime);
        groupInfo.setUpdateTime(currentTime);
        groupInfo.setThirdPartyFlag(groupVO.getThirdPartyFlag());

        // 多语言解析groupName
        Map<String, Object> nameMap = getGroupName(groupVO, groupInfo);
        // Translations are saved only for map names; getGroupName has already set the name and
        // label id, and has thrown for a name that is neither map nor string, including null.
        if (groupVO.getGroupName() instanceof Map) {
            doMulLanProcess(groupInfo, nameMap, user);
        }

        return groupInfo;
    }

    /**
     * voDo转voVo
     * @param groupInfo
     * @return
     */
    private AssociationGroupVO convertVo(AssociationGroup groupInfo) {
        // A missing group, for example an unknown id passed to getGroupById, converts to null.
        if (groupInfo == null) {
            return null;
        }
        AssociationGroupVO vo = new AssociationGroupVO();
        vo.setId(groupInfo.getId().toString());
        vo.setObjId(groupInfo.getObjId());

        Long nameLabelId = groupInfo.getGroupNameLabelId();
        //如果组名为国际化字段，返回对象,同时获值替换
        if (mutilangSetHelper.hasBeenInternationalized(nameLabelId)) {
            // The packed multilingual name is built on behalf of the group's creator and tenant,
            // not the caller.
            SimpleEmployee employee = new SimpleEmployee(groupInfo.getCreator());
            employee.setTenantKey(groupInfo.getTenantKey());
            vo.setGroupName(mutilangSetHelper.packingMultilangsetMap(groupInfo.getGroupName(), nameLabelId, employee));
        } else {
            vo.setGroupName(groupInfo.getGroupName());
        }

        vo.setShowOrder(groupInfo.getShowOrder());
        vo.setThirdPartyFlag(groupInfo.getThirdPartyFlag());
        return vo;
    }

    /**
     * Copies the name text into the group and returns the map for saving translations; for a
     * string name the returned map is empty.
     */
    private Map<String, Object> getGroupName(AssociationGroupVO groupVO, AssociationGroup groupInfo) {
        Object groupName = groupVO.getGroupName();
        String nameString;
        Map<String, Object> nameMap = new HashMap<>();
        //存在多语言（map类型）
        if (groupName instanceof Map) {
            nameMap = (Map<String, Object>) groupName;
            nameString = Util.null2String(nameMap.get("nameAlias"));
            Long nameLabelId = Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId")));
            groupInfo.setGroupNameLabelId(nameLabelId);
        } else if (groupName instanceof String) {
            //没有多语言（String类型）
            nameString = (String) groupName;
        } else {
            //未知类型
            throw new IllegalArgumentException("groupName无法解析， groupName: " + groupName);
        }

        groupInfo.setGroupName(nameString);
        return nameMap;
    }

    private void doMulLanProcess(AssociationGroup groupInfo, Map<String, Object> nameMap, SimpleEmployee user) {
        // Saves the translations from the map under the group id, then syncs the map's default
        // value.
        mutilangSetUtil.saveEBFormMultilingual(groupInfo.getId(), nameMap, MUL_LAN_KEY, user.getEmployeeId(), user.getTenantKey());
        mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);
    }

    private void setThirdPartyAppConfig(List<AssociationGroup> groups, SimpleEmployee user, TPSearchDto tpSearchDto)
    {
        // Third-party orders apply when the flag is 1, or when it is 0 and the terminal is
        // backend; otherwise, or with no groups, the stored orders stay.
        boolean isTPAConfig = Util.equals(1, tpSearchDto.getThirdPartyFlag()) || (Util.equals(0, tpSearchDto.getThirdPartyFlag()) && Util.equals("backend", tpSearchDto.getTerminal()));
        if (!(isTPAConfig && Util.isNotEmpty(groups))) {
            return;
        }
        List<Long> groupIds = groups.stream().map(BaseEntity::getId).collect(Collectors.toList());
        List<Map<String, Object>> configs = thirdPartyAppConfigService.getByBelongIds(groupIds, user,ThirdPartyAppConfigType.AssociationGroup);
        Map<Long, AssociationGroup> groupMap = groups.stream().collect(Collectors.toMap(BaseEntity::getId, a -> a));
        // Each config row names a group by belong_id and gives its show_order; rows for groups not
        // in the list, or with a null order, are skipped.
        for (Map<String, Object> config : configs) {
            Integer showOrder = Integer.valueOf(Util.null2String(config.get("show_order")));
            Long belongId = Long.valueOf(Util.null2String(config.get("belong_id")));

            AssociationGroup associationGroup = groupMap.get(belongId);
            if (!Util.isNotEmpty(associationGroup) || !Util.isNotEmpty(showOrder)) {
                continue;
            }
            associationGroup.setShowOrder(showOrder);
        }
    }

    private void saveThirdPartyAppConfig(AssociationGroup group, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // Only third-party flag 1 keeps the order in the config; for other flags the group keeps
        // its show order and nothing is saved here.
        if (Util.equals(1, tpSearchDto.getThirdPartyFlag())) {
            TPAAssociationConfig config = new TPAAssociationConfig();
            config.setBelongId(group.getId());
            config.setBelongType(ThirdPartyAppConfigType.AssociationGroup);
            config.setShowOrder(group.getShowOrder());
            group.setShowOrder(null);
            tpaAssociationConfigService.saveOrUpdate(config, user, tpSearchDto);
        }
    }
}
