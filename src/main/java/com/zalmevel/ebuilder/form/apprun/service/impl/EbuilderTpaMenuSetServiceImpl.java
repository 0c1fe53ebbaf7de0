/*
 * Maintains per-tenant permission settings that mark which objects of an app are allowed under a
 * menu type, plus per-function detail rows for each object. saveTpaObjAllowList turns request rows
 * into persistent rows, reusing existing ids where it can, batch-saves them and the changed
 * details, clears form item-permission caches, and then adds or removes business-menu relations
 * through a remote menu service. getTpaObjAllowList builds the filtered, paged query, and
 * getAllowSetFormIds reuses it to collect allowed object ids. deleteRepeatData soft-deletes
 * duplicate setting and detail rows, keeping the first row of each object or function group.
 */
package com.zalmevel.ebuilder.form.apprun.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.apprun.dao.EbuilderTpaMenuAllowSetDetailDao;
import com.zalmevel.ebuilder.form.apprun.dao.EbuilderTpaMenuSetDao;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderTpaMenuAllowSetDetailPO;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderTpaMenuSetPO;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderTpaMenuSetRequest;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaAppService;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetDetailService;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetService;
import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuAllowSetDetailVO;
import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuSetVO;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.RemoteEbMenuRPCService;
import com.zalmevel.ebuilder.form.thirdparty.SaveOrUpdateTpaMenuDTO;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.apprun.service.EbCommonViewTpaMenuSetService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 【Ebuilder-third-party-menu权限设置表】业务实现类
 */
@Service
public class EbuilderTpaMenuSetServiceImpl extends EbBaseServiceImpl<EbuilderTpaMenuSetDao, EbuilderTpaMenuSetPO> implements EbuilderTpaMenuSetService {
    /**
     * Used to map detail object ids to form ids for cache clearing, and to load every object of an
     * app during duplicate cleanup.
     */
    @Autowired
    private ObjDao objDao;
    /**
     * Setting-table mapper, queried directly for the paged list and for lookups by object ids.
     */
    @Autowired
    private EbuilderTpaMenuSetDao ebuilderTpaMenuSetDao;
    @Autowired
    private EbuilderTpaMenuAllowSetDetailDao ebuilderTpaMenuAllowSetDetailDao;
    /**
     * Reference to this service's own bean, so calls made through it pass through the Spring
     * proxy, unlike calls on this.
     */
    @Autowired
    private EbuilderTpaMenuSetService ebuilderTpaMenuSetService;
    @Autowired
    private EbuilderTpaMenuSetDetailService detailService;
    /**
     * Remote menu service that adds or removes business-menu relations after settings are saved.
     */
    @Autowired
    private RemoteEbMenuRPCService remoteEbMenuService;
    @Autowired
    private EbCommonViewTpaMenuSetService viewTpaMenuSetService;
    @Autowired
    private EbuilderTpaAppService ebuilderTpaAppService;
    @Autowired
    private FormService formService;
    /**
     * Applies up to three independent parts of the DTO, each only when present: every
     * object-permission request in list order, then the view setting, then the app setting.
     * Nothing is returned, so a failure can reach the caller only as an exception.
     */
    @Override
    public void saveOrUpdateTpaMenuSet(SaveOrUpdateTpaMenuDTO dto, SimpleEmployee user) {
        if (Util.isNotEmpty(dto.getTpaMenuSetRequests())){
            for (EbuilderTpaMenuSetRequest tpaMenuSetRequest : dto.getTpaMenuSetRequests()) {
                // Each request is saved on its own, so each one also runs its own relation sync
                // against its own menu id.
                ebuilderTpaMenuSetService.saveTpaObjAllowList(tpaMenuSetRequest, user);
            }
        }
        if (Util.isNotEmpty(dto.getViewTpaMenuSetRequest())){
            viewTpaMenuSetService.saveOrUpdateAllow(dto.getViewTpaMenuSetRequest(), user);
        }
        if (Util.isNotEmpty(dto.getTpaAppRequest())){
            ebuilderTpaAppService.saveOrUpdate(dto.getTpaAppRequest(), user);
        }

    }

    /**
     * Returns one page of setting rows for the app and tenant that are not deleted and whose
     * third-party flag is 0 or null. For menu type form only physical tables match; for every type
     * but auth, vform and virtual tables are left out; auth puts no limit on table type. A
     * non-empty searchName adds a LIKE on obj_name.
     */
    @Override
    public Page<EbuilderTpaMenuSetVO> getTpaObjAllowList(Long appId, Long pageNo, Long pageSize, String searchName, MenuType menuType, User user) {
        // The third argument asks MyBatis-Plus to run a count query, so the page's total is
        // filled.
        Page<EbuilderTpaMenuSetVO> page = new Page(pageNo,pageSize,true);
        QueryWrapper<EbuilderTpaMenuSetVO> tpaQueryWrapper = new QueryWrapper<>();
        // Columns use the alias a, so the mapper SQL behind getTpaObjAllowList must expose that
        // table under this alias.
        tpaQueryWrapper.eq("a.app_id", appId)
                       .eq("a.tenant_key", user.getTenantKey())
                       .eq("a.delete_type", "0")
                       .and(orQ->{
                           // The and() block wraps the two alternatives in parentheses, so the OR
                           // on third_party_flag cannot escape the other AND conditions.
                           QueryWrapper wrapper = orQ.eq("a.third_party_flag", "0")
                                                     .or()
                                                     .isNull("a.third_party_flag");
                       })
                       .eq("form".equalsIgnoreCase(menuType.name()),"a.table_type", "physical")
                .ne(!"auth".equalsIgnoreCase(menuType.name()), "a.table_type", "vform")
                .ne(!"auth".equalsIgnoreCase(menuType.name()), "a.table_type", "virtual")
                .like(Util.isNotEmpty(searchName),"a.obj_name", searchName)
                       .orderByAsc("a.show_order")
                       .orderByDesc("a.create_time");
        // The menu type name is passed to the mapper as well as through the wrapper.
        Page<EbuilderTpaMenuSetVO> tpaObjAllowList = ebuilderTpaMenuSetDao.getTpaObjAllowList(page, menuType.name(), tpaQueryWrapper);
        List<EbuilderTpaMenuSetVO> records = tpaObjAllowList.getRecords();
        // Null allowSet values become 0 in place, so the filter below and callers see 0 instead of
        // null.
        transRecords(records);
        List<EbuilderTpaMenuSetVO> allSetList = records.stream().filter(e -> Util.equals(e.getAllowSet(), 1)).collect(Collectors.toList());
        int total = CollectionUtils.isNotEmpty(allSetList) ? allSetList.size() : 0 ;
        // The page's size value is replaced by the number of records on this page whose allowSet
        // is 1; for example 5 records with 2 allowed give size 2, while the total from the count
        // query stays as it was.
        tpaObjAllowList.setSize(total);
        return tpaObjAllowList;
    }

    /**
     * 保存或更新权限设置及其明细，并同步业务与菜单的关联关系
     * @param ebuilderTpaMenuSetRequest 权限设置请求
     * @param user 当前用户
     * @return 设置及明细是否都保存成功
     */
    @Override
    public boolean saveTpaObjAllowList(EbuilderTpaMenuSetRequest ebuilderTpaMenuSetRequest, User user) {
        MenuType menuType = ebuilderTpaMenuSetRequest.getMenuType();
        List<EbuilderTpaMenuSetVO> datas = ebuilderTpaMenuSetRequest.getDatas();
        // The request's datas must not be null, since size() is read before any empty check.
        List<EbuilderTpaMenuSetPO> dataList = Lists.newArrayListWithExpectedSize(datas.size());
        transDatas(menuType, datas, dataList, user);
        // With nothing to save the method returns true early, skipping details, cache clearing and
        // the relation sync.
        if (CollectionUtils.isEmpty(dataList)) return true;
        // Every row already carries an id from transDatas, so the batch updates rows whose id
        // exists and inserts rows with a newly generated id.
        boolean sucess = ebuilderTpaMenuSetService.saveOrUpdateBatch(dataList);
        boolean dtSucess = true;
        if (sucess){
            List<EbuilderTpaMenuAllowSetDetailVO> allDetail = new ArrayList<>();
            if (datas != null && allDetail != null) {
                // Only rows whose detailChange is TRUE contribute details; for example, with
                // detailChange true, null and false on three rows, only the first row's details
                // are saved.
                datas.stream()
                        .filter(e -> Objects.nonNull(e.getDetailChange()) && e.getDetailChange())
                        .map(EbuilderTpaMenuSetVO::getDetails)
                        .filter(Objects::nonNull)
                        .forEach(allDetail::addAll);
            }
            List<EbuilderTpaMenuAllowSetDetailPO> details = new ArrayList<>(allDetail.size());
            if (CollectionUtils.isNotEmpty(allDetail)){
                transDetailDatas(menuType, allDetail, details, user);
                dtSucess = detailService.saveOrUpdateBatch(details);
                // Detail menu types are all set to the request's menu type by transDetailDatas, so
                // this filter keeps either every object id or none, and only a form request clears
                // caches.
                List<Long> objIds = details.stream().filter(detail -> Util.equals(MenuType.form.name(), detail.getMenuType()))
                        .map(EbuilderTpaMenuAllowSetDetailPO::getObjId)
                        .distinct()
                        .collect(Collectors.toList());
                if (Util.isNotEmpty(objIds)){
                    // Object ids are mapped to their form ids, and each form's item-permission
                    // cache is dropped so later reads see the new settings.
                    List<Obj> objs = objDao.getFormIdByIds(objIds, user.getTenantKey());
                    if (Util.isNotEmpty(objs)){
                        List<String> formIds = objs.stream().map(Obj::getFormId).collect(Collectors.toList());
                        for (String formId : formIds) {
                            // The cast requires the caller to be a SimpleEmployee; any other User
                            // type throws ClassCastException here.
                            formService.deleteFormItemPermissionCache(Util.getLongValue(formId), (SimpleEmployee) user);
                        }

                    }
                }
            }
        }
        // The relation sync runs even when the batch save reported false, and its result does not
        // change the returned value.
        saveOrDeleteBusinessMenuRelation(ebuilderTpaMenuSetRequest, user);
        return sucess && dtSucess;
    }

    private boolean saveOrUpdate(List<EbuilderTpaMenuAllowSetDetailPO> details) {
        detailService.saveOrUpdateBatch(details);
        return true;
    }

    /**
     * Defaults to the auth menu type, which applies no table-type restriction.
     */
    @Override
    public List<Long> getAllowSetFormIds(Long appId, User user) {
        return getAllowSetFormIds(appId, "auth", user);
    }

    @Override
    public List<Long> getAllowSetFormIds(Long appId, String menuType, User user) {
        // Reads a single page of up to 10000 rows, so rows past that are not considered; an
        // unknown menu type name makes MenuType.valueOf throw IllegalArgumentException.
        Page<EbuilderTpaMenuSetVO> tpaObjAllowList = getTpaObjAllowList(appId, 1L, 10000L, "", MenuType.valueOf(menuType), user);
        Integer enable = 1;
        List<Long> ids = tpaObjAllowList.getRecords()
                .stream()
                .filter(record -> Util.equals(Util.getIntValue(Util.null2String(record.getAllowSet()), 0), enable))
                .map(EbuilderTpaMenuSetVO::getObjId)
                .collect(Collectors.toList());
        return Util.isEmpty(ids)?new ArrayList<>():ids;
    }

    /**
     * Converts request rows into setting rows for one menu type and tenant and appends them to
     * targetDatas. The id is chosen in order: the row's relId when it matches a stored row found
     * for these object ids, else the id of a stored row with the same objId, else a new generated
     * id together with a create time.
     */
    private void transDatas(MenuType menuType, List<EbuilderTpaMenuSetVO> sourceDatas, List<EbuilderTpaMenuSetPO> targetDatas, User user) {
        if (Util.isNotEmpty(sourceDatas)){
            List<Long> objIds = sourceDatas.stream().map(EbuilderTpaMenuSetVO::getObjId).collect(Collectors.toList());
            // One query loads the stored rows for all object ids at once, so the per-row id choice
            // below needs no further database calls.
            List<EbuilderTpaMenuSetPO> posInDBs = ebuilderTpaMenuSetDao.getTpaObjAllowListByObjIds(objIds, menuType.name(), user.getTenantKey());
            Map<Long, EbuilderTpaMenuSetPO> objIdAndPoMap = Util.toMap(posInDBs, EbuilderTpaMenuSetPO::getObjId, po -> po);
            Set<Long> idsInDB = posInDBs == null ? Collections.emptySet()
                    : posInDBs.stream().map(EbuilderTpaMenuSetPO::getId).filter(Objects::nonNull).collect(Collectors.toSet());
            for (EbuilderTpaMenuSetVO sourceData : sourceDatas) {
                EbuilderTpaMenuSetPO ebuilderTpaMenuSet = new EbuilderTpaMenuSetPO();
                BeanUtils.copyProperties(sourceData, ebuilderTpaMenuSet);
                // Any id copied from the request bean is cleared, so only the id chosen below
                // reaches the stored row.
                ebuilderTpaMenuSet.setId(null);
                ebuilderTpaMenuSet.setUpdateTime(DateUtils.getCurrentTimestamp());

                // A relId counts only when it is among the ids just loaded for this tenant and
                // menu type; for example relId 42 with stored ids {10, 11} falls back to the objId
                // match.
                if (!Util.isNull(sourceData.getRelId()) && !Util.isEmpty(sourceData.getRelId()) && idsInDB.contains(sourceData.getRelId())){
                    ebuilderTpaMenuSet.setId(sourceData.getRelId());
                }
                else {
                    EbuilderTpaMenuSetPO poInDb = objIdAndPoMap.get(sourceData.getObjId());
                    if (Util.isNotEmpty(poInDb)){
                        ebuilderTpaMenuSet.setId(poInDb.getId());
                    }
                    else {
                        ebuilderTpaMenuSet.setCreateTime(DateUtils.getCurrentTimestamp());
                        ebuilderTpaMenuSet.setId(IdGenerator.generate());
                    }
                }




                // Creator is set to the current employee on updates as well as inserts.
                ebuilderTpaMenuSet.setCreator(user.getEmployeeId());
                ebuilderTpaMenuSet.setTenantKey(user.getTenantKey());
                // A missing allowSet is stored as 0.
                int allowSet = Util.isNull(sourceData.getAllowSet()) ? 0 : sourceData.getAllowSet();
                ebuilderTpaMenuSet.setAllowSet(allowSet);
                ebuilderTpaMenuSet.setMenuType(menuType.name());
                targetDatas.add(ebuilderTpaMenuSet);
            }
        }
    }

    /**
     * Fills null allowSet values with 0 in place, leaving the other fields untouched.
     */
    private void transRecords(List<EbuilderTpaMenuSetVO> records) {
        for (EbuilderTpaMenuSetVO record : records) {
            if (Util.isNull(record.getAllowSet())){
                record.setAllowSet(0);
            }
        }
    }

    /**
     * Same id choice as transDatas, applied to detail rows and keyed by funcId: a stored relId
     * wins, then a stored row with the same funcId, else a new id with a create time.
     */
    private void transDetailDatas(MenuType menuType, List<EbuilderTpaMenuAllowSetDetailVO> sourceDatas, List<EbuilderTpaMenuAllowSetDetailPO> targetDatas, User user) {
        if (Util.isNotEmpty(sourceDatas)){
            List<Long> funcIds = sourceDatas.stream().map(EbuilderTpaMenuAllowSetDetailVO::getFuncId).collect(Collectors.toList());
            // Stored details are loaded once by function id, menu type and tenant, to find rows
            // the request should update.
            List<EbuilderTpaMenuAllowSetDetailPO> posInDBs = ebuilderTpaMenuAllowSetDetailDao.getTpaDetailListByFuncIds(funcIds, menuType.name(), user.getTenantKey());
            Map<Long, EbuilderTpaMenuAllowSetDetailPO> funcIdAndPoMap = Util.toMap(posInDBs, EbuilderTpaMenuAllowSetDetailPO::getFuncId, po -> po);
            Set<Long> idsInDB = posInDBs == null ? Collections.emptySet()
                    : posInDBs.stream().map(EbuilderTpaMenuAllowSetDetailPO::getId).filter(Objects::nonNull).collect(Collectors.toSet());
            for (EbuilderTpaMenuAllowSetDetailVO sourceData : sourceDatas) {
                EbuilderTpaMenuAllowSetDetailPO ebuilderTpaMenuSet = new EbuilderTpaMenuAllowSetDetailPO();
                BeanUtils.copyProperties(sourceData, ebuilderTpaMenuSet);
                ebuilderTpaMenuSet.setId(null);
                ebuilderTpaMenuSet.setUpdateTime(DateUtils.getCurrentTimestamp());

                if (!Util.isNull(sourceData.getRelId()) && !Util.isEmpty(sourceData.getRelId()) && idsInDB.contains(sourceData.getRelId())){
                    ebuilderTpaMenuSet.setId(sourceData.getRelId());
                }
                else {
                    EbuilderTpaMenuAllowSetDetailPO pnInDb = funcIdAndPoMap.get(sourceData.getFuncId());
                    if (Util.isNotEmpty(pnInDb)){
                        ebuilderTpaMenuSet.setId(pnInDb.getId());
                    }
                    else {
                        ebuilderTpaMenuSet.setCreateTime(DateUtils.getCurrentTimestamp());
                        ebuilderTpaMenuSet.setId(IdGenerator.generate());
                    }
                }

                ebuilderTpaMenuSet.setCreator(user.getEmployeeId());
                ebuilderTpaMenuSet.setTenantKey(user.getTenantKey());
                int allowSet = Util.isNull(sourceData.getAllowSet()) ? 0 : sourceData.getAllowSet();
                ebuilderTpaMenuSet.setAllowSet(allowSet);
                ebuilderTpaMenuSet.setMenuType(menuType.name());
                targetDatas.add(ebuilderTpaMenuSet);
            }
        }
    }

    /**
     * Collects the business ids to link and to unlink for the request's menu. An allowSet of 1
     * adds the object id and 0 removes it; any other value, such as null, changes nothing. Detail
     * rows add their own id, not their funcId, by the same rule. Returns false when there are no
     * rows or when a remote call fails, and true otherwise.
     */
    private boolean saveOrDeleteBusinessMenuRelation(EbuilderTpaMenuSetRequest ebuilderTpaMenuSetRequest, User user) {
        List<EbuilderTpaMenuSetVO> datas = ebuilderTpaMenuSetRequest.getDatas();
        if (Util.isNotEmpty(datas)){
            Long menuId = ebuilderTpaMenuSetRequest.getMenuId();
            MenuType menuType = ebuilderTpaMenuSetRequest.getMenuType();
            List<Long> addBusinessIds = new ArrayList<>();
            List<Long> deleteBusinessIds = new ArrayList<>();
            for (EbuilderTpaMenuSetVO data : datas) {
                // 获取需要添加的 businessId
                if (Util.equals(data.getAllowSet(), 1)){
                    addBusinessIds.add(data.getObjId());
                }

                // 获取需要删除的 businessId
                if (Util.equals(data.getAllowSet(), 0)){
                    deleteBusinessIds.add(data.getObjId());
                }
                List<EbuilderTpaMenuAllowSetDetailVO> details = data.getDetails();
                if (Util.isNotEmpty(details)){
                    List<Long> addIds = details.stream().filter(vo -> Util.equals(vo.getAllowSet(), 1)).map(EbuilderTpaMenuAllowSetDetailVO::getId).collect(Collectors.toList());
                    List<Long> delIds = details.stream().filter(vo -> Util.equals(vo.getAllowSet(), 0)).map(EbuilderTpaMenuAllowSetDetailVO::getId).collect(Collectors.toList());
                    addBusinessIds.addAll(addIds);
                    deleteBusinessIds.addAll(delIds);
                }
            }
            WeaResult<String> saveResult = null;
            WeaResult<String> deleteResult = null;
            // Additions are sent first; if they fail, the method returns before any removal is
            // sent.
            if(Util.isNotEmpty(addBusinessIds)) {
                saveResult = remoteEbMenuService.onlySaveBusinessMenuRelation(menuId, addBusinessIds, menuType.name(), user.getTenantKey(), user.getEmployeeId());
                // Only code 200 counts as success; any other code is logged with the whole result
                // and ends the sync.
                if (saveResult.getCode() != 200){
                    log.error("add right error: " + JSONUtil.stringify(saveResult));
                    return false;
                }
            }

            // Removals are sent only after additions succeeded or when there were none to add.
            if(Util.isNotEmpty(deleteBusinessIds)) {
                deleteResult = remoteEbMenuService.batchDelBusinessMenuRelation(menuId, deleteBusinessIds, menuType.name(), user.getTenantKey(), user.getEmployeeId());
                if (deleteResult.getCode() != 200){
                    log.error("delete right error: " + JSONUtil.stringify(deleteResult));
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * menuTypes is a comma-separated list of menu type names, and an empty value means every
     * MenuType. Names are not trimmed, so "form, auth" passes " auth" with its leading space.
     * Duplicates from all types are collected first and then soft-deleted by setting deleteType to
     * 1 and batch-saving, so no row is physically removed.
     */
    @Override
    public void deleteRepeatData(Long appId, String menuTypes, SimpleEmployee user) {
        List<String> menuTypeList = null;
        if (Util.isNotEmpty(menuTypes)) {
            menuTypeList = Arrays.stream(menuTypes.split(",")).collect(Collectors.toList());
        } else {
            menuTypeList = Arrays.stream(MenuType.values()).map(Enum::name).collect(Collectors.toList());
        }
        List<EbuilderTpaMenuSetPO> needDeletePos = new ArrayList<>();
        List<EbuilderTpaMenuAllowSetDetailPO> needDeleteDetailPos = new ArrayList<>();
        for (String menuType : menuTypeList) {
            addRepeatData(appId, menuType, user, needDeletePos, needDeleteDetailPos);
        }
        if (Util.isNotEmpty(needDeletePos)){
            for (EbuilderTpaMenuSetPO needDeletePo : needDeletePos) {
                needDeletePo.setDeleteType(1);
            }
            ebuilderTpaMenuSetService.saveOrUpdateBatch(needDeletePos);
        }
        if (Util.isNotEmpty(needDeleteDetailPos)){
            for (EbuilderTpaMenuAllowSetDetailPO needDeleteDetailPo : needDeleteDetailPos) {
                needDeleteDetailPo.setDeleteType(1);
            }
            detailService.saveOrUpdateBatch(needDeleteDetailPos);
        }
    }

    /**
     * Appends to the given lists the duplicate setting and detail rows of one menu type across
     * every object of the app, and returns needDeletePos. Setting rows are grouped by objId and
     * detail rows by funcId; each group keeps its first row in query order and the rest are added.
     * For example, objId 7 with rows A, B and C adds B and C.
     */
    public List<EbuilderTpaMenuSetPO> addRepeatData(Long appId, String menuType, SimpleEmployee user, List<EbuilderTpaMenuSetPO> needDeletePos, List<EbuilderTpaMenuAllowSetDetailPO> needDeleteDetailPos) {
        TPSearchDto tpSearchDto = new TPSearchDto();
        tpSearchDto.setThirdPartyFlag(1);
        // The app id is passed as a one-element string list, so only that app's objects are
        // checked.
        List<Obj> objs = objDao.getBaseInfoByAppIds(Collections.singletonList(Util.null2String(appId)), user.getTenantKey());
        if (Util.isNotEmpty(objs)) {
            List<Long> objIds = objs.stream().map(Obj::getId).collect(Collectors.toList());
            // 每组只保留第一条，其余记为重复数据
            List<EbuilderTpaMenuSetPO> posInDB = ebuilderTpaMenuSetDao.getTpaObjAllowListByObjIds(objIds, menuType , user.getTenantKey());
            // groupingBy keeps the query order inside each list, so which row survives depends on
            // the order returned by the mapper.
            Map<Long, List<EbuilderTpaMenuSetPO>> groupedByObjId = posInDB.stream()
                    .collect(Collectors.groupingBy(
                            EbuilderTpaMenuSetPO::getObjId
                    ));
            for (List<EbuilderTpaMenuSetPO> posList : groupedByObjId.values()) {
                if (posList.size() > 1) {
                    needDeletePos.addAll(posList.subList(1, posList.size()));
                }
            }
            // Detail rows are loaded for all the app's objects together and grouped by funcId
            // alone, so matching funcIds under different objects fall in the same group.
            List<EbuilderTpaMenuAllowSetDetailPO> detailPosInDB = ebuilderTpaMenuAllowSetDetailDao.getTpaDetailListByObjIds(objIds, menuType, user.getTenantKey());
            Map<Long, List<EbuilderTpaMenuAllowSetDetailPO>> groupedByFuncId = detailPosInDB.stream()
                    .collect(Collectors.groupingBy(
                            EbuilderTpaMenuAllowSetDetailPO::getFuncId
                    ));
            for (List<EbuilderTpaMenuAllowSetDetailPO> posList : groupedByFuncId.values()) {
                if (posList.size() > 1) {
                    needDeleteDetailPos.addAll(posList.subList(1, posList.size()));
                }
            }
        }
        return needDeletePos;
    }
}
