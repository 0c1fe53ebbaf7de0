/*
 * Reads and writes the per-terminal component configuration behind a list view. Most methods
 * resolve the list's view designer record through ebNListUtil, look up the component id for one
 * terminal or for every terminal, load that component's config map, merge in the incoming values,
 * write it back with ebNListUtil.update, and flush the general config cache for that component.
 * getNListConfig tries ebCache before the database, and both paths append an operation column when
 * an enabled button is placed at the row end. saveNListConfig queues the chosen terminal's update
 * and an optional mobile update as two tasks. Afterwards it applies the read-state setting,
 * publishes an update event for the list and flushes every component it wrote.
 */
package com.zalmevel.ebuilder.form.view.eblist.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.designer.api.rest.enums.Operation;
import com.zalmevel.ebuilder.form.base.nList.INListConfigAdvice;
import com.zalmevel.ebuilder.form.base.nList.dto.NListConfigDto;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.base.utils.AdviceBeanUtil;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonShowPositionType;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.po.ViewDesignerPO;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.view.base.constants.EBListContants;
import com.zalmevel.ebuilder.form.view.eblist.request.SaveNListValueRequest;
import com.zalmevel.ebuilder.form.view.eblist.service.EbNListConfigService;
import com.zalmevel.ebuilder.form.view.eblist.util.EbNListUtil;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class EbNListConfigServiceImpl implements EbNListConfigService {

    private static final Logger log = LoggerFactory.getLogger(EbNListConfigServiceImpl.class);

    @Resource
    private EbNListUtil ebNListUtil;

    @Resource
    private NListUtil nListUtil;

    @Autowired
    private EbCache ebCache;
    @Autowired
    private AdviceBeanUtil adviceBeanUtil;

    @Autowired
    private ButtonDao buttonDao;

    @Autowired
    private EbCommonListDao listDao;

    @Autowired
    private EbCommonListService ebCommonListService;

    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;

    /**
     * 获取一览式配置
     *
     * @param listId
     * @param terminalType
     * @param user
     * @return
     */
    @Override
    public Map<String, Object> getNListConfig(Long listId, String terminalType, SimpleEmployee user) {
        // Resolves the view designer record for this list id; its object id, page id and
        // per-terminal component ids drive every later lookup.
        ViewDesignerPO viewDesigner = ebNListUtil.getViewDesignerByViewId(listId, user);
        // TerminalType.valueOf needs the exact constant name, so any other string throws
        // IllegalArgumentException before the cache is read.
        String compId = EbNListUtil.getCompIdByTerminalType(viewDesigner, TerminalType.valueOf(terminalType));
        // 1. 先取缓存
        Map<String, Object> result = (Map<String, Object>)ebCache.get(CacheKeyPrefixEnum.NListCompConfig.getKey(compId));

        // 处理按钮{操作列按钮：LINE_END}
        List<Button> buttonList = buttonDao.getButtonList(viewDesigner.getObjId(), null, user.getTenantKey());
        // Set to true only when some button's showPosition JSON has the key "<listId>_table", that
        // key lists the lineEnd position, and the button's enable value is 1. For list 42 the key
        // is "42_table". The loop stops at the first such button.
        boolean hasLineEnd = false;
        if (Util.isNotEmpty(buttonList)) {
            for (Button button : buttonList) {
                Integer enable = button.getEnable();
                if (Util.isNotEmpty(button.getShowPosition())) {
                    String showPosition = Util.null2String(button.getShowPosition());
                    // showPosition is stored as JSON text and is parsed into an object whose keys
                    // are list-table identifiers.
                    JSONObject ebShowPosition = JSONUtil.parse(showPosition, JSONObject.class);
                    if (ebShowPosition.containsKey(listId + "_table")) {
                        List<String> showPositionList = (List<String>)ebShowPosition.get(listId + "_table");
                        if (showPositionList.contains(ButtonShowPositionType.lineEnd.name())) {
                            // A button placed at the row end but not enabled (enable other than 1)
                            // leaves hasLineEnd false.
                            if (enable == 1) {
                                hasLineEnd = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // On a cache hit the cached map itself is changed and returned, so the operation-column
        // step runs on every read rather than being stored once.
        if (result != null) {
            // 补增操作列
            List<Map<String, Object>> tableField =
                (List<Map<String, Object>>)Util.emptyOr((List<Map<String, Object>>)result.get("tableField"), new ArrayList<>());
            // Passes the button check and the field list to addOperateColumn, which works on the
            // list in place. A missing tableField starts from a new empty list.
            EbNListUtil.addOperateColumn(hasLineEnd, tableField);
            // The list is written back only when non-empty, so a config with no fields and no
            // operation column keeps its original tableField entry.
            if (Util.isNotEmpty(tableField)) {
                result.put("tableField", tableField);
            }
            return result;
        } else {
            // 2. 从数据库获取
            Map<String, Object> config = ebNListUtil.getConfigMapByCompId(viewDesigner.getPageId(), compId);
            // 补增操作列
            List<Map<String, Object>> tableField =
                (List<Map<String, Object>>)Util.emptyOr((List<Map<String, Object>>)config.get("tableField"), new ArrayList<>());
            // The database path applies the same operation-column step as the cache path, so both
            // return the same shape.
            EbNListUtil.addOperateColumn(hasLineEnd, tableField);
            if (Util.isNotEmpty(tableField)) {
                config.put("tableField", tableField);
            }
            return config;
        }
    }

    /**
     * 保存一览式配置
     *
     * @param listId
     * @param config
     * @param user
     * @return
     */
    @Override
    public Map<String, Object> saveNListConfig(Long listId, String terminalType, Map<String, Object> config,
        JSONObject mConfig, SimpleEmployee user) {
        // Unlike the read path, saving checks for a missing view designer and throws
        // NoSuchFormOrListException before any write.
        ViewDesignerPO viewDesigner = ebNListUtil.getViewDesignerByViewId(listId, user);
        if (viewDesigner == null) {
            throw new NoSuchFormOrListException();
        }
        // 同步修改
        Map<String, Object> result = new HashMap<>();
        // The two update tasks below are queued on this helper under the named executor and
        // started by doAll.
        CompletableFutureUtil<Void> updateConfigFuture = new CompletableFutureUtil<>("saveNListConfigExecutor");
        // Collects compId to pageId for each component written, for the final cache flush. It is a
        // concurrent map because both tasks write to it.
        Map<String, Long> willFlushCache = new ConcurrentHashMap<>();
        // 处理指定终端配置
        updateConfigFuture.addRunnableFuture(() -> {
            // Merges into the stored config rather than replacing it. putAll lets incoming keys
            // override stored ones, and stored keys absent from the request are kept.
            String compId = EbNListUtil.getCompIdByTerminalType(viewDesigner, TerminalType.valueOf(terminalType));
            Map<String, Object> remoteConfig = ebNListUtil.getConfigMapByCompId(viewDesigner.getPageId(), compId);
            remoteConfig.putAll(config);
            updateConfig(user, remoteConfig, viewDesigner, compId);
            willFlushCache.put(compId, viewDesigner.getPageId());
            // The caller receives the merged config of the requested terminal only; the mobile
            // merge is not added to the result.
            result.putAll(remoteConfig);
        });
        // 处理手机配置
        updateConfigFuture.addRunnableFuture(() -> {
            // 要同步手机配置
            boolean syncMobileConfig = Util.isNotEmpty(mConfig);
            // The mobile component is rewritten only when mConfig is non-empty, even if the
            // requested terminal is itself MOBILE.
            if (syncMobileConfig) {
                String mCompId = EbNListUtil.getCompIdByTerminalType(viewDesigner, TerminalType.MOBILE);
                Map<String, Object> mRemoteConfig = ebNListUtil.getConfigMapByCompId(viewDesigner.getPageId(), mCompId);
                mRemoteConfig.putAll(mConfig);
                updateConfig(user, mRemoteConfig, viewDesigner, mCompId);
                willFlushCache.put(mCompId, viewDesigner.getPageId());
            }
        });
        // The steps below read result and willFlushCache, which are filled by the queued tasks.
        updateConfigFuture.doAll();
        // 单独处理阅读设置是否生效逻辑
        com.zalmevel.ebuilder.form.common.entity.list.List list = listDao.selectByPrimaryKey(listId);
        // The read-state step runs only when the request carries a readState key. Its failures are
        // logged inside parseReadState and do not undo the saved config.
        if (config.containsKey("readState")) {
            parseReadState(listId, list.getObjId(), config, user);
        }
        // Announces the list update on the event bus once both terminal configs have been written.
        EbCommonListUtil.publish(list, user, EventBusMessageType.update);
        // 清理缓存
        willFlushCache.forEach((compId, pageId) -> {
            // A second flush for each written component. updateConfig already flushed it once
            // right after its own write.
            nListUtil.flushGeneralConfigCacheByComp(pageId, compId, user);
        });
        return result;
    }

    /**
     * Turns the readState value into 1 or 0, saves it through the common list service, then
     * flushes the button cache of the object. Any exception is logged and swallowed, so
     * saveNListConfig still returns normally.
     */
    private void parseReadState(Long listId, Long objId, Map<String, Object> config, SimpleEmployee user) {
        try {
            boolean readStateBoolean = Util.getBooleanValue(Util.null2String(config.get("readState")));
            int readState = readStateBoolean ? 1 : 0;
            EbCommonListBaseInfoRequest listBaseInfoRequest = new EbCommonListBaseInfoRequest();
            listBaseInfoRequest.setListId(listId);
            listBaseInfoRequest.setReadState(readState);
            ebCommonListService.parseReadState(listBaseInfoRequest);
            buttonService.flushButtonCache(objId, user.getTenantKey());
        } catch (Exception e) {
            log.error("parseReadState error:", e);
        }
    }

    /**
     * Runs onSave on every INListConfigAdvice bean with an UPDATE descriptor marked doNotOnSave.
     * It then persists the config, flushes the component's general cache and deletes both button
     * caches keyed by the form's object id.
     */
    private void updateConfig(SimpleEmployee user, Map<String, Object> remoteConfig, ViewDesignerPO viewDesigner,
        String compId) {
        NListConfigDto rawConfig = new NListConfigDto();
        rawConfig.setConfig(remoteConfig);
        rawConfig.setUser(user);
        rawConfig.setPageId(viewDesigner.getPageId());
        rawConfig.setOperation(Operation.UPDATE);
        rawConfig.setDoNotOnSave(true);
        // The advices run before the write, so they see the merged config before it reaches
        // storage.
        adviceBeanUtil.traverseRun(INListConfigAdvice.class, advice -> advice.onSave(rawConfig));
        ebNListUtil.update(viewDesigner.getPageId(), compId, remoteConfig, user);
        nListUtil.flushGeneralConfigCacheByComp(viewDesigner.getPageId(), compId, user);
        // 表单按钮配置刷新
        ebCache.del(CacheKeyPrefixEnum.getButtons.getKey(viewDesigner.getObjId()));
        ebCache.del(CacheKeyPrefixEnum.NlistButton.getKey(viewDesigner.getObjId()));
    }

    /**
     * 获取一览式基本信息
     *
     * @param listId
     * @param user
     * @return
     */
    @Override
    public Map<String, Object> getNListBaseInfo(Long listId, SimpleEmployee user) {
        // Loads the config for the view; a null config means no list and throws.
        Map<String, Object> config = ebNListUtil.getConfigByViewId(listId, user);
        if (config == null) {
            throw new NoSuchFormOrListException();
        }
        Map<String, Object> baseInfo = new HashMap<>();
        // Copies only the keys in NLIST_BASE_INFO_KEYS. A key missing from the config still
        // appears in the result with a null value.
        for (String baseInfoKey : EBListContants.NLIST_BASE_INFO_KEYS) {
            baseInfo.put(baseInfoKey, config.get(baseInfoKey));
        }
        return baseInfo;
    }

    /**
     * 保存一览式基本信息
     *
     * @param saveNListValueRequest
     * @param user
     * @return
     */
    @Override
    public Map<String, Object> saveNListBaseInfo(SaveNListValueRequest saveNListValueRequest, SimpleEmployee user) {
        Long listId = saveNListValueRequest.getListId();
        Map<String, Object> baseInfo = saveNListValueRequest.getBaseInfo();
        ViewDesignerPO viewDesigner = ebNListUtil.getViewDesignerByViewId(listId, user);
        if (viewDesigner == null) {
            throw new NoSuchFormOrListException();
        }
        Long pageId = viewDesigner.getPageId();
        // compIdMap maps a terminal name to that terminal's component id, so base info is written
        // to every terminal's component.
        Map<String, Object> compIdMap = EbNListUtil.getCompIdMap(viewDesigner);
        if (Util.isNotEmpty(compIdMap)) {
            compIdMap.values().forEach(compId -> {
                Map<String, Object> config = ebNListUtil.getConfigMapByCompId(pageId, Util.null2String(compId));
                // Components whose stored config is empty are skipped, not created.
                if (Util.isNotEmpty(config)) {
                    // Base-info keys overwrite matching keys; all other config keys are kept.
                    config.putAll(baseInfo);
                    ebNListUtil.update(pageId, Util.null2String(compId), config, user);
                    nListUtil.flushGeneralConfigCacheByComp(viewDesigner.getPageId(), Util.null2String(compId), user);
                }
            });
        }
        // Returns the request's base info even when no component was updated, for example when
        // compIdMap is empty.
        return baseInfo;
    }

    /**
     * 获取一览式基本配置中，指定key的value
     *
     * @param listId
     * @param key
     * @param user
     * @return
     */
    @Override
    public Object getNListValueByKey(Long listId, String key, SimpleEmployee user) {
        Map<String, Object> config = ebNListUtil.getConfigByViewId(listId, user);
        if (config == null) {
            throw new NoSuchFormOrListException();
        }
        // A missing key and a key mapped to null both return null.
        if (config.containsKey(key)) {
            return config.get(key);
        }
        return null;
    }

    /**
     * 保存指定key的value
     *
     * @param saveNListValueRequest
     * @param user
     * @return
     */
    @Override
    public Object saveNListCommonValueByKey(SaveNListValueRequest saveNListValueRequest, String key,
        SimpleEmployee user) {
        Long listId = saveNListValueRequest.getListId();
        // The value is taken from the request under the same key that is then written into every
        // terminal's config.
        Object value = saveNListValueRequest.getValueByKey(key);
        ViewDesignerPO viewDesigner = ebNListUtil.getViewDesignerByViewId(listId, user);
        if (viewDesigner == null) {
            throw new NoSuchFormOrListException();
        }
        Long pageId = viewDesigner.getPageId();
        Map<String, Object> compIdMap = EbNListUtil.getCompIdMap(viewDesigner);
        if (Util.isNotEmpty(compIdMap)) {
            compIdMap.values().forEach(compId -> {
                Map<String, Object> config = ebNListUtil.getConfigMapByCompId(pageId, Util.null2String(compId));
                if (Util.isNotEmpty(config)) {
                    config.put(key, value);
                    ebNListUtil.update(pageId, Util.null2String(compId), config, user);
                    nListUtil.flushGeneralConfigCacheByComp(viewDesigner.getPageId(), Util.null2String(compId), user);
                }
            });
        }
        return value;
    }

    /**
     * 更新一览式列表指定字段信息（用于更新单一字段）
     *
     * @param saveNListValueRequest
     * @param user
     * @return
     */
    @Override
    public Map<String, Object> saveNListFieldById(SaveNListValueRequest saveNListValueRequest, SimpleEmployee user) {
        Long listId = saveNListValueRequest.getListId();
        TerminalType terminalType = saveNListValueRequest.getTerminalType();
        Map<String, Object> field = saveNListValueRequest.getField();
        ViewDesignerPO viewDesigner = ebNListUtil.getViewDesignerByViewId(listId, user);
        // The config is fetched for the requested terminal before the null checks below; either
        // result being null ends in NoSuchFormOrListException.
        Map<String, Object> config = ebNListUtil.getConfigByTerminalType(viewDesigner, terminalType);
        if (config != null && viewDesigner != null) {
            Long pageId = viewDesigner.getPageId();
            String compId = EbNListUtil.getCompIdByTerminalType(viewDesigner, terminalType);
            // A config without tableField starts from an empty list, so the field becomes its only
            // entry.
            List<Map<String, Object>> tableFields =
                Optional.ofNullable((List<Map<String, Object>>)config.get("tableField"))
                    .orElse(new ArrayList<>(1));
            // Field ids are compared as strings, so a numeric id and its text form match.
            List<String> fieldIds = tableFields.stream().map(tableField -> Util.null2String(tableField.get("id")))
                .collect(Collectors.toList());
            String fieldId = Util.null2String(field.get("id"));
            // Replaces the first entry with the same id, otherwise appends. With ids [a, b], a
            // field with id b replaces index 1, and id c is added as a third entry.
            if (fieldIds.contains(fieldId)) {
                for (int i = 0; i < fieldIds.size(); i++) {
                    if (fieldId.equals(fieldIds.get(i))) {
                        tableFields.set(i, field);
                        break;
                    }
                }
            } else {
                tableFields.add(field);
            }
            config.put("tableField", tableFields);
            ebNListUtil.update(pageId, compId, config, user);
            nListUtil.flushGeneralConfigCacheByComp(viewDesigner.getPageId(), Util.null2String(compId), user);
            return field;
        } else {
            throw new NoSuchFormOrListException();
        }
    }

    /**
     * 获取EB列表中所有的字段
     *
     * @param user
     * @return
     */
    @Override
    public Map<TerminalType, Object> getNListFields(Long listId, SimpleEmployee user) {
        ViewDesignerPO viewDesigner = ebNListUtil.getViewDesignerByViewId(listId, user);
        if (viewDesigner == null) {
            throw new NoSuchFormOrListException();
        }
        Long pageId = viewDesigner.getPageId();
        Map<TerminalType, Object> results = new HashMap<>();
        Map<String, Object> compIdMap = EbNListUtil.getCompIdMap(viewDesigner);
        if (Util.isNotEmpty(compIdMap)) {
            // Each compIdMap key is upper-cased before TerminalType.valueOf, so a key must match a
            // constant name ignoring case or valueOf throws.
            compIdMap.forEach((terminalType, compId) -> {
                Map<String, Object> config = ebNListUtil.getConfigMapByCompId(pageId, Util.null2String(compId));
                if (Util.isNotEmpty(config)) {
                    // The value is the raw tableField entry. Terminals whose config is empty are
                    // absent from the result.
                    results.put(TerminalType.valueOf(terminalType.toUpperCase()), config.get("tableField"));
                }
            });
        }
        return results;
    }

    /**
     * 批量保存字段
     *
     * @param saveNListValueRequest
     * @param user
     * @return
     */
    @Override
    public Map<TerminalType, List<Map<String, Object>>> saveNListFields(SaveNListValueRequest saveNListValueRequest,
        SimpleEmployee user) {
        Long listId = saveNListValueRequest.getListId();
        String listName = saveNListValueRequest.getListName();
        Integer pageSize = saveNListValueRequest.getPageSize();
        ViewDesignerPO viewDesigner = ebNListUtil.getViewDesignerByViewId(listId, user);
        if (viewDesigner == null) {
            throw new NoSuchFormOrListException();
        }
        Long pageId = viewDesigner.getPageId();
        Map<String, Object> compIdMap = EbNListUtil.getCompIdMap(viewDesigner);
        Map<TerminalType, List<Map<String, Object>>> tableFields = saveNListValueRequest.getTableFields();
        if (Util.isNotEmpty(compIdMap)) {
            compIdMap.forEach((terminalType, compId) -> {
                Map<String, Object> config = ebNListUtil.getConfigMapByCompId(pageId, Util.null2String(compId));
                if (Util.isNotEmpty(config)) {
                    // Each terminal takes its own field list from the request. A terminal missing
                    // from tableFields gets null stored under tableField.
                    List<Map<String, Object>> value = tableFields.get(TerminalType.valueOf(terminalType.toUpperCase()));
                    config.put("tableField", value);
                    // The title is changed only when a non-empty list name is given, and the page
                    // size only when it is non-null.
                    if (Util.isNotEmpty(listName)) {
                        config.put("title", listName);
                    }
                    if (pageSize != null) {
                        config.put("pageSize", pageSize);
                    }
                    ebNListUtil.update(pageId, Util.null2String(compId), config, user);
                    nListUtil.flushGeneralConfigCacheByComp(viewDesigner.getPageId(), Util.null2String(compId), user);
                }
            });
        }
        return tableFields;
    }
}
