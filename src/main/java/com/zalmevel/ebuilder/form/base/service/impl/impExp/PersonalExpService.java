/*
 * Manages a user's personal export settings for a list: the field range, the chosen fields and
 * whether that choice is remembered. The two saveOrUpdate methods work on the base DAO record,
 * whose range and operation type are enums. The export-field methods use two other services:
 * personalExpBaseService, whose record keeps operation type, range and fields as strings, and
 * importExportSettingPersonalBaseService, which holds the remember flag. convert2DTO turns the
 * string record into the returned DTO, and saving or restoring fields evicts the per-user
 * field-range cache entry.
 */
package com.zalmevel.ebuilder.form.base.service.impl.impExp;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.PersonalExpDao;
import com.zalmevel.ebuilder.form.base.dao.obj.po.PersonalExpPO;
import com.zalmevel.ebuilder.form.base.dto.batch.PersonalExportDto;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.list.personalization.FieldExportRange;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPersonalPO;
import com.zalmevel.ebuilder.form.core.service.batch.ImportExportSettingPersonalBaseService;
import com.zalmevel.ebuilder.form.core.service.personalization.PersonalExpBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonalExpService {

    @Autowired
    private PersonalExpDao personalExpDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private PersonalExpBaseService personalExpBaseService;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private ImportExportSettingPersonalBaseService importExportSettingPersonalBaseService;

    /**
     * Upserts the user's select-type record for a list, resolving the object id from the list id
     * and tenant. An empty object or list id throws IllegalArgumentException. A found record only
     * gets a new update time and range; otherwise a new record is built, given base attributes
     * from the user, and saved.
     */
    public PersonalExpPO saveOrUpdate(Long listId, FieldExportRange fieldExportRange, SimpleEmployee user) {
        Long objId = objDao.getObjIdByListId(listId, user.getTenantKey());
        PersonalExpPO personalExpPO = personalExpDao.getPersonalExp(objId, listId, DataOperateType.select, user.getEmployeeId(), user.getTenantKey());
        if (Util.isEmpty(objId) || Util.isEmpty(listId)) {
            throw new IllegalArgumentException("objId or listId is null");
        }
        if (Util.isNotEmpty(personalExpPO)) {
            personalExpPO.setUpdateTime(DateUtils.getCurrentTimestamp());
            personalExpPO.setExportFieldRange(fieldExportRange);
            personalExpDao.updatePersonalExp(personalExpPO);
        } else {
            personalExpPO = new PersonalExpPO();
            personalExpPO.setListId(listId);
            personalExpPO.setObjId(objId);
            personalExpPO.setDataOperateType(DataOperateType.select);
            personalExpPO.setExportFieldRange(fieldExportRange);
            BaseEntityUtil.initBaseAttr(personalExpPO, user);
            personalExpDao.savePersonalExp(personalExpPO);
        }
        return personalExpPO;
    }

    /**
     * Forces the operation type to select first, so the duplicate lookup below searches select
     * records. A present id means update; otherwise base attributes are filled in and the record
     * is inserted only if none exists for the same object, list, type, employee and tenant. If one
     * exists, nothing is written and the argument is returned.
     */
    public PersonalExpPO saveOrUpdate(PersonalExpPO personalExpPO, SimpleEmployee user) {
        Long objId = personalExpPO.getObjId();
        Long listId = personalExpPO.getListId();
        personalExpPO.setDataOperateType(DataOperateType.select);
        if (Util.isEmpty(objId) || Util.isEmpty(listId)) {
            throw new IllegalArgumentException("objId or listId is null");
        }
        if (Util.isNotEmpty(personalExpPO.getId())) {
            personalExpPO.setUpdateTime(DateUtils.getCurrentTimestamp());
            personalExpDao.updatePersonalExp(personalExpPO);
        } else {
            BaseEntityUtil.initBaseAttr(personalExpPO, user);
            PersonalExpPO personalExp = personalExpDao.getPersonalExp(objId, listId, personalExpPO.getDataOperateType(), user.getEmployeeId(), user.getTenantKey());
            if (Util.isEmpty(personalExp)) {
                personalExpDao.savePersonalExp(personalExpPO);
            }
        }
        return personalExpPO;
    }

    /**
     * 获取导入导出个性化
     */
    public PersonalExpPO getPersonalExp(Long listId, DataOperateType dataOperateType, SimpleEmployee user) {
        return personalExpDao.getPersonalExp(null, listId, dataOperateType, user.getEmployeeId(), user.getTenantKey());
    }

    /**
     * 列表删除导入导出个性化配置
     */
    void deletePersonalExpByObjId(Long objId, String tenantKey) {
        personalExpDao.deletePersonalExpByObjId(objId, null, null, tenantKey);
    }

    /**
     * A null remember flag becomes false, so a freshly created setting reads as not remembered.
     */
    public PersonalExportDto getPersonalExportFields(Long listId, SimpleEmployee user) {
        com.zalmevel.ebuilder.form.core.dao.personalization.po.PersonalExpPO personalExpPO = personalExpBaseService.getOrCreateByListId(listId, user);
        PersonalExportDto personalExportDto = convert2DTO(personalExpPO);
        ImportExportSettingPersonalPO personal = importExportSettingPersonalBaseService.getOrCreateByListId(listId, user);
        personalExportDto.setRemember(Util.emptyOr(personal.getRemExportExcelFields(), false));
        return personalExportDto;
    }

    /**
     * The remember flag is stored on every call, but fields are written only when it is true. With
     * it false, the record from getOrCreateByListId is left untouched and the returned DTO shows
     * it, not the submitted fields. Fields [name, age] are stored as "name,age".
     */
    public PersonalExportDto savePersonalExportFields(PersonalExportDto personalExportDto, SimpleEmployee user) {
        ImportExportSettingPersonalPO personal = importExportSettingPersonalBaseService.getOrCreateByListId(personalExportDto.getListId(), user);
        personal.setRemExportExcelFields(personalExportDto.isRemember());
        importExportSettingPersonalBaseService.saveOrUpdate(personal);
        com.zalmevel.ebuilder.form.core.dao.personalization.po.PersonalExpPO personalExpPO = personalExpBaseService.getOrCreateByListId(personalExportDto.getListId(), user);
        if (personalExportDto.isRemember()) {
            personalExpPO.setDataOperateType(DataOperateType.select.name());
            personalExpPO.setExportFieldRange(personalExportDto.getExportFieldRange().name());
            personalExpPO.setExportFields(String.join(",", personalExportDto.getExportFields()));
            personalExpBaseService.saveOrUpdate(personalExpPO);
        }
        // List 12 and employee 34 give key "fieldrange:12:34"; it is evicted whether or not fields
        // were saved.
        baseCache.del("ebuilder", "fieldrange:" + personalExportDto.getListId() + ":" + user.getEmployeeId());
        return convert2DTO(personalExpPO);
    }

    /**
     * Removes the user's export record, evicts the same cache key as savePersonalExportFields and
     * turns remembering off; the DTO comes from the record removeByListId returns.
     */
    public PersonalExportDto restorePersonalExportFields(Long listId, SimpleEmployee user) {
        com.zalmevel.ebuilder.form.core.dao.personalization.po.PersonalExpPO personalExpPO = personalExpBaseService.removeByListId(listId, user);
        baseCache.del("ebuilder", "fieldrange:" + listId + ":" +user.getEmployeeId());
        ImportExportSettingPersonalPO personal = importExportSettingPersonalBaseService.getOrCreateByListId(listId, user);
        personal.setRemExportExcelFields(false);
        importExportSettingPersonalBaseService.saveOrUpdate(personal);
        return convert2DTO(personalExpPO);
    }

    @NotNull
    private static PersonalExportDto convert2DTO(com.zalmevel.ebuilder.form.core.dao.personalization.po.PersonalExpPO personalExpPO) {
        PersonalExportDto result = personalExpPO.convert(PersonalExportDto.class);
        result.setDataOperateType(DataOperateType.valueOf(personalExpPO.getDataOperateType()));
        result.setExportFieldRange(FieldExportRange.valueOf(personalExpPO.getExportFieldRange()));
        if (Util.isNotEmpty(personalExpPO.getExportFields())) {
            result.setExportFields(Arrays.asList(personalExpPO.getExportFields().split(",")));
        }
        return result;
    }
}
