/*
 * Connects the page designer's save and query hooks for component configs to every
 * INListConfigAdvice bean reached through AdviceBeanUtil. On save, each config loses its null
 * entries, is copied into a ConcurrentHashMap and is wrapped as an NListConfigDto that knows its
 * page and the component it references. Each advice's onSave then runs inside an app-scoped
 * auto-sync block, followed by a list update event, eviction of two per-component cache entries,
 * and each advice's replace. On query, a merged config cached per component is reused when
 * present. Otherwise the advice results are gathered, cached on their own, merged into the raw
 * config, and the merged map is cached too.
 */
package com.zalmevel.ebuilder.form.base.nList;

import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.designer.api.rest.ComponentPluginDesigningAdviceRest;
import com.zalmevel.ebuilder.designer.api.rest.dto.ConfigAdviceDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.ConfigDto;
import com.zalmevel.ebuilder.form.base.nList.dto.NListConfigDto;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.base.utils.AdviceBeanUtil;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.publishkit.util.RuntimeHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * eblist列表组件插件设计增强器
 *
 * @see com.zalmevel.ebuilder.designer.api.rest.ComponentPluginDesigningAdviceRest
 */
@Service("ebuilderform_EbDefaultComponentPluginDesigningAdviceRestImpl")
public class EbDefaultComponentPluginDesigningAdviceRestImpl implements ComponentPluginDesigningAdviceRest {

    private static final Logger log = LoggerFactory.getLogger(EbDefaultComponentPluginDesigningAdviceRestImpl.class);

    /**
     * Compared case-insensitively with the config's "type" entry by isNList, so "nlist" or "NLIST"
     * also qualify.
     */
    public final static String N_LIST_COMP_TYPE = "NList";
    /**
     * 12 * 60 * 60 = 43200, passed as the expiry for both per-component cache entries; that is
     * twelve hours when ebCache reads it as seconds.
     */
    public final static int CACHE_EXPIRE_TIME = 12 * 60 * 60;
    @Autowired
    private AdviceBeanUtil adviceBeanUtil;
    @Autowired
    private EbCache ebCache;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private RuntimeHelper runtimeHelper;
    @Autowired
    private EbCommonListDao listDao;

    @Override
    public List<ConfigDto> onSave(ConfigAdviceDto configAdviceDto) {
        List<ConfigDto> rawConfigs = configAdviceDto.getRawConfigs();
        // An empty or null config list is returned as given, before any user lookup or advice
        // runs.
        if (Util.isEmpty(rawConfigs)) {
            return rawConfigs;
        }

        // Resolved once and shared by every component in the request; see getReqUser for the
        // fallback order.
        SimpleEmployee user = getReqUser(configAdviceDto);
        for (ConfigDto rawConfig : rawConfigs) {
            removeNullKeyOrValue(rawConfig.getConfig());
            // ConcurrentHashMap does not accept null keys or values
            if (Util.isNotEmpty(rawConfig.getConfig())) {
                // Empty configs keep their original map object; only non-empty ones are replaced
                // by the concurrent copy.
                ConcurrentHashMap<String, Object> cMap = new ConcurrentHashMap<>(rawConfig.getConfig());
                rawConfig.setConfig(cMap);
            }
        }

        // Every config in the request is wrapped, whatever its type, so each advice's onSave is
        // handed every component of the page.
        List<NListConfigDto> nListConfigDtos = getNLists(configAdviceDto.getPageId(), rawConfigs);
        // 缓存列表
        Map<Long, com.zalmevel.ebuilder.form.common.entity.list.List> listMap = new HashMap<>();
        for (final NListConfigDto rawConfig : nListConfigDtos) {
            // A null app id is passed to performWithAutoSync as null rather than as the string
            // "null".
            Long appId = NListUtil.getAppIdByConfig(rawConfig.getConfig());
            runtimeHelper.performWithAutoSync(appId == null ? null : String.valueOf(appId), () -> {

                rawConfig.setUser(user);
                // Advices run first, so the event and the cache eviction below follow their edits
                // to the config.
                adviceBeanUtil.traverseRun(INListConfigAdvice.class, advice -> advice.onSave(rawConfig));

                // 关联列表，发布列表更新
                Map<String, Object> config = rawConfig.getConfig();
                if (Util.isNotEmpty(config)) {
                    // ebListId links the component to a stored list; when it is absent or empty no
                    // event is published.
                    Object ebList = config.get("ebListId");
                    if (Util.isNotEmpty(ebList)) {
                        Long listId = Util.getLongValue(ebList);
                        // getOrDefault evaluates its default argument before looking in the map,
                        // so selectByPrimaryKey is called for each component with an ebListId; a
                        // null result is stored too and skipped by the check below.
                        com.zalmevel.ebuilder.form.common.entity.list.List list = listMap.getOrDefault(listId, listDao.selectByPrimaryKey(listId));
                        listMap.put(listId, list);
                        if (Util.isNotEmpty(list)) {
                            EbCommonListUtil.publish(list, user, EventBusMessageType.update);
                        }
                    }
                }

                //更新缓存
                ebCache.del(CacheKeyPrefixEnum.NListCompConfig.getKey(rawConfig.getCompId()));
                // Both the merged and the advice-only cache entries for this component are
                // dropped, so the next onQuery rebuilds them.
                ebCache.del(CacheKeyPrefixEnum.NListCompConfigWithoutMerged.getKey(rawConfig.getCompId()));
                //替换组件属性
                adviceBeanUtil.traverseRun(INListConfigAdvice.class, advice -> advice.replace(rawConfig));
            });
        }
        return rawConfigs;
    }

    /**
     * Builds one NListConfigDto per config in input order; the compId map lets relationComp point
     * at the config whose compId equals this one's refCompId, or null when none in the same
     * request matches.
     */
    private static List<NListConfigDto> getNLists(Long pageId, List<ConfigDto> rawConfigs) {
        Map<String, ConfigDto> compMap = Util.toMap(rawConfigs, ConfigDto::getCompId, configDto -> configDto);
        List<NListConfigDto> nListConfigDtos = new ArrayList<>();
        rawConfigs.forEach(rawConfig -> {
            NListConfigDto nListConfigDto = new NListConfigDto(rawConfig);
            nListConfigDto.setRelationComp(compMap.get(rawConfig.getRefCompId()));
            nListConfigDto.setPageId(pageId);
            nListConfigDtos.add(nListConfigDto);
        });
        return nListConfigDtos;
    }

    @Override
    public List<ConfigDto> onQuery(ConfigAdviceDto configAdviceDto) {
        return onQuery(configAdviceDto, getReqUser(configAdviceDto));
    }

    /**
     * Overload that takes an already resolved user, so a caller holding its own employee can skip
     * getReqUser.
     */
    public List<ConfigDto> onQuery(ConfigAdviceDto configAdviceDto, SimpleEmployee user) {
        List<ConfigDto> rawConfigs = configAdviceDto.getRawConfigs();
        if (Util.isEmpty(rawConfigs)) {
            return rawConfigs;
        }

        for (ConfigDto rawConfig : rawConfigs) {
            // Non-NList components skip both the cache read and the concurrent copy here, but the
            // loop over nListConfigDtos below still handles them.
            if (!isNList(rawConfig.getConfig())) {
                continue;
            }

            // A non-empty merged config cached by an earlier query is laid over the raw config,
            // and the component goes on to the loop below without the null cleanup.
            Map<String, Object> result = (Map<String, Object>) ebCache.get(CacheKeyPrefixEnum.NListCompConfig.getKey(rawConfig.getCompId()));
            if (Util.isNotEmpty(result)) {
                rawConfig.getConfig().putAll(result);
                continue;
            }

            // isNList guarantees a non-empty map here, so unlike onSave the copy below needs no
            // emptiness check.
            removeNullKeyOrValue(rawConfig.getConfig());
            // ConcurrentHashMap does not accept null keys or values
            ConcurrentHashMap<String, Object> cMap = new ConcurrentHashMap<>(rawConfig.getConfig());
            rawConfig.setConfig(cMap);
        }

        List<NListConfigDto> nListConfigDtos = getNLists(configAdviceDto.getPageId(), rawConfigs);

        //首先查询全部通用的配置，然后各增强器自行merge配置
        for (final NListConfigDto rawConfig : nListConfigDtos) {
            // The user must be set before onQueryConfigWithoutMerged, since advices such as the
            // batch-operation one return early without it.
            rawConfig.setUser(user);
            // Advice values overwrite same-named keys of the raw config; e.g. raw {a:1,b:2} with
            // advice {b:3} becomes {a:1,b:3}.
            Map<String, Object> ebNlistConfig = onQueryConfigWithoutMerged(rawConfig);
            if (rawConfig.getConfig() != null) {
                rawConfig.getConfig().putAll(ebNlistConfig);
            }
            // The merged map is cached under NListCompConfig, which the early check above reuses
            // on later queries until onSave evicts it or the expiry passes.
            ebCache.set(CacheKeyPrefixEnum.NListCompConfig.getKey(rawConfig.getCompId()), rawConfig.getConfig(), CACHE_EXPIRE_TIME);
        }
        return rawConfigs;
    }

    /**
     * Returns only what the advices contribute for one component, never the raw config, and never
     * null: either the cached non-empty map or a freshly built one.
     */
    @NotNull
    public Map<String, Object> onQueryConfigWithoutMerged(NListConfigDto rawConfig) {
        Map<String, Object> ebNlistConfig = (Map<String, Object>) ebCache.get(CacheKeyPrefixEnum.NListCompConfigWithoutMerged.getKey(rawConfig.getCompId()));
        if (Util.isNotEmpty(ebNlistConfig)) {
            return ebNlistConfig;
        }

        ebNlistConfig = new ConcurrentHashMap<>();
        // An exception from one advice is logged and counted as a null result, so the remaining
        // advices still run.
        List<Map<String, Object>> configs = adviceBeanUtil.traverseSupply(INListConfigAdvice.class, advice -> {
            try {
                return advice.onQuery(rawConfig);
            } catch (Exception e) {
                log.error("eb列表组件插件设计增强器执行异常:onQuery:", e);
                return null;
            }
        });

        // Results are merged in list order, so a later advice overwrites keys an earlier one
        // returned; null or empty results, and null entries inside a result, are dropped.
        for (Map<String, Object> config : configs) {
            if (Util.isNotEmpty(config)) {
                removeNullKeyOrValue(config);
                ebNlistConfig.putAll(config);
            }
        }
        // An empty result is still cached, but the non-empty check above treats it as a miss, so
        // the advices run again on the next call.
        ebCache.set(CacheKeyPrefixEnum.NListCompConfigWithoutMerged.getKey(rawConfig.getCompId()), ebNlistConfig, CACHE_EXPIRE_TIME);
        return ebNlistConfig;
    }

    /**
     * Removes entries in place, so the map must support removal through its entry set; null or
     * empty maps are left untouched.
     */
    private static void removeNullKeyOrValue(Map<String, Object> config) {
        if (Util.isEmpty(config)) {
            return;
        }
        config.entrySet().removeIf(entry -> entry.getValue() == null || entry.getKey() == null);
    }

    private static boolean isNList(Map<String, Object> config) {
        return Util.isNotEmpty(config) && config.containsKey("type") && N_LIST_COMP_TYPE.equalsIgnoreCase(StringUtils.toString(config.get("type")));
    }

    /**
     * Prefers the employee already bound to the current request; otherwise loads one by the DTO's
     * employee id and tenant key, and if none is found builds a bare SimpleEmployee carrying only
     * those two values. buildTenantInfo runs only on the two fallback paths.
     */
    private SimpleEmployee getReqUser(ConfigAdviceDto configAdviceDto) {
        SimpleEmployee user = UserUtils.getCurrentEmp();
        if (Util.isNotEmpty(user)) {
            return user;
        }

        Long employeeId = configAdviceDto.getEmployeeId();
        String tenantKey = configAdviceDto.getTenantKey();
        user = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
        if (user == null) {
            user = new SimpleEmployee();
            user.setId(employeeId);
            user.setTenantKey(tenantKey);
        }
        UserUtils.buildTenantInfo(user);
        return user;
    }
}
