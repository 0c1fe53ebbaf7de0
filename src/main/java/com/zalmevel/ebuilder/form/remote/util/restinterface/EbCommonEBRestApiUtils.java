/*
 * Backs form REST interface configurations with DAO lookups and the EBUILDER_FORM cache region. It
 * issues short interface pks, checking each against a cached pk collection and the database. It
 * also reports which requested pks are already stored for a tenant. The extend group config is
 * read through a per-pk-and-tenant cache entry that is removed after each update. Two static
 * helpers decide which system fields may be configured and build ModuleField descriptions for
 * them.
 */
package com.zalmevel.ebuilder.form.remote.util.restinterface;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.dao.restinterface.EbCommonEBRestApiCfgDao;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiCfgDto;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonEBRestApiUtils {

    @Autowired
    private EbCommonEBRestApiCfgDao ebCommonebRestApiCfgDao;

    @Autowired
    private BaseCache baseCache;

    /**
     * 获取指定接口列表中，已经存储于库中的接口列表
     *
     * @param interfacePkList 接口id列表
     * @param tenantKey
     * @return
     */
    public List<String> getExistPkList(List<String> interfacePkList, String tenantKey) {
        // Empty input returns an immutable empty list without querying.
        if (Util.isEmpty(interfacePkList)) {
            return Collections.emptyList();
        }
        QueryWrapper
            <String> qw = new QueryWrapper<>();
        // Matches rows for this tenant with delete_type 0 whose pk is in the request, newest
        // first.
        qw.eq("tenant_key", tenantKey);
        qw.eq("delete_type", 0);
        qw.in("interface_pk", interfacePkList);
        qw.orderByDesc("create_time");
        // A single first page sized to the number of requested pks, so at most that many rows come
        // back.
        Page
            <EbCommonEBRestApiCfgDto> ebRestApiCfgDtoPage = new Page<>(1, interfacePkList.size());
        ebRestApiCfgDtoPage.setSearchCount(true);

        // emptyOr substitutes an empty list when the DAO result is empty, so the stream below
        // always has a list to work on.
        List
            <EbCommonEBRestApiCfgDto> ebRestApiCfgDtos = Util.emptyOr(ebCommonebRestApiCfgDao.queryCfgList(qw, ebRestApiCfgDtoPage), Collections.emptyList());
        return ebRestApiCfgDtos.stream().map(EbCommonEBRestApiCfgDto::getInterfacePk).collect(Collectors.toList());
    }

    /**
     * 获取新的接口ID
     *
     * @param tenantKey
     * @return
     */
    public String getInterfacePK(String tenantKey) {
        // A pk counts as free when it is neither in the cached collection nor found in the
        // database for this tenant. On a clash the method calls itself for a fresh pk until one is
        // free. If the cache value is neither a List nor a Map, including null, neither check runs
        // and the first generated pk is returned.
        String interfacePK = generateInterfacePK();
        Object
            restPKCache = baseCache.get("EBUILDER_FORM", "REST_INTERFACE_PK");
        if (restPKCache instanceof List) {
            // A plain List cache is one collection shared by all tenants, so it is checked
            // directly.
            if (((List) restPKCache).contains(interfacePK) || existPK(interfacePK, tenantKey)) {
                interfacePK = getInterfacePK(tenantKey);
            }
        } else if (restPKCache instanceof Map) {
            // With a Map cache, a tenant with no entry gets an empty set, and only the database
            // lookup can reject the pk.
            Set
                <String> restPKs = Util.emptyOr(((HashMap<String, Set<String>>) restPKCache).get(tenantKey), Sets.newHashSet());
            if (restPKs.contains(interfacePK) || existPK(interfacePK, tenantKey)) {
                interfacePK = getInterfacePK(tenantKey);
            }
        }

        return interfacePK;
    }


    /**
     * A row found by queryByPK for this pk and tenant means the pk is already taken.
     */
    private boolean existPK(String interfacePK, String tenantKey) {
        EbCommonEBRestApiCfgDto ebRestApiCfgDto = ebCommonebRestApiCfgDao.queryByPK(interfacePK, tenantKey);
        return Objects.nonNull(ebRestApiCfgDto);
    }

    /**
     * Builds a six-character pk from one random lowercase letter plus the last five characters of
     * Util.getUUID().
     */
    private String generateInterfacePK() {
        String uuid = Util.getUUID();
        // Math.random()*26 lies in [0, 26) and the cast truncates, so the letter is 'a' through
        // 'z'. For example, 0.5 gives 13.0, which is 'n'. With a UUID ending in "3f9c2", the pk is
        // "n3f9c2".
        String start = Util.null2String((char) ('a' + Math.random() * 26));
        uuid = uuid.substring(uuid.length() - 5);
        return start + uuid;
    }

    /**
     * 获取拓展配置
     *
     * @param interfacePk
     * @return
     */
    public EbCommonEBRestApiCfgDto getExtendGroup(String interfacePk, String tenantKey) {
        // Both the pk and the tenant are needed to form the cache key and the DAO query, so either
        // missing returns null.
        if (Util.isEmpty(interfacePk) || Util.isEmpty(tenantKey)) {
            return null;
        }
        // The cache key joins pk and tenant, e.g. "n3f9c2_t1", which keeps the same pk apart
        // across tenants.
        Object
            o = baseCache.get("EBUILDER_FORM", "REST_INTERFACE_CONFIG", interfacePk + "_" + tenantKey);
        // Any cached value that is not an EbCommonEBRestApiCfgDto falls through to a database
        // read.
        if (Objects.nonNull(o) && o instanceof EbCommonEBRestApiCfgDto) {
            return (EbCommonEBRestApiCfgDto) o;
        }
        EbCommonEBRestApiCfgDto extendGroup = ebCommonebRestApiCfgDao.getExtendGroup(interfacePk, tenantKey);
        // The loaded config is cached with expiry 86400 and linked to table ebdf_interface_cfg.
        baseCache.setWithTableNames("EBUILDER_FORM", "REST_INTERFACE_CONFIG", interfacePk + "_" + tenantKey, extendGroup, 86400, "ebdf_interface_cfg");
        return extendGroup;
    }

    /**
     * 更新拓展配置
     *
     * @param interfacePk
     * @return
     */
    public Boolean updateExtendGroup(String interfacePk, String extendGroup, String tenantKey) {
        // Only pk and tenant are required. extendGroup may be null or empty and is passed to the
        // DAO as it is.
        if (Util.isEmpty(interfacePk) || Util.isEmpty(tenantKey)) {
            return false;
        }
        Boolean
            b = ebCommonebRestApiCfgDao.updateExtendGroup(interfacePk, extendGroup, tenantKey);
        // The cache entry is removed after the write whatever the result, so the next
        // getExtendGroup reloads from the database.
        baseCache.del("EBUILDER_FORM", "REST_INTERFACE_CONFIG", interfacePk + "_" + tenantKey);
        return b;
    }

    /**
     * 判断系统字段是否为可配置的系统字段
     * @param systemFieldEnum
     * @param openClassfication 是否开启分类。 true/false
     * @return
     */
    public static boolean configurableSysField(SystemFieldEnum systemFieldEnum, Boolean openClassfication) {
        // A null field enum is treated as configurable.
        if (Util.isEmpty(systemFieldEnum)) {
            return true;
        }
        // id, create_time, creator, update_time, updater, data_status and name are always
        // configurable. classification is configurable when openClassfication is null or true, and
        // not when it is false.
        boolean
            configurableSysField = systemFieldEnum == SystemFieldEnum.id || systemFieldEnum == SystemFieldEnum.create_time ||
                systemFieldEnum == SystemFieldEnum.creator || systemFieldEnum == SystemFieldEnum.update_time ||
                systemFieldEnum == SystemFieldEnum.updater ||
                systemFieldEnum == SystemFieldEnum.data_status || (openClassfication == null ? systemFieldEnum == SystemFieldEnum.classification : systemFieldEnum == SystemFieldEnum.classification && openClassfication) ||
                systemFieldEnum == SystemFieldEnum.name;
        return configurableSysField;
    }

    /**
     * 获取可配置拓展的全部系统字段信息
     * @return
     */
    public static Map<String, ModuleField> getFillConfigurableSysField() {
        // Holds seven fields keyed by field id as a string: create_time, creator, update_time,
        // updater, classification, name and data_status. id is not among them.
        Map
            <String, ModuleField> configurableSysFieldMap = Maps.newHashMapWithExpectedSize(6);

        // Each field uses the enum's field name, i18n show name and type. Its component key is the
        // name of the component-type constant, and its column name equals the field name.
        ModuleField create_time = new ModuleField(Util.null2String(SystemFieldEnum.create_time.getFieldName()), SystemFieldEnum.create_time.getI18ShowName(), SystemFieldEnum.create_time.getType());
        create_time.setComponentKey(SystemFieldEnum.create_time.getComponentType().name());
        create_time.setColumnName(SystemFieldEnum.create_time.getFieldName());
        configurableSysFieldMap.put(Util.null2String(SystemFieldEnum.create_time.getFieldId()), create_time);

        ModuleField creator = new ModuleField(Util.null2String(SystemFieldEnum.creator.getFieldName()), SystemFieldEnum.creator.getI18ShowName(), SystemFieldEnum.creator.getType());
        creator.setComponentKey(SystemFieldEnum.creator.getComponentType().name());
        creator.setColumnName(SystemFieldEnum.creator.getFieldName());
        configurableSysFieldMap.put(Util.null2String(SystemFieldEnum.creator.getFieldId()), creator);

        ModuleField update_time = new ModuleField(Util.null2String(SystemFieldEnum.update_time.getFieldName()), SystemFieldEnum.update_time.getI18ShowName(), SystemFieldEnum.update_time.getType());
        update_time.setComponentKey(SystemFieldEnum.update_time.getComponentType().name());
        update_time.setColumnName(SystemFieldEnum.update_time.getFieldName());
        configurableSysFieldMap.put(Util.null2String(SystemFieldEnum.update_time.getFieldId()), update_time);

        ModuleField updater = new ModuleField(Util.null2String
            (SystemFieldEnum.updater.getFieldName()), SystemFieldEnum.updater.getI18ShowName(), SystemFieldEnum.updater.getType());
        updater.setComponentKey(SystemFieldEnum.updater.getComponentType().name());
        updater.setColumnName(SystemFieldEnum.updater.getFieldName());
        configurableSysFieldMap.put(Util.null2String(SystemFieldEnum.updater.getFieldId()), updater);

        ModuleField classification = new ModuleField(Util.null2String
            (SystemFieldEnum.classification.getFieldName()), SystemFieldEnum.classification.getI18ShowName(), SystemFieldEnum.classification.getType());
        classification.setComponentKey(SystemFieldEnum.classification.getComponentType().name());
        classification.setColumnName(SystemFieldEnum.classification.getFieldName());
        configurableSysFieldMap.put(Util.null2String(SystemFieldEnum.classification.getFieldId()), classification);

        ModuleField name = new ModuleField(Util.null2String
            (SystemFieldEnum.name.getFieldName()), SystemFieldEnum.name.getI18ShowName(), SystemFieldEnum.name.getType());
        name.setComponentKey(SystemFieldEnum.name.getComponentType().name());
        name.setColumnName(SystemFieldEnum.name.getFieldName());
        configurableSysFieldMap.put(Util.null2String(SystemFieldEnum.name.getFieldId()), name);

        ModuleField data_status = new ModuleField(Util.null2String
            (SystemFieldEnum.data_status.getFieldName()), SystemFieldEnum.data_status.getI18ShowName(), SystemFieldEnum.data_status.getType());
        data_status.setComponentKey(SystemFieldEnum.data_status.getComponentType().name());
        data_status.setColumnName(SystemFieldEnum.data_status.getFieldName());
        configurableSysFieldMap.put(Util.null2String(SystemFieldEnum.data_status.getFieldId()), data_status);

        // A new map is built on every call, so callers may change it without affecting later
        // calls.
        return configurableSysFieldMap;
    }

}
