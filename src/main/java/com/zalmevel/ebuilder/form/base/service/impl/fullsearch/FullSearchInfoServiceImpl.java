/*
 * Reads and writes the full-text search settings of a form (obj) for one tenant: one settings row
 * per form, its list of file-field index rows, the form's full-search title and an extend group.
 * getFullSearch builds a settings view from the form, its stored settings row and the form's
 * fields. saveOrUpdateFullSearch and saveOrUpdateFileIndex first create the settings row if it is
 * missing, then write file index rows under its id. A full save also stores the title on the form,
 * publishes an update event and sends a rights notification. updateFullSearchStatus turns indexing
 * on or off for each form and refreshes the cached settings.
 */
package com.zalmevel.ebuilder.form.base.service.impl.fullsearch;

import com.google.common.collect.Lists;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.fullsearch.FullSearchDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.fullsearchSetting.FullSearchFileIndexEntity;
import com.zalmevel.ebuilder.form.base.entity.fullsearchSetting.FullSearchInfoEntity;
import com.zalmevel.ebuilder.form.base.service.fullsearch.FullSearchInfoService;
import com.zalmevel.ebuilder.form.base.utils.fullsearch.FullSearchUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.client.entity.esearch.EBESearchExtendDto;
import com.zalmevel.ebuilder.form.client.entity.esearch.EBESearchExtendObj;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.fullsearchSetting.FullSearchFileIndexDTO;
import com.zalmevel.ebuilder.form.common.entity.fullsearchSetting.FullSearchInfoDTO;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.crm.base.AppException;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 字段全文索引
 */
@Service
@AopClass
public class FullSearchInfoServiceImpl implements FullSearchInfoService {
    /**
     * The two reads and updateObjFullSearchExtendGroup catch all exceptions and only log them, so
     * callers get a partly filled or unchanged result (false) instead of an error; the two saves log
     * a failure and pass it on to the caller.
     */
    private static final Logger logger = LoggerFactory.getLogger(FullSearchInfoServiceImpl.class);

    /**
     * Loads forms by id and tenant and stores the full-search title on the form row itself, which
     * is where getFullSearch reads it back.
     */
    @Autowired
    private ObjDao objDao;
    @Autowired
    private FullSearchDao fullSearchDao;
    /**
     * Supplies the form's field list, resolves the title against those fields and merges stored
     * file index rows with the form's file fields.
     */
    @Autowired
    private FullSearchUtil fullSearchUtil;
    /**
     * Used only after a full save, to send a rights notification for the saved form.
     */
    @Autowired
    private SendESNotification sendESNotification;

    @Override
    public FullSearchInfoDTO getFullSearch(Long objId, SimpleEmployee user) {
        FullSearchInfoDTO fullSearchInfoDTO = new FullSearchInfoDTO();
        try {
            if (Util.isEmpty(objId)) {
                throw new AppException(SystemEnv.getHtmlLabelName(232445L, "表单id不能为空"));
            }
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            if (Util.isEmpty(obj)) {
                return fullSearchInfoDTO;
            }
            List<String> objIds = new ArrayList<>();
            objIds.add(Util.null2String(objId));
            // When several settings rows come back, only the first is used, and its id becomes the
            // key for the file index lookup below.
            List<FullSearchInfoEntity> fullSearchInfoList = Optional.ofNullable(fullSearchDao.getFullSearchInfoList(objIds, user.getTenantKey()))
                    .orElse(new ArrayList<>());
            // Stays -1 when the form has no settings row, and that value is still passed to
            // getFileIndexByBySearchId further down.
            Long fullSearchId = -1L;
            if (Util.isNotEmpty(fullSearchInfoList)) {
                FullSearchInfoEntity fullSearchInfoEntity = fullSearchInfoList.get(0);
                fullSearchId = fullSearchInfoEntity.getId();
                fullSearchInfoDTO = FullSearchInfoEntity.convert(fullSearchInfoEntity, FullSearchInfoDTO.class);
            }
            //未保存过设置时默认启用权限
            if (Util.isEmpty(fullSearchInfoDTO.getId())) {
                fullSearchInfoDTO.setEnableRight(1);
            }
            List<FormField> fieldInfoList = fullSearchUtil.getAllFields(obj, user);
            // The title comes from the form and not from the settings row, so it replaces whatever
            // title the stored settings were converted with before handleFullSearchTitle works on
            // it with the field list.
            String fullSearchTitle = Util.null2String(obj.getFullSearch());
            fullSearchInfoDTO.setFullSearchTitle(fullSearchTitle);
            fullSearchUtil.handleFullSearchTitle(fullSearchInfoDTO, fieldInfoList, user);
            List<FullSearchFileIndexEntity> fileIndexEntities = Optional.ofNullable(fullSearchDao.getFileIndexBySearchId(fullSearchId, user.getTenantKey())).orElse(new ArrayList<>());
            //获取所有文件字段
            List<FullSearchFileIndexEntity> allFileIndexEntities = fullSearchUtil.getFileFields(fileIndexEntities, fieldInfoList, user);
            List<FullSearchFileIndexDTO> fileIndexDTOList = FullSearchFileIndexEntity.convert(allFileIndexEntities, FullSearchFileIndexDTO.class);
            // Collectors.toMap rejects null values and duplicate keys. null2String keeps the
            // titles non-null, but two fields with the same id would throw here; the catch would
            // then return the DTO without its file index list.
            Map<String, String> idToNameMap = fieldInfoList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getId()), e -> Util.null2String(e.getTitle())));
            for (FullSearchFileIndexDTO indexDTO : fileIndexDTOList) {
                String fieldId = Util.null2String(indexDTO.getFileField());
                // Fills in the display name of each file field by its id; the stored index rows
                // keep only the field id.
                indexDTO.setFieldName(Util.null2String(idToNameMap.get(fieldId)));
            }
            fullSearchInfoDTO.setFileIndexDTOList(fileIndexDTOList);
        } catch (Exception e) {
            logger.error("getFullSearch Error:{}", e);
        }
        return fullSearchInfoDTO;
    }

    @Override
    public FullSearchInfoDTO saveOrUpdateFullSearch(FullSearchInfoDTO fullSearchInfoDTO, SimpleEmployee user) {
        try {
            Long objId = fullSearchInfoDTO.getObjId();
            if (Util.isEmpty(objId)) {
                throw new AppException(SystemEnv.getHtmlLabelName(232445L, "表单id不能为空"));
            }
            // A form that is not found becomes an empty Obj, so the publish and notification steps
            // below still run, with a null id that null2String turns into a string.
            Obj obj = Optional.ofNullable(objDao.selectByPrimaryKey(objId, user.getTenantKey())).orElse(new Obj());
            FullSearchInfoEntity fullSearchEntity = FullSearchInfoEntity.convert(fullSearchInfoDTO, FullSearchInfoEntity.class);
            // The DTO's values are copied first; the update time, tenant and deleteType 0 set here
            // then overwrite whatever the caller sent.
            fullSearchEntity.setUpdateTime(DateUtils.getCurrentTimestamp());
            fullSearchEntity.setTenantKey(user.getTenantKey());
            fullSearchEntity.setDeleteType(0);
            FullSearchInfoEntity fullSearchInfoEntity = fullSearchDao.getFullSearchInfoByObjId(objId, user.getTenantKey());
            if (Util.isEmpty(fullSearchInfoEntity)) {
                // The new id is written into the returned DTO as well as the entity, so the caller
                // learns the id of the row just inserted.
                Long searchId = IdGenerator.generate();
                fullSearchInfoDTO.setId(searchId);
                fullSearchEntity.setId(searchId);
                fullSearchEntity.setCreateTime(DateUtils.getCurrentTimestamp());
                fullSearchEntity.setCreator(user.getEmployeeId());
                fullSearchDao.insertFullSearchInfo(fullSearchEntity);
            } else {
                // On update the entity and the answer take the id of the stored row found for this
                // form.
                fullSearchInfoDTO.setId(fullSearchInfoEntity.getId());
                fullSearchEntity.setId(fullSearchInfoEntity.getId());
                fullSearchDao.updateFullSearchInfo(fullSearchEntity);
            }
            // Index rows are written only when the request carries some. An absent or empty list
            // leaves the stored rows untouched rather than clearing them.
            if (Util.isNotEmpty(fullSearchInfoDTO.getFileIndexDTOList())) {
                List<FullSearchFileIndexDTO> fileIndexDTOList = fullSearchInfoDTO.getFileIndexDTOList();
                List<FullSearchFileIndexEntity> fileIndexEntities = FullSearchFileIndexEntity.convert(fileIndexDTOList, FullSearchFileIndexEntity.class);
                List<Long> ids = new ArrayList<>();
                // Every entry gets a freshly generated id, even one the caller already gave an id,
                // so each incoming row is inserted as new and linked to the settings id chosen
                // above.
                for (FullSearchFileIndexEntity entity : fileIndexEntities) {
                    Long id = IdGenerator.generate();
                    ids.add(id);
                    entity.setId(id);
                    entity.setTenantKey(user.getTenantKey());
                    entity.setCreateTime(DateUtils.getCurrentTimestamp());
                    entity.setUpdateTime(DateUtils.getCurrentTimestamp());
                    entity.setDeleteType(0);
                    entity.setFullSearchId(fullSearchEntity.getId());
                }
                // The insert runs before deleteFileIndex, which receives the ids just generated
                // together with the settings id.
                fullSearchDao.batchInsertFileIndex(fileIndexEntities);
                fullSearchDao.deleteFileIndex(ids, fullSearchEntity.getId(), user.getTenantKey());
            }
            objDao.updateFullSearch(objId, fullSearchInfoDTO.getFullSearchTitle(), DateUtils.getCurrentTimestamp(), user.getTenantKey());
            // Publishes the form as it was loaded before the title update above; with the
            // empty-Obj fallback it publishes that empty object.
            ObjUtil.publish(obj, user, EventBusMessageType.update);
            sendESNotification.sendRightNotification(Util.null2String(obj.getId()), user.getTenantKey(), 0);
        } catch (Exception e) {
            logger.error("saveOrUpdateFullSearch Error:{}", e);
            throw e;
        }
        return fullSearchInfoDTO;
    }

    @Override
    public List<FullSearchFileIndexDTO> getFileIndexByObjId(Long objId, SimpleEmployee user) {
        List<FullSearchFileIndexDTO> result = new ArrayList<>();
        try {
            FullSearchInfoEntity fullSearchInfoEntity = fullSearchDao.getFullSearchInfoByObjId(objId, user.getTenantKey());
            if (Util.isNotEmpty(fullSearchInfoEntity)) {
                List<FullSearchFileIndexEntity> fileIndexEntities =
                        fullSearchDao.getFileIndexBySearchId(fullSearchInfoEntity.getId(), user.getTenantKey());
                result = EBBaseEntity.convert(fileIndexEntities, FullSearchFileIndexDTO.class);
            }
        } catch (Exception e) {
            logger.error("getFileIndexByObjId Error:{}", e);
        }
        return result;
    }

    @Override
    public List<FullSearchFileIndexDTO> saveOrUpdateFileIndex(List<FullSearchFileIndexDTO> dtos, Long objId, SimpleEmployee user) {
        try {
            FullSearchInfoEntity fullSearchInfoEntity = fullSearchDao.getFullSearchInfoByObjId(objId, user.getTenantKey());
            if (Util.isEmpty(fullSearchInfoEntity)) {
                fullSearchInfoEntity = new FullSearchInfoEntity();
                fullSearchInfoEntity.setId(IdGenerator.generate());
                fullSearchInfoEntity.setObjId(objId);
                fullSearchInfoEntity.setUpdateTime(DateUtils.getCurrentTimestamp());
                fullSearchInfoEntity.setTenantKey(user.getTenantKey());
                fullSearchInfoEntity.setDeleteType(0);
                fullSearchInfoEntity.setCreator(user.getEmployeeId());
                fullSearchInfoEntity.setCreateTime(DateUtils.getCurrentTimestamp());
                fullSearchDao.insertFullSearchInfo(fullSearchInfoEntity);
            }
            List<FullSearchFileIndexEntity> addEntity = new ArrayList<>();
            List<FullSearchFileIndexEntity> updateEntity = new ArrayList<>();
            for (FullSearchFileIndexDTO dto : dtos) {
                // The settings id is set on the DTO before conversion, so the entity inherits it
                // and the returned DTOs carry it too.
                dto.setFullSearchId(fullSearchInfoEntity.getId());
                FullSearchFileIndexEntity indexEntity = EBBaseEntity.convert(dto, FullSearchFileIndexEntity.class);
                indexEntity.setUpdateTime(DateUtils.getCurrentTimestamp());
                indexEntity.setTenantKey(user.getTenantKey());
                indexEntity.setDeleteType(0);
                // Example: for three DTOs where only the second has an id, the first and third get
                // new ids plus creator and create time and are batch-inserted; the second is
                // batch-updated.
                if (Util.isEmpty(dto.getId())) {
                    Long id = IdGenerator.generate();
                    dto.setId(id);
                    indexEntity.setId(id);
                    indexEntity.setCreator(user.getEmployeeId());
                    indexEntity.setCreateTime(DateUtils.getCurrentTimestamp());
                    addEntity.add(indexEntity);
                } else {
                    updateEntity.add(indexEntity);
                }
            }
            // Each batch call is skipped when its list is empty.
            if (Util.isNotEmpty(addEntity)) {
                fullSearchDao.batchInsertFileIndex(addEntity);
            }
            if (Util.isNotEmpty(updateEntity)) {
                fullSearchDao.batchUpdateFileIndex(updateEntity);
            }
        } catch (Exception e) {
            logger.error("saveOrUpdateFileIndex Error:{}", e);
            throw e;
        }
        // Returns the same list it was given, now carrying the settings id and any ids generated
        // for new rows.
        return dtos;
    }

    @Override
    public Boolean updateObjFullSearchExtendGroup(Long objId, String extendGroup, String tenantKey) {
        // This lookup sits outside the try, so a failure here reaches the caller instead of
        // producing false.
        FullSearchInfoEntity fullSearchInfoEntity = fullSearchDao.getFullSearchInfoByObjId(objId, tenantKey);
        try {
            if (Util.isEmpty(fullSearchInfoEntity)) {
                // The new row holds only the extend group, form, tenant and create time; it gets
                // no creator or update time, unlike rows created by the other save methods.
                fullSearchInfoEntity = new FullSearchInfoEntity();
                Long searchId = IdGenerator.generate();
                fullSearchInfoEntity.setId(searchId);
                fullSearchInfoEntity.setExtendGroup(extendGroup);
                fullSearchInfoEntity.setTenantKey(tenantKey);
                fullSearchInfoEntity.setObjId(objId);
                fullSearchInfoEntity.setDeleteType(0);
                fullSearchInfoEntity.setCreateTime(DateUtils.getCurrentTimestamp());
                fullSearchDao.insertFullSearchInfo(fullSearchInfoEntity);
            } else {
                fullSearchInfoEntity.setUpdateTime(DateUtils.getCurrentTimestamp());
                fullSearchInfoEntity.setExtendGroup(extendGroup);
                fullSearchDao.updateFullSearchInfo(fullSearchInfoEntity);
            }
        } catch (Exception e) {
            logger.error("updateObjFullSearchExtendGroup==objId:{}, extendGroup:{}, tenantKey:{}, err:", objId, extendGroup, tenantKey, e);
            return false;
        }
        return true;

    }

    @Override
    public List<Obj> getObjFullSearchExtendGroup(Long appId, String tenantKey) {
        // A missing app id or tenant key short-circuits to an immutable empty list without a
        // query; emptyOr gives the same empty list when the DAO returns nothing.
        if (Util.isEmpty(appId) || Util.isEmpty(tenantKey)) {
            return Collections.emptyList();
        }
        return Util.emptyOr(fullSearchDao.getFullSearchExtendGroupObjByAppId(appId, tenantKey), Collections.emptyList());
    }

    @Override
    public List<Obj> getExtendGroupObjs(String extendGroup, String tenantKey) {
        // Same guards as above, applied to the extend group name instead of the app id.
        if (Util.isEmpty(extendGroup) || Util.isEmpty(tenantKey)) {
            return Collections.emptyList();
        }
        return Util.emptyOr(fullSearchDao.getExtendGroupObjs(extendGroup, tenantKey), Collections.emptyList());
    }

    @Override
    public List<EBESearchExtendDto> updateFullSearchStatus(Collection<EBESearchExtendDto> ebeSearchExtendDtos, EBSimpleEmployee ebSimpleEmployee) {
        if (Util.isEmpty(ebeSearchExtendDtos) || Util.isEmpty(ebSimpleEmployee) || Util.isEmpty(ebSimpleEmployee.getTenantKey())) {
            return Collections.emptyList();
        }

        // The converted employee supplies the tenant for the form lookup and the identity for the
        // published event; the DAO update uses the tenant key of the original employee.
        SimpleEmployee simpleEmployee = ebSimpleEmployee.convert2SimpleEmployee();
        // 过滤掉sourceCfg或sourceCfg.objId为空的情况
        List<EBESearchExtendDto> filterExtendCfgs = ebeSearchExtendDtos.stream()
                .filter(e -> (e != null && Util.isNotEmpty(e.getSourceCfg()) && Util.isNotEmpty(e.getSourceCfg().getObjId())))
                .collect(Collectors.toList());
        List<EBESearchExtendDto> returnObjs = Lists.newArrayListWithExpectedSize(filterExtendCfgs.size());
        for (EBESearchExtendDto ebeSearchExtendDto : filterExtendCfgs) {
            Boolean enableFullSearch = ebeSearchExtendDto.getEnableFullSearch();
            EBESearchExtendObj sourceCfg = ebeSearchExtendDto.getSourceCfg();
            // Of these checks, only the null enable flag can still be true after the filter; such
            // a config is skipped rather than read as disabled.
            if (enableFullSearch == null || Util.isEmpty(sourceCfg) || Util.isEmpty(sourceCfg.getObjId())) {
                continue;
            }

            Obj obj = objDao.selectByPrimaryKey(sourceCfg.getObjId(), simpleEmployee.getTenantKey());
            if (Util.isEmpty(obj)) {
                continue;
            }
            // 全文索引
            String fullSearchTitle = ebeSearchExtendDto.getFullSearchTitle();
            // An empty title becomes null before it goes to the DAO.
            fullSearchTitle = Util.emptyOr(fullSearchTitle, null);
            // The Boolean flag is stored as 1 for enabled and 0 for disabled.
            fullSearchDao.updateEnableFullSearch(sourceCfg.getObjId(), enableFullSearch ? 1 : 0,
                    fullSearchTitle, ebSimpleEmployee.getTenantKey());

            // 更新全文索引相关缓存
            FullSearchUtil.setFullSearchCache(obj, ebeSearchExtendDto);
            // Publishes the form as loaded before the update, after the cache has been refreshed
            // from the DTO.
            ObjUtil.publish(obj, simpleEmployee, EventBusMessageType.update);
            returnObjs.add(ebeSearchExtendDto);
        }
        return returnObjs;
    }
}
