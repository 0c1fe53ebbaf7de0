/*
 * Serves two read paths for lists. getConfig returns a component's config without merging, from
 * the cache when present, otherwise by parsing the stored component JSON and passing it through
 * the component advice's onQueryConfigWithoutMerged. nlistInit resolves a list to its form object,
 * falling back through the sub-form link to the owning object. It returns the form, object and
 * creator ids as strings and sends a view log entry for the visit.
 */
package com.zalmevel.ebuilder.form.view.eblist.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.ebuilder.common.function.logger.LogEntity;
import com.zalmevel.ebuilder.common.function.logger.LogOperateType;
import com.zalmevel.ebuilder.common.function.logger.LoggerClient;
import com.zalmevel.ebuilder.common.function.logger.LoggerGroupIdConstant;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.designer.api.rest.enums.Operation;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.nList.EbDefaultComponentPluginDesigningAdviceRestImpl;
import com.zalmevel.ebuilder.form.base.nList.dto.NListConfigDto;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.view.eblist.service.NListConfigService;
import com.zalmevel.ebuilder.form.view.eblist.util.EbNListUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NListConfigServiceImpl implements NListConfigService {

    private static final Logger log = LoggerFactory.getLogger(NListConfigServiceImpl.class);

    @Autowired
    private EbNListUtil ebNListUtil;

    @Autowired
    private EbDefaultComponentPluginDesigningAdviceRestImpl ebComponentAdvice;

    @Autowired
    private EbCache ebCache;

    @Autowired
    private ListBaseService listBaseService;

    @Autowired
    ComInfoCache comInfoCache;

    @Autowired
    private ObjDao objDao;

    /**
     * 根据相关参数获取配置信息
     *
     * @param pageId
     * @param compId
     * @param belongModule
     * @param terminalType
     * @param user
     * @return
     */
    @Override
    public Map<String, Object> getConfig(Long pageId, String compId, String belongModule, String terminalType,
        SimpleEmployee user) {
        // The cache is keyed by component id alone; pageId and terminalType are used only on a
        // miss.
        Map<String, Object> ebNlistConfig =
            (Map<String, Object>)ebCache.get(CacheKeyPrefixEnum.NListCompConfigWithoutMerged.getKey(compId));
        // An empty cached map counts as a miss and is rebuilt from storage.
        if (Util.isNotEmpty(ebNlistConfig)) {
            return ebNlistConfig;
        } else {
            LayoutComponentEntity comp = ebNListUtil.getCompByCompId(pageId, compId);
            // A component that does not exist on the page yields null rather than an exception.
            if (comp == null) {
                return null;
            }
            NListConfigDto configDTO = new NListConfigDto();
            configDTO.setCompId(compId);
            // The component's config is stored as JSON text and is parsed into a map for the
            // advice, tagged as a RETRIEVE.
            configDTO.setConfig(JSONObject.parseObject(comp.getConfig()));
            configDTO.setOperation(Operation.RETRIEVE);
            configDTO.setRefCompId(comp.getRefCompId());
            configDTO.setTerminalType(TerminalType.valueOf(terminalType));
            configDTO.setPageId(pageId);
            return ebComponentAdvice.onQueryConfigWithoutMerged(configDTO);
        }

    }

    @Override
    public Map<String, Object> nlistInit(Long listId, SimpleEmployee user) {
        Map<String, Object> result = new HashMap<>();
        // The list record gives the object id; the list and object are both looked up within the
        // user's tenant.
        ListPO listPO = listBaseService.getById(listId, user.getTenantKey());
        Obj obj = objDao.selectByPrimaryKey(listPO.getObjId(), user.getTenantKey());
        if (obj == null) {
            // When the list's object id is not a stored object, it is treated as a sub-form and
            // the owning object id from the sub-form info is used instead.
            EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(listPO.getObjId(), user.getTenantKey());
            obj = objDao.selectByPrimaryKey(ebSubFormInfo.getObjId(), user.getTenantKey());
        }
        if (obj == null) {
            throw new NoSuchFormOrListException();
        }
        // Ids are returned as strings.
        result.put("formId", Util.null2String(obj.getFormId()));
        result.put("objId", Util.null2String(obj.getId()));
        result.put("creator", Util.null2String(obj.getCreator()));
        // The view log is sent only after the object is resolved, so failed lookups are not logged
        // as visits.
        LogEntity logEntity = buildLogEntity(obj.getAppId(), listId, listPO.getName(), user);
        sendAppVisitLog(logEntity);
        return result;
    }

    /**
     * Builds a view-type log entry in the EB_TABLE group, keyed by the list id as a string and
     * linked to its app id.
     */
    public LogEntity buildLogEntity(Long appId, Long listId, String listName, SimpleEmployee user) {
        LogEntity logEntity = LogEntity.buildEntity(com.zalmevel.ebuilder.common.util.Util.null2String(listId), listName,
            LogOperateType.view, user.getEmployeeId(), user.getTenantKey(), LoggerGroupIdConstant.EB_TABLE);
        logEntity.setBelongMainId(com.zalmevel.ebuilder.common.util.Util.null2String(appId));
        return logEntity;
    }

    /**
     * Send failures are logged and swallowed, so a logging problem never fails nlistInit.
     */
    public void sendAppVisitLog(LogEntity logEntity) {
        try {
            LoggerClient.sendAppVisitLog(logEntity);
        } catch (Exception e) {
            log.error("==sendAppVisitLog error:{}", e);
        }
    }

}
