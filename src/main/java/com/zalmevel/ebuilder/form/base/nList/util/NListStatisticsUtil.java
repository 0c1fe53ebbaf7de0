/*
 * Reads and writes the statistics items configured for a list. onQueryByListId loads the list row
 * and its statistics rows, builds lookup maps for related form names, field labels and sub-form
 * names, turns each row into a display entity, then marks encrypted fields and attaches join-field
 * pairs in a second batched pass. The add and update methods pass each incoming entity through the
 * shared statistics service, then turn it into a persistence record with handleStatisticsInfo and
 * collect join rows with getJoinFields. The add, update and delete methods are transactional and
 * roll back on any exception.
 */
package com.zalmevel.ebuilder.form.base.nList.util;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.eblist.EbNlistStatisticsDTO;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsInfoEntity;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsInfoEntityMul;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsJoinFieldInfoEntity;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsFormTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsPositionEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.po.ListStatisticsJoinPO;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.po.ListStatisticsPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.core.service.list.statistics.ListStatisticsBaseService;
import com.zalmevel.ebuilder.form.core.service.list.statistics.ListStatisticsJoinBaseService;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.view.eblist.util.EbNListUtil;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListStatisticsJoinFieldDao;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListStatisticsService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.IdName;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * @className: NListStatisticsUtil
 * @description: N列表统计项工具类
 */
@Component
public class NListStatisticsUtil {

    @Autowired
    private ListBaseService listBaseService;

    @Autowired
    private EbCommonListStatisticsService ebCommonListStatisticsService;

    @Autowired
    private ListStatisticsBaseService listStatisticsBaseService;

    @Autowired
    private ListStatisticsJoinBaseService listStatisticsJoinBaseService;

    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private EbCache ebCache;

    @Autowired
    private EbNListUtil ebNListUtil;

    @Autowired
    private EbCommonListStatisticsJoinFieldDao ebCommonlistStatisticsJoinFieldDao;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private FieldI18nUtils fieldI18nUtils;

    @Autowired
    private EbCommonListUtil ebCommonlistUtil;


    /**
     * 根据listId查询统计项
     * @param listId
     * @param user
     * @return
     */
    @NotNull
    public Map<String, Object> onQueryByListId(Long listId, SimpleEmployee user, Map<String, Object> configMap) {
        // The returned map always holds the single key "listStatistics", whose value is "" when
        // the list is missing, the bare DTO when it has no statistics, and a bean-to-map
        // conversion of the DTO otherwise.
        Map<String, Object> listStatisticsMap = new HashMap<>();
        ListPO listPO = listBaseService.getById(listId, user.getTenantKey());
        if (listPO == null) {
            listStatisticsMap.put("listStatistics", "");
            return listStatisticsMap;
        }
        EbNlistStatisticsDTO ebNlistStatisticsDTO = new EbNlistStatisticsDTO();
        // Top is passed as the fallback position for the stored value.
        ListStatisticsPositionEnum position = ListStatisticsPositionEnum.getListStatisticsPositionEnum(listPO.getStatisticsPosition(), ListStatisticsPositionEnum.Top);
        ebNlistStatisticsDTO.setStatisticsPosition(position.getId());
        ebNlistStatisticsDTO.setStatisticsPositionSpan(position.getContent());
        ebNlistStatisticsDTO.setStatisticsManualLoad(listPO.getStatisticsManualLoad());
        List<ListStatisticsPO> statisticsList = listStatisticsBaseService.getStatisticsList(listId, user);
        // On this early return the DTO object itself is stored, not the map form produced at the
        // end of the method.
        if (CollectionUtils.isEmpty(statisticsList)) {
            listStatisticsMap.put("listStatistics", ebNlistStatisticsDTO);
            return listStatisticsMap;
        }
        List<ListStatisticsInfoEntityMul> results = new ArrayList<>(statisticsList.size());
        // Comma-joined ids of related objects, skipping rows without one; rows with joinObjId 11,
        // null, 12 give "11,12".
        String objIds = statisticsList.stream().filter(e -> e.getJoinObjId() != null).map(e -> StringUtils.toString(e.getJoinObjId())).collect(Collectors.joining(","));
        Map<Long, String> objNameMap = new HashMap<>();//关联表单名字
        if (StringUtils.isNotBlank(objIds)) {
            // Collectors.toMap throws IllegalStateException if the lookup returns the same id
            // twice.
            objNameMap = objDao.getObjShowNames(objIds).stream().collect(Collectors.toMap(IdName::getId, IdName::getName));
        }
        // The form id is used only to load the sub-form names below.
        Long formId = objDao.getFormIdById(listPO.getObjId(), user.getTenantKey());
        List<Long> fieldIds = statisticsList.stream().map(ListStatisticsPO::getFieldId).collect(Collectors.toList());
        // Keys are field ids as strings because every later lookup converts the row's fieldId with
        // StringUtils.toString.
        Map<String, String> fieldShowNameMap = fieldPublicDao.getFieldsByIdsCommon(fieldIds, user).stream().collect(Collectors.toMap(e -> StringUtils.toString(e.get("fieldId")), e -> StringUtils.toString(e.get("showName"))));
        Map<String, String> fieldToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
        // Keyed by sub-form id as a string; the "-1" entry is added inside the loop.
        Map<String, String> detailFormNameMap = ebCommonlistUtil.getDetailFormNameMap(formId, user.getTenantKey());
        for (ListStatisticsPO statistics : statisticsList) {
            ListStatisticsInfoEntityMul statisticsInfoEntityMul = new ListStatisticsInfoEntityMul();
            // The default is set on the row before both conversions, so the converted entity and
            // the display copy both carry "0".
            if (Util.isEmpty(statistics.getIsRichtext())) {
                statistics.setIsRichtext("0");
            }
            // Two views of one row are built: the converted entity carries condition and join
            // data, the copied one is the display result, and both go to handleListStatisticsInfo.
            ListStatisticsInfoEntity statisticsInfoEntity = EBBaseEntity.convert(statistics, ListStatisticsInfoEntity.class);
            BeanUtils.copyProperties(statistics, statisticsInfoEntityMul);
            statisticsInfoEntity.setRootdata(statistics.getConditionData());
            statisticsInfoEntityMul.setCreateTime(DateUtils.getTimestampString(statistics.getCreateTime()));
            // The flat join columns of the row are moved into the nested join structure of the
            // converted entity.
            statisticsInfoEntity.getJoinField().getJoinObj().setId(statistics.getJoinObjId());
            statisticsInfoEntity.getJoinField().setJoinType(statistics.getJoinType());
            if (statistics.getJoinObjId() != null) {
                Obj obj = objDao.selectByPrimaryKey(statistics.getJoinObjId(), user.getTenantKey());
                // A missing object leaves the content null through an empty Obj instead of
                // failing.
                statisticsInfoEntity.getJoinField().getJoinObj().setContent(Optional.ofNullable(obj).orElse(new Obj()).getShowName());
            }
            // The lookup is keyed by the row's list id and fills the converted entity before the
            // shared service reads it.
            List<ListStatisticsJoinFieldInfoEntity> joinFields = ebCommonlistStatisticsJoinFieldDao.getByStatisticsId(statistics.getListId(), user.getTenantKey());
            statisticsInfoEntity.getJoinField().setJoinFields(joinFields);
            // Key "-1" matches the subFormId that handleStatisticsInfo stores for every non-count
            // row, so those resolve to the main-table label.
            detailFormNameMap.put("-1", SystemEnv.getHtmlLabelName(96959L, "主表"));
            // For non-count rows the label is taken, in order, from the i18n label map, from the
            // system field name, then from the plain show name, else "".
            if (ListStatisticsTypeEnum.count != ListStatisticsTypeEnum.getListStatisticsTypeEnum(statistics.getStatisticsType())) {
                if (fieldToLabelValue.containsKey(StringUtils.toString(statistics.getFieldId()))) {
                    statisticsInfoEntityMul.setFieldIdSpan(fieldToLabelValue.getOrDefault(StringUtils.toString(statistics.getFieldId()), ""));
                } else {
                    boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(statistics.getFieldId()));
                    if (isSystemField) {
                        statisticsInfoEntityMul.setFieldIdSpan(SystemFieldEnum.getI18Name(StringUtils.toString(statistics.getFieldId()), user.getEmployeeId(), user.getTenantKey()));
                    } else {
                        statisticsInfoEntityMul.setFieldIdSpan(fieldShowNameMap.getOrDefault(StringUtils.toString(statistics.getFieldId()), ""));
                    }
                }

            } else {
                // Count rows are labelled with their sub-form name; subFormId -1 gives the
                // main-table label and an unknown id gives null.
                if (Util.isNotEmpty(statistics.getSubFormId())) {//如果是子表字段id类型，获取子表名字
                    statisticsInfoEntityMul.setFieldIdSpan(detailFormNameMap.get(StringUtils.toString(statistics.getSubFormId())));
                }
            }
            statisticsInfoEntityMul.setStatisticsTypeSpan(ListStatisticsTypeEnum.getListStatisticsTypeContent(statistics.getStatisticsType()));
            ListStatisticsFormTypeEnum formType = ListStatisticsFormTypeEnum.getListStatisticsFormTypeEnum(statistics.getFormType());
            String formTypeSpan = formType.getContent();
            // For other forms the related form name is appended, so content "X" with related name
            // "Orders" becomes "X[Orders]"; a blank name leaves "X".
            if (formType == ListStatisticsFormTypeEnum.Other) {//当参与表单类型为其他表单时
                String objName = objNameMap.get(statistics.getJoinObjId());
                if (StringUtils.isNotBlank(objName)) {
                    formTypeSpan = formTypeSpan + "[" + objName + "]";
                }
            }
            statisticsInfoEntityMul.setFormTypeSpan(formTypeSpan);
            // The shared service fills the remaining display fields from both views.
            ebCommonListStatisticsService.handleListStatisticsInfo(statisticsInfoEntityMul, statisticsInfoEntity, user);
            results.add(statisticsInfoEntityMul);
        }
        //判断是否是加密字段
        List<Long> statisticsIds = results.stream().map(ListStatisticsInfoEntityMul::getId).collect(Collectors.toList());
        List<Long> statisticsFields = results.stream()
                .map(ListStatisticsInfoEntityMul::getFieldId) // 获取每个 ListStatisticsInfoEntityMul 的 fieldId
                .collect(Collectors.toList()); // 将结果收集到一个 List 中
        List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), statisticsFields);
        List<ListStatisticsJoinPO> joinFields = Optional.ofNullable(listStatisticsJoinBaseService.getJoinFields(statisticsIds, user)).orElse(Collections.emptyList());
        // Join rows are grouped by statistics id, so a statistics item without join rows has no
        // map entry.
        Map<Long, List<ListStatisticsJoinPO>> joinFieldMap = joinFields.stream().collect(Collectors.groupingBy(ListStatisticsJoinPO::getStatisticsId));

        for (ListStatisticsInfoEntityMul result : results) {
            // When no field is encrypted the flag keeps whatever value the copy gave it.
            if (Util.isNotEmpty(encryptFieldIds)) {
                result.setEncryptField(encryptFieldIds.contains(result.getFieldId()));
            }

            List<ListStatisticsJoinPO> joinFieldPOs = joinFieldMap.get(result.getId());
            if (!CollectionUtils.isEmpty(joinFieldPOs)) {
                // The display entity's join fields are replaced only when join rows exist for its
                // id.
                result.getJoinField().setJoinFields(EBBaseEntity.convert(joinFieldPOs, ListStatisticsJoinFieldInfoEntity.class));
            }
        }

        ebNlistStatisticsDTO.setStatisticsList(results);
        // Converted to a map, unlike the early return for an empty statistics list.
        listStatisticsMap.put("listStatistics", NListUtil.getBeanToMap(ebNlistStatisticsDTO));
        return listStatisticsMap;
    }

    /**
     * 批量新增统计项
     * @param addStatisticsList
     * @param user
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean batchAddStatistics(List<ListStatisticsInfoEntityMul> addStatisticsList, SimpleEmployee user) {
        // Join rows from all items are collected and saved after the statistics rows, in the same
        // transaction.
        List<ListStatisticsJoinPO> joinFields = new ArrayList<>();
        List<ListStatisticsPO> records = new ArrayList<>(addStatisticsList.size());
        addStatisticsList.forEach(listStatisticsInfoEntityMul -> {
            ListStatisticsInfoEntity listStatisticsInfoEntity = new ListStatisticsInfoEntity();
            // The service fills the empty entity from the incoming one; handleStatisticsInfo then
            // reads that filled entity.
            ebCommonListStatisticsService.saveHandleListStatisticsInfo(listStatisticsInfoEntityMul, listStatisticsInfoEntity, user);
            ListStatisticsPO record = handleStatisticsInfo(listStatisticsInfoEntityMul, listStatisticsInfoEntity, user);
            // Each record gets create and update times from the current clock, the caller as
            // creator, and deleteType 0.
            record.setCreateTime(Timestamp.valueOf(LocalDateTime.now()));
            record.setCreator(user.getEmployeeId());
            record.setUpdateTime(Timestamp.valueOf(LocalDateTime.now()));
            record.setTenantKey(user.getTenantKey());
            record.setDeleteType(0);
            if (Util.isEmpty(record.getStatisticsEnable())) {
                // An item with no enable value is stored as enabled ("1").
                record.setStatisticsEnable("1");
            }
            records.add(record);
            // Join rows take statisticsId from record.getId(), which is copied from the incoming
            // entity before saveBatch runs, so the item must already carry its id for the rows to
            // link to it.
            joinFields.addAll(getJoinFields(user, listStatisticsInfoEntity, record));
        });
        // The records are converted to a new list of POs, and that list is what gets saved.
        List<ListStatisticsPO> statisticsPOList = EBBaseEntity.convert(records, ListStatisticsPO.class);
        listStatisticsBaseService.saveBatch(statisticsPOList);
        // The join save is skipped when no item produced a valid pair.
        if (!CollectionUtils.isEmpty(joinFields)) {
            listStatisticsJoinBaseService.saveBatch(joinFields);
        }
        return true;
    }

    /**
     * 批量更新统计项
     * @param updateStatisticsList
     * @param user
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean batchUpdateStatistics(List<ListStatisticsInfoEntityMul> updateStatisticsList, SimpleEmployee user) {
        List<ListStatisticsJoinPO> joinFields = new ArrayList<>();
        // Only items that have a join type get their old join rows deleted, but new join rows are
        // collected for every item.
        List<Long> deleteByStatisticsIds = new ArrayList<>(updateStatisticsList.size());
        updateStatisticsList.forEach(updateStatistics -> {
            ListStatisticsInfoEntity listStatisticsInfoEntity = new ListStatisticsInfoEntity();
            ebCommonListStatisticsService.saveHandleListStatisticsInfo(updateStatistics, listStatisticsInfoEntity, user);
            ListStatisticsPO listStatisticsPO = handleStatisticsInfo(updateStatistics, listStatisticsInfoEntity, user);
            listStatisticsPO.setUpdateTime(Timestamp.valueOf(LocalDateTime.now()));
            // Each item is updated on its own; only updateTime is stamped, so creator and create
            // time come only from what was copied.
            listStatisticsBaseService.updateById(listStatisticsPO);
            if (StringUtils.isNotBlank(listStatisticsInfoEntity.getJoinField().getJoinType())) {//如果是有关联字段
                deleteByStatisticsIds.add(updateStatistics.getId());
            }
            joinFields.addAll(getJoinFields(user, listStatisticsInfoEntity, listStatisticsPO));
        });
        if (!CollectionUtils.isEmpty(deleteByStatisticsIds)) {
            // Old join rows are deleted before the new ones are saved, so the pairs of an item
            // with a join type are replaced rather than added to.
            listStatisticsJoinBaseService.deleteByStatisticsId(deleteByStatisticsIds, 3, user);
        }
        if (!CollectionUtils.isEmpty(joinFields)) {
            listStatisticsJoinBaseService.saveBatch(joinFields);
        }
        return true;
    }

    /**
     * 批量删除统计项
     * @param deleteStatisticsId
     * @param user
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteStatistics(List<Long> deleteStatisticsId, SimpleEmployee user) {
        // Join rows go first, then the statistics rows themselves; both calls share the
        // transaction, so a failure in either undoes both.
        listStatisticsJoinBaseService.deleteByStatisticsId(deleteStatisticsId, 3, user);
        listStatisticsBaseService.batchDelete(deleteStatisticsId, 1, user);
        return true;
    }

    /**
     * Builds the persistence record from the entity already filled by the shared service;
     * batchAddStatistics and batchUpdateStatistics both use it.
     */
    public ListStatisticsPO handleStatisticsInfo(ListStatisticsInfoEntityMul listStatisticsInfoEntityMul, ListStatisticsInfoEntity listStatisticsInfoEntity, SimpleEmployee user) {
        ListStatisticsPO record = new ListStatisticsPO();
        BeanUtils.copyProperties(listStatisticsInfoEntity, record);
        // The entity's rootdata is stored as conditionData, the reverse of the mapping in
        // onQueryByListId.
        record.setConditionData(listStatisticsInfoEntity.getRootdata());
        record.setJoinObjId(listStatisticsInfoEntity.getJoinField().getJoinObj().getId());
        record.setJoinType(listStatisticsInfoEntity.getJoinField().getJoinType());
        // Count rows get a fixed field id of 5, and every other row gets subFormId -1, which
        // onQueryByListId maps to the main-table label.
        if (ListStatisticsTypeEnum.count == ListStatisticsTypeEnum.getListStatisticsTypeEnum(record.getStatisticsType())) { //如果是统计条数，就默认一个字段id
            record.setFieldId(5L);
        } else {
            record.setSubFormId(-1L);
        }
        return record;
    }

    /**
     * Turns each join pair of the entity into a join row stamped with base attributes for the user
     * and linked to the record's id; a null or empty pair list gives an empty list.
     */
    public List<ListStatisticsJoinPO> getJoinFields(SimpleEmployee user, ListStatisticsInfoEntity listStatisticsInfoEntity, ListStatisticsPO record) {
        List<ListStatisticsJoinPO> joinFields = new ArrayList<>();
        //走关联字段链接表单
        boolean hasJoinForm = !CollectionUtils.isEmpty(listStatisticsInfoEntity.getJoinField().getJoinFields());
        if (hasJoinForm) {
            for (ListStatisticsJoinFieldInfoEntity joinFieldInfoEntity : listStatisticsInfoEntity.getJoinField().getJoinFields()) {
                ListStatisticsJoinPO joinField = new ListStatisticsJoinPO();
                BaseEntityUtil.initBaseAttr(joinField, user);
                joinField.setStatisticsId(record.getId());
                joinField.setField1(joinFieldInfoEntity.getField1());
                joinField.setField2(joinFieldInfoEntity.getField2());
                // Pairs missing either field are dropped, so the pairs (a, b) and (a, null) yield
                // one row.
                if (joinField.getField1() != null && joinField.getField2() != null) {
                    joinFields.add(joinField);
                }
            }
        }
        return joinFields;
    }
}
