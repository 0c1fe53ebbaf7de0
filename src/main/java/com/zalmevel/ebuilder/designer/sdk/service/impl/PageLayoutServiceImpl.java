/*
 * Reads, creates, saves, copies and soft-deletes page layouts for the designer. Each layout
 * carries its component list, theme and style data, datasets and front-end source code. Read paths
 * load a layout, expand master-template placeholders into their component trees, localize labels
 * and attach component and theme styles. Creation and copy remap component and dataset ids to
 * fresh values, while updateLayouts diffs incoming components against stored rows; both then
 * persist components, layouts, page-extend records and datasets before sending source code to the
 * remote ecode service through createOrUpdateEcode. Datasets travel inside a layout's config map
 * under the "dataset" key on the way out and are pulled back out of it on the way in, and tenant
 * and user come from TenantContext and UserContext whenever an overload does not take them.
 */
package com.zalmevel.ebuilder.designer.sdk.service.impl;

import com.google.common.collect.Lists;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.threadPool.entity.LocalRunnable;
import com.zalmevel.component.designer.remote.RemoteLogicFlowService;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.function.logger.LogEntity;
import com.zalmevel.ebuilder.common.function.logger.LogOperateType;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.dto.LogicRelateLayoutDto;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentStyleEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentPropEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.MasterComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageDatasetEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageExtendedEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.ThemeEntity;
import com.zalmevel.ebuilder.common.module.designer.enums.ActionType;
import com.zalmevel.ebuilder.common.module.designer.vo.ThumbnailVO;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import com.zalmevel.ebuilder.common.service.LogPersistService;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.EBFileClient;
import com.zalmevel.ebuilder.common.util.FileDownloadUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.MultilingualUtil;
import com.zalmevel.ebuilder.common.util.ReplaceUtil;
import com.zalmevel.ebuilder.common.util.SourceCodeUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.ebuilder.common.util.ThreadUtil;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.handler.AbstractComponentHandler;
import com.zalmevel.ebuilder.coms.ei.util.ComsHandlerUtil;
import com.zalmevel.ebuilder.designer.sdk.dao.LayoutComponentDao;
import com.zalmevel.ebuilder.designer.sdk.dao.PageExtendDao;
import com.zalmevel.ebuilder.designer.sdk.dao.PageLayoutDao;
import com.zalmevel.ebuilder.designer.sdk.dto.PageLayoutCopyDto;
import com.zalmevel.ebuilder.designer.sdk.dto.PageLayoutUpdateDto;
import com.zalmevel.ebuilder.designer.sdk.dto.UpdateSourceCodeDto;
import com.zalmevel.ebuilder.designer.sdk.function.Invoker;
import com.zalmevel.ebuilder.designer.sdk.remote.ComponentService;
import com.zalmevel.ebuilder.designer.sdk.remote.EcodeServiceRemote;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentCustomService;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentPropService;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentService;
import com.zalmevel.ebuilder.designer.sdk.service.ListButtonService;
import com.zalmevel.ebuilder.designer.sdk.service.MasterTemplateSerivce;
import com.zalmevel.ebuilder.designer.sdk.service.PageDatasetService;
import com.zalmevel.ebuilder.designer.sdk.service.PageExtendService;
import com.zalmevel.ebuilder.designer.sdk.service.PageLayoutService;
import com.zalmevel.ebuilder.designer.sdk.service.ThemeService;
import com.zalmevel.ebuilder.designer.sdk.support.LayoutComponentSupport;
import com.zalmevel.ecode.api.dto.CodeDto;
import com.zalmevel.ecode.api.dto.FolderDto;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.i18n.api.rest.LabelUtilService;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StopWatch;
import org.springframework.web.util.UriUtils;

/**
 * Spring service that holds no mutable fields of its own; all state lives in the injected DAOs,
 * services and RPC references below.
 */
@Service
public class PageLayoutServiceImpl implements PageLayoutService  {

    private static final Logger log = LoggerFactory.getLogger(PageLayoutServiceImpl.class);

    @Autowired
    private PageLayoutDao pageLayoutDao;

    @Autowired
    private PageExtendService pageExtendService;

    @Autowired
    private LayoutComponentService layoutComponentService;

    @Autowired
    private ComponentService componentService;

    @Autowired
    private LayoutComponentSupport layoutComponentSupport;

    /**
     * Remote ecode store that createOrUpdateEcode queries, updates or creates source-code folders
     * in; the id of a newly created folder is written back onto the layout row.
     */
    @Autowired
    private EcodeServiceRemote ecodeServiceRemote;

    /**
     * RPC client used only by syncMultilingual, and only from the background task it schedules, to
     * push default values of multilingual labels.
     */
    @RpcReference
    private LabelUtilService labelUtilService;

    @Autowired
    private EBFileClient ebFileClient;

    @Autowired
    private PageDatasetService pageDatasetService;

    @Autowired
    private PageExtendDao pageExtendDao;

    /**
     * Read directly by updateLayouts for the stored component rows it diffs the incoming
     * components against.
     */
    @Autowired
    private LayoutComponentDao layoutComponentDao;

    /**
     * Resolves master-template placeholders on read (listByIds) and receives the collected master
     * components on save (update).
     */
    @Autowired
    private MasterTemplateSerivce masterTemplateSerivce;

    @Autowired
    private ThemeService themeService;

    @Autowired
    private LogPersistService logPersistService;

    @Autowired
    private ListButtonService listButtonService;

    @Autowired
    private LayoutComponentCustomService layoutComponentCustomService;

    /**
     * Supplies both the stored ExecLogicFlow values and the values derived from current
     * components, which updateLayouts and mergeLogicEcode compare.
     */
    @Autowired
    private LayoutComponentPropService layoutComponentPropService;

    /**
     * Logic-flow RPC in the component group; called only by mergeLogicEcode, and only when some
     * layout's set of logic-flow ids changed.
     */
    @RpcReference(group = "component")
    private RemoteLogicFlowService remoteLogicFlowService;

    /**
     * Convenience overload that binds tenant and user from the current request contexts.
     */
    @Override
    public List<PageLayoutEntity> listLayoutByPageId(Long pageId) {
        return listLayoutByPageId(pageId, TenantContext.getCurrentTenantKey(), UserContext.getUserId());
    }

    /**
     * Batch read for several pages: one query for all layouts, one for all their components, then
     * the components are grouped by layout id in memory. Unlike the single-page read it does not
     * expand master-template placeholders or fill button permissions, and it passes each layout's
     * own refTheme to handleComps, so theme data is assembled here.
     */
    @Override
    public Map<Long, List<PageLayoutEntity>> listLayoutByPageIds(List<Long> pageIds, String tenantKey, Long userId) {
        List<PageLayoutEntity> pageLayouts = pageLayoutDao.listLayoutByPageIds(pageIds, tenantKey);
        List<LayoutComponentEntity> comps = layoutComponentService.listByLayoutIds(
                pageLayouts.stream().map(PageLayoutEntity::getId).collect(Collectors.toList()),
                tenantKey, userId, false, false);
        // Grouping map keyed by layout id; a layout with no component rows finds no entry and gets
        // null as its component list.
        Map<Long, List<LayoutComponentEntity>> compsByLayoutId = comps.stream().collect(Collectors.groupingBy(LayoutComponentEntity::getLayoutId));
        for (PageLayoutEntity pageLayout : pageLayouts) {
            List<LayoutComponentEntity> layoutComps = compsByLayoutId.get(pageLayout.getId());
            layoutComponentService.fillProperty(layoutComps, pageLayout.getBelongModule(), userId, tenantKey);
            pageLayout.setComps(layoutComps);

            // Outdated flag is looked up per layout from the custom-component service by user,
            // page and terminal.
            pageLayout.setIsOutdate(layoutComponentCustomService.getIsOutdateByClientType(userId,
                    pageLayout.getPageId(), tenantKey, pageLayout.getTerminalType()));

            handleComps(pageLayout, layoutComps, false, pageLayout.getRefTheme(), userId, tenantKey);
            // Util.getIntValue is given 1 as the fallback value for ecodeVersion; the other read
            // methods repeat this step.
            pageLayout.setEcodeVersion(Util.getIntValue(pageLayout.getEcodeVersion(),1));
        }
        // Result keyed by page id; a page with no layouts has no key rather than an empty list.
        return pageLayouts.stream().collect(Collectors.groupingBy(PageLayoutEntity::getPageId));
    }
    @Override
    public List<PageLayoutEntity> listLayoutByPageId(Long pageId, String tenantKey, Long userId) {
        return listLayoutByPageId(pageId, tenantKey, userId, false, false);
    }

    /**
     * Full single-page read. For each layout the order is fixed: load components, expand master
     * placeholders, fill properties, add button permissions, then localize and style them in
     * handleComps, so each later step sees the expanded list. Returns the DAO list unchanged when
     * the page has no layouts.
     */
    @Override
    public List<PageLayoutEntity> listLayoutByPageId(Long pageId, String tenantKey, Long userId, boolean isNoTenantPage, boolean returnCusComp) {
        // Normalizes a possibly null user id before it is handed to the component and custom
        // services.
        userId = Util.getLongValue(userId);
        List<PageLayoutEntity> pageLayouts = pageLayoutDao.listLayoutByPageId(pageId, tenantKey);
        if (pageLayouts.size() == 0) {
            return pageLayouts;
        }

        //加入数据集
        List<PageDatasetEntity> pageDatasets = pageDatasetService.getListByPageId(pageId, isNoTenantPage);
        // Datasets of the page are attached once, to the first layout's config under "dataset";
        // createWithComps and updateLayouts strip that key back out and save its entries as
        // datasets.
        if(pageDatasets.size() > 0){
            PageLayoutEntity firstLayout = pageLayouts.get(0);
            Map<String, Object> firstLayoutConfig = firstLayout.getConfigMap();
            firstLayoutConfig.put("dataset", pageDatasets);
            firstLayout.setConfigMap(firstLayoutConfig);
        }

        for (PageLayoutEntity pageLayout : pageLayouts) {
            List<LayoutComponentEntity> comps = layoutComponentService.listByLayoutId(pageLayout.getId(), pageLayout.getBelongModule(), tenantKey, userId, isNoTenantPage, false, returnCusComp);

            //处理主模板
            comps = replaceMasterComponent(comps, pageLayout.getTerminalType(), pageLayout.getBelongModule(), tenantKey, userId);

            // fillProperty runs on the list replaceMasterComponent returned, which is a new list
            // whenever any component references a master, hence the reassignment before it.
            layoutComponentService.fillProperty(comps, pageLayout.getBelongModule(), userId, tenantKey);

            listButtonService.fillButtonPermissionInfo(comps, tenantKey);

            // Passing -1L as the theme makes handleComps skip theme assembly; only multilingual
            // text and component styles are applied in this read path.
            handleComps(pageLayout, comps, false, -1L, userId, tenantKey);

            pageLayout.setComps(comps);
            pageLayout.setEcodeVersion(Util.getIntValue(pageLayout.getEcodeVersion(),1));

            pageLayout.setIsOutdate(layoutComponentCustomService.getIsOutdateByClientType(userId,
                    pageLayout.getPageId(), tenantKey, pageLayout.getTerminalType()));
        }
        log.debug("designer-sdk  listLayoutByPageId: {}", JSONUtil.stringify(pageLayouts));
        return pageLayouts;
    }

    /**
     * Shared decoration step for the read paths: replaces label keys in component configs with
     * text in the user's language, attaches component styles, and for a real theme id builds the
     * theme data with the theme's referenced styles under "refStyles". Label failures are only
     * logged and leave the component text as it was.
     */
    private void handleComps(PageLayoutEntity pageLayout, List<LayoutComponentEntity> comps, boolean isNoTenantPage, Long refTheme, Long userId, String tenantKey) {
        Long pageId = pageLayout.getPageId();

        // 从remote转换出多语言文本
        try {
            // Label map is resolved per page and per language id derived from the user.
            Map<String, String> labelMap = MultilingualUtil.getLabelMap(pageId, I18nLanguageUtil.getLangId(userId), tenantKey);
            MultilingualUtil.modifyMultilingual(comps, labelMap, userId);
        } catch (Exception e) {
            log.error("err", e);
        }

        // 查询公有/私有组件的样式
        Map<String, List<ComponentStyleEntity>> componentStyles = getComponentStyles(comps, isNoTenantPage, refTheme, tenantKey);
        // getComponentStyles adds no keys when no style rows are found, so compStyles is set to
        // null in that case.
        pageLayout.setCompStyles(componentStyles.get("compStyles"));

        // 组装主题数据
        if (refTheme != null && refTheme != -1L) {
            // 获取主题数据
            Map<String, Object> pageThemeData = themeService.getPageThemeData(refTheme, pageId, false, pageLayout.getBelongModule());

            // 获取主题中的样式对象用于合成
            List<ComponentStyleEntity> themeStyles = componentStyles.get("themeStyles");

            // Theme style entities are converted to plain maps so they sit inside the theme data
            // map; with none, "refStyles" is left as the theme service returned it.
            if (Util.isNotEmpty(themeStyles)) {
                List<Map<String, Object>> mapList = themeStyles.stream().map(JSONUtil::convertBeanToMap).collect(Collectors.toList());
                pageThemeData.put("refStyles", mapList);
            }
            pageLayout.setThemeData(pageThemeData);
        }
    }

    /**
     * Plain lookup by ids in the current tenant: no components, styles or theme data are attached,
     * only ecodeVersion gets its fallback.
     */
    @Override
    public List<PageLayoutEntity> listByIds(List<Long> ids) {
        List<PageLayoutEntity> list = pageLayoutDao.listByIds(ids, TenantContext.getCurrentTenantKey());
        for (PageLayoutEntity pageLayout : list) {
            pageLayout.setEcodeVersion(Util.getIntValue(pageLayout.getEcodeVersion(),1));
        }
        return list;
    }

    @Override
    public List<ThumbnailVO> listThumbnailByPageId(List<Long> pageIds) {
        return listThumbnailByPageId(pageIds, true);
    }

    /**
     * Null or empty input returns a new empty list without querying. With fullPath, each non-empty
     * stored url is rewritten through FileDownloadUtil into a download url; otherwise stored
     * values are returned as they are.
     */
    @Override
    public List<ThumbnailVO> listThumbnailByPageId(List<Long> pageIds, boolean fullPath) {
        if (pageIds == null || pageIds.size() == 0) {
            return new ArrayList<>();
        }

        List<ThumbnailVO> thumbnailList = pageLayoutDao.listThumbnailByPageId(pageIds, TenantContext.getCurrentTenantKey());
        if (fullPath && thumbnailList != null && thumbnailList.size() > 0){
            for (ThumbnailVO thumbnail : thumbnailList) {
                if (Util.isNotEmpty(thumbnail.getUrl())) {
                    thumbnail.setUrl(FileDownloadUtil.getDownloadUrl(thumbnail.getUrl()));
                }
            }
        }
        return thumbnailList;
    }

    @Override
    public Long getPageIdByLayoutId(Long layoutId) {
        // Takes the first page id of the DAO result; a layout id with no match gives an empty
        // list, and get(0) then throws IndexOutOfBoundsException.
        return pageLayoutDao.listPageIdByLayoutIds(Arrays.asList(layoutId), TenantContext.getCurrentTenantKey()).get(0);
    }

    @Override
    public PageLayoutEntity getLayoutByPageId(Long pageId, TerminalType terminalType) {
        return getLayoutByPageId(pageId, terminalType, false);
    }

    @Override
    public Long getThumbnailByLayoutId(Long layoutId) {
        // Numeric form of the thumbnail reference via Util.getLongValue; the string form below
        // returns the raw stored value, which copy shows may carry a "/svg" suffix for scene
        // layouts.
        return Util.getLongValue(pageLayoutDao.getThumbnailByLayoutId(layoutId, TenantContext.getCurrentTenantKey()));
    }

    @Override
    public String getThumbnailStringByLayoutId(Long layoutId) {
        return pageLayoutDao.getThumbnailByLayoutId(layoutId, TenantContext.getCurrentTenantKey());
    }

    @Override
    public PageLayoutEntity getLayoutByPageId(Long pageId, TerminalType terminalType, boolean isNoTenantPage) {
        return getLayoutByPageId(pageId, terminalType, isNoTenantPage, UserContext.getUserId(), TenantContext.getCurrentTenantKey());
    }

    @Override
    public PageLayoutEntity getLayoutByPageId(Long pageId, TerminalType terminalType, Long userId, String tenantKey) {
        return getLayoutByPageId(pageId, terminalType, false, userId, tenantKey);
    }

    @Override
    public PageLayoutEntity getLayoutByPageId(Long pageId, TerminalType terminalType, boolean isNoTenantPage, Long userId, String tenantKey) {
        return getLayoutByPageId(pageId, terminalType, isNoTenantPage, userId, tenantKey, true);
    }

    /**
     * Single-layout read for one terminal. It expands masters, fills properties, localizes and
     * styles the components, replaces component variables for the user, attaches datasets on the
     * dataset field, then recomputes theme data with a fallback from refTheme to defTheme. The DAO
     * result is dereferenced without a null check, so a page with no layout for this terminal ends
     * in a NullPointerException.
     */
    @Override
    public PageLayoutEntity getLayoutByPageId(Long pageId, TerminalType terminalType, boolean isNoTenantPage, Long userId, String tenantKey, boolean returnCusComp) {
        PageLayoutEntity pageLayout = pageLayoutDao.getLayoutByPageId(pageId, terminalType, isNoTenantPage, tenantKey);

        List<LayoutComponentEntity> comps = layoutComponentService.listByLayoutId(pageLayout.getId(), pageLayout.getBelongModule(), tenantKey, userId, isNoTenantPage, false, returnCusComp);
        comps = replaceMasterComponent(comps, pageLayout.getTerminalType(), pageLayout.getBelongModule(), tenantKey, userId);
        layoutComponentService.fillProperty(comps, pageLayout.getBelongModule(), userId, tenantKey);

        handleComps(pageLayout, comps, isNoTenantPage, pageLayout.getRefTheme(), userId, tenantKey);

        // Variable replacement runs after handleComps, on text that is already localized, and only
        // in this read path.
        ReplaceUtil.replaceComsVariable(comps, userId, tenantKey);

        // Unlike listLayoutByPageId, datasets go on the entity's dataset field rather than into
        // the config map.
        pageLayout.setDataset(pageDatasetService.getListByPageId(pageId, isNoTenantPage));
        pageLayout.setEcodeVersion(Util.getIntValue(pageLayout.getEcodeVersion(),1));
        pageLayout.setIsOutdate(layoutComponentCustomService.getIsOutdateByClientType(userId,
                pageLayout.getPageId(), tenantKey, terminalType));

        pageLayout.setComps(comps);

        // 返回主题数据
        Long themeId = Util.getLongValue(pageLayout.getRefTheme());
        // Example: refTheme -1 with defTheme 8 selects theme 8; any refTheme other than -1 is used
        // even when defTheme is set.
        if (themeId == -1L) {
            themeId = Util.getLongValue(pageLayout.getDefTheme());
        }

        // Styles and theme data are computed again for the chosen theme; the themeData set inside
        // handleComps is overwritten below, and getPageThemeData is called even when both theme
        // ids resolve to -1.
        Map<String, List<ComponentStyleEntity>> componentStyles = getComponentStyles(pageLayout.getComps(), isNoTenantPage, themeId, tenantKey);
        pageLayout.setCompStyles(componentStyles.get("compStyles"));
        Map<String, Object> pageThemeData = themeService.getPageThemeData(themeId, pageId, false, pageLayout.getBelongModule());

        List<ComponentStyleEntity> themeStyles = componentStyles.get("themeStyles");
        if (Util.isNotEmpty(themeStyles)) {
            List<Map<String, Object>> mapList = themeStyles.stream().map(JSONUtil::convertBeanToMap).collect(Collectors.toList());
            pageThemeData.put("refStyles", mapList);
        }
        pageLayout.setThemeData(pageThemeData);

        return pageLayout;
    }

    /**
     * Creates one layout row after making sure a page-extend record exists. The layout's pageId is
     * then set to the page-extend record's id, not to the page id passed in, which is why copy
     * reads createEntity.getPageId() as the page-extend id.
     */
    @Override
    public PageLayoutEntity create(PageLayoutEntity pageLayout) {
        // Tenant and creator already present on the entity take precedence over the request
        // context.
        String tenantKey = Util.isEmpty(pageLayout.getTenantKey()) ? TenantContext.getCurrentTenantKey() : pageLayout.getTenantKey();
        Long creator = pageLayout.getCreator() == null ? UserContext.getUserId() : pageLayout.getCreator();
        Timestamp currentTime = DateUtil.getTimestamp();

        PageExtendedEntity pageExtendedEntity = pageExtendService.createIfNotExist(pageLayout);

        // A fresh id is generated on every call, so any id already on the entity is discarded.
        pageLayout.setId(IdGenerator.generate());
        pageLayout.setPageId(pageExtendedEntity.getId());
        pageLayout.setBelongModule(pageExtendedEntity.getBelongModule());
        pageLayout.setCreator(creator);
        pageLayout.setCreateTime(currentTime);
        pageLayout.setTenantKey(tenantKey);
        pageLayoutDao.create(pageLayout);

        return pageLayout;
    }

    @Override
    public void createWithComps(PageLayoutEntity pageLayout) {
        createWithComps(pageLayout, false);
    }

    @Override
    public void createWithComps(PageLayoutEntity pageLayout, boolean asyncPublishFlag) {
        createWithComps(Lists.newArrayList(pageLayout), asyncPublishFlag);
    }

    /**
     * Runs after the layouts are inserted. For each layout that carries a source-code map, it
     * rewrites old component ids in the source code to the new ones and creates an ecode folder.
     * pageExtendMap here is keyed by page-extend id, which matches the layout's pageId as set by
     * fillInExtendPropsToLayout, and the entry's getPageId() gives the real page id for the ecode
     * record. Ecode id -1L sends createOrUpdateEcode to its create branch.
     */
    private void initSourceCode(List<PageLayoutEntity> pageLayouts, Map<Long, Map<String, String>> pageLayoutComponentIdMaps, boolean asyncPublishFlag, Map<Long, PageExtendedEntity> pageExtendMap, boolean ignoreECodeCheck) {
        for (PageLayoutEntity pageLayout : pageLayouts) {
            // Layouts without an id map get an empty map, which leaves their source code unchanged
            // by the replace.
            Map<String, String> componentIdMaps = MapUtils.getMap(pageLayoutComponentIdMaps, pageLayout.getId(), new HashMap<>());
            Map<String, Object> sourceCodeMap = pageLayout.getSourceCodeMap();
            if (sourceCodeMap != null) {
                String tenantKey = pageLayout.getTenantKey();
                //获取新复制的pageId
                PageExtendedEntity pageExtended = pageExtendMap.get(pageLayout.getPageId());
                Long pageId = pageExtended.getPageId();
                //把id都替换成新复制出来的id
                String sourceCode = ReplaceUtil.replace(Util.null2String(pageLayout.getSourceCode()), componentIdMaps);
                UpdateSourceCodeDto updateSourceCodeDto = new UpdateSourceCodeDto(pageId, sourceCode, pageLayout.getTerminalType(), pageLayout.getId(), -1L, asyncPublishFlag, pageLayout.getBelongModule(), pageLayout.getCreator(), tenantKey);
                updateSourceCodeDto.setIgnoreECodeCheck(ignoreECodeCheck);
                createOrUpdateEcode(updateSourceCodeDto);
            }
        }
    }

    //重置相应的配置，以做到id唯一性，并将页面扩展等信息回填到pageLayout中。
    private Map<String, String> fillInDependency(PageLayoutEntity pageLayout, Map<Long, PageExtendedEntity> pageExtendMap, String currentTenantKey, Long currentUserId, Map<String, String> datasetIdMap) {
        // fillInDependency prepares one layout for batch insert and returns its old-to-new
        // component id map. The map must be complete before the layout config is rewritten and
        // before any component id changes. fillInExtendPropsToLayout must run before the component
        // loop because it assigns the new layout id that handleComponentIds stamps on each
        // component.
        if (pageLayout.getComps() == null) {
            pageLayout.setComps(new ArrayList<>());
        }
        List<LayoutComponentEntity> comps = pageLayout.getComps();

        // Each component gets a new id from Util.getUUIDStartsWithLetter; for example, components
        // a and b get two fresh values, and a's pid b later becomes b's new value.
        Map<String, String> componentIdMaps = new HashMap<>();
        for (LayoutComponentEntity comp : comps) {
            componentIdMaps.put(comp.getId(), Util.getUUIDStartsWithLetter());
        }

        // Component ids are replaced first, then dataset ids from the map built in
        // createWithComps, both as string substitutions on the config text.
        if (Util.isNotEmpty(pageLayout.getConfig())) {
            pageLayout.setConfig(ReplaceUtil.replace(pageLayout.getConfig(), componentIdMaps));
            pageLayout.setConfig(ReplaceUtil.replace(pageLayout.getConfig(), datasetIdMap));
        }


        fillInExtendPropsToLayout(pageLayout, pageExtendMap, currentTenantKey, currentUserId);
        String tenantKey = pageLayout.getTenantKey();
        Long userId = pageLayout.getCreator();
        Timestamp currentTime = DateUtil.getTimestamp();

        for (int i = 0; i < comps.size(); i++) {
            LayoutComponentEntity layoutComponent = comps.get(i);
            handleComponentIds(layoutComponent, componentIdMaps, pageLayout.getId(), true);
            // showOrder is 1-based and follows list position, so the first component gets 1.
            layoutComponent.setShowOrder(i + 1);
            layoutComponent.setCreator(userId);
            layoutComponent.setTenantKey(tenantKey);
            layoutComponent.setCreateTime(currentTime);
        }

        return componentIdMaps;
    }

    /**
     * Assigns a new layout id and points the layout at its page-extend record, either an existing
     * one or one newly made by getPageExtend. Tenant and creator are filled from the caller when
     * the entity lacks them.
     */
    private void fillInExtendPropsToLayout(PageLayoutEntity pageLayout, Map<Long, PageExtendedEntity> pageExtendMap, String currentTenantKey, Long currentUserId) {
        String tenantKey = Util.isEmpty(pageLayout.getTenantKey()) ? currentTenantKey : pageLayout.getTenantKey();
        Long creator = pageLayout.getCreator() == null ? currentUserId : pageLayout.getCreator();
        Timestamp currentTime = DateUtil.getTimestamp();

        PageExtendedEntity pageExtendedEntity = getPageExtend(pageLayout, pageExtendMap, currentTenantKey, currentUserId);

        pageLayout.setId(IdGenerator.generate());
        pageLayout.setPageId(pageExtendedEntity.getId());
        pageLayout.setBelongModule(pageExtendedEntity.getBelongModule());
        pageLayout.setCreator(creator);
        pageLayout.setCreateTime(currentTime);
        pageLayout.setTenantKey(tenantKey);
    }

    /**
     * Looks up the page-extend record by the layout's pageId in the shared map. When it is absent,
     * builds one with a new id and defaults EB_PAGE and GRID, then stores it under that pageId so
     * later layouts of the same page reuse it. Example: PC and MOBILE layouts with pageId 100 and
     * no stored extend share one new record X, and both end with pageId X.
     */
    private PageExtendedEntity getPageExtend(PageLayoutEntity pageLayout, Map<Long, PageExtendedEntity> pageExtendMap, String currentTenantKey, Long currentUserId) {
        String tenantKey = Util.isEmpty(pageLayout.getTenantKey()) ? currentTenantKey : pageLayout.getTenantKey();
        Long creator = pageLayout.getCreator() == null ? currentUserId : pageLayout.getCreator();
        PageExtendedEntity pageExtendedEntity = pageExtendMap.get(pageLayout.getPageId());

        if (pageExtendedEntity == null) {
            pageExtendedEntity = new PageExtendedEntity();
            pageExtendedEntity.setId(IdGenerator.generate());
            pageExtendedEntity.setPageId(pageLayout.getPageId());
            pageExtendedEntity.setBelongModule(pageLayout.getBelongModule() != null ? pageLayout.getBelongModule() : BelongModule.EB_PAGE);
            pageExtendedEntity.setLayoutType(pageLayout.getLayoutType() == null ? LayoutType.GRID : pageLayout.getLayoutType());
            pageExtendedEntity.setCreator(creator);
            pageExtendedEntity.setCreateTime(DateUtil.getTimestamp());
            pageExtendedEntity.setTenantKey(tenantKey);
            pageExtendedEntity.setRefTheme(pageLayout.getRefTheme());
            pageExtendedEntity.setDefTheme(pageLayout.getDefTheme());
            // Mutating the caller's map is how createWithComps learns which page-extend records it
            // still has to insert.
            pageExtendMap.put(pageLayout.getPageId(), pageExtendedEntity);
        }
        return pageExtendedEntity;
    }

    @Override
    public void createByPortal(PageLayoutEntity pageLayout) {
        createWithComps(pageLayout);
    }

    @Override
    public void createWithComps(List<PageLayoutEntity> pageLayouts) {
        createWithComps(pageLayouts, false);
    }

    @Override
    public void createWithComps(List<PageLayoutEntity> pageLayouts, boolean asyncPublishFlag) {
        createWithComps(PageLayoutUpdateDto.builder().pageLayouts(pageLayouts).asyncPublishFlag(asyncPublishFlag).build());
    }

    /**
     * Batch creation, in this order: resolve stored page-extend records, give every incoming
     * dataset a new id, and remap ids on each layout and component through fillInDependency. Then
     * insert components, insert new page-extend records, insert layouts, save datasets and create
     * the ecode source. Only the steps from page-extend insertion onward are inside the try that
     * wraps failures in BusinessException.
     */
    @Override
    public void createWithComps(PageLayoutUpdateDto pageLayoutUpdateDto) {
        List<PageLayoutEntity> pageLayouts = pageLayoutUpdateDto.getPageLayouts();
        boolean asyncPublishFlag = pageLayoutUpdateDto.getAsyncPublishFlag();
        boolean returnRpcInvocation = BooleanUtils.isTrue(pageLayoutUpdateDto.getReturnRpcInvocation());

        StopWatch sw = new StopWatch("批量创建布局组件");
        sw.start("初始化布局参数");

        String tenantKey = TenantContext.getCurrentTenantKey();
        Long userId = UserContext.getUserId();

        // 查询pageId，如果存在，则不创建pageExtend，只创建pageLayout
        List<Long> extendIds = pageLayouts.stream().map(PageLayoutEntity::getPageId).filter(Objects::nonNull).collect(Collectors.toList());
        // Incoming pageIds are looked up as page-extend ids; a layout whose pageId matches a
        // stored extend reuses it, so only the layout row is created for it.
        List<PageExtendedEntity> pageExtendedEntityList = extendIds.isEmpty() ? new ArrayList<>() : pageExtendDao.getExtendListByIds(extendIds, tenantKey, false);

        Map<Long, PageExtendedEntity> pageExtendMap = pageExtendedEntityList.stream().collect(Collectors.toMap(PageExtendedEntity::getId, v -> v));
        // Snapshot of the ids that already exist, subtracted later to find the extends that still
        // need inserting.
        Set<Long> existPageExtends = new HashSet<>(pageExtendMap.keySet());

        //处理数据集相关逻辑
        Map<String, String> datasetIdMap = new HashMap<>();
        List<Map<String, Object>> pageDatasets = new ArrayList<>();

        // Each dataset in a layout's config gets a new generated id. The old-to-new string pairs
        // feed fillInDependency, which rewrites the references in the layout config. The datasets
        // are then removed from the config so they are stored as datasets rather than as layout
        // config.
        for (PageLayoutEntity pageLayoutEntity : pageLayouts) {
            Map<String, Object> configMap = pageLayoutEntity.getConfigMap();
            List<Map<String, Object>> datasetList = (List<Map<String, Object>>) configMap.get("dataset");
            if (datasetList == null || datasetList.size() == 0){
                continue;
            }
            for (Map<String, Object> dataset : datasetList) {
                Long newDatasetId = IdGenerator.generate();
                datasetIdMap.put(String.valueOf(dataset.get("id")), String.valueOf(newDatasetId));
                dataset.put("id", newDatasetId);
                pageDatasets.add(dataset);
            }
            configMap.remove("dataset");
            pageLayoutEntity.setConfigMap(configMap);
        }

        // Keyed by the new layout id that fillInDependency assigns; the merge function only runs
        // if two layouts ended with the same id.
        Map<Long, Map<String, String>> pageLayoutComponentIdMaps = pageLayouts.stream().flatMap(pageLayout -> {
            Map<Long, Map<String, String>> hashMap = new HashMap<>(1);
            // 填充依赖信息
            Map<String, String> componentIdMap = fillInDependency(pageLayout, pageExtendMap, tenantKey, userId, datasetIdMap);
            hashMap.put(pageLayout.getId(), componentIdMap);
            extendIds.add(pageLayout.getPageId());
            return hashMap.entrySet().stream();
        }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (v1, v2) -> {
            v1.putAll(v2);
            return v1;
        }));

        sw.stop();

        sw.start("插入组件数据提交");
        // Components are inserted before layouts and page extends exist, in batches of 100; for
        // example, 250 components become batches of 100, 100 and 50.
        List<LayoutComponentEntity> createComps = pageLayouts.stream().flatMap(pageLayout -> pageLayout.getComps().stream()).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(createComps)) {
            insertCompsData(tenantKey, Lists.partition(createComps, 100));
        }
        sw.stop();

        try {
            // 批量插入数据
            Map<Long, PageExtendedEntity> copyPageExtendMap = new HashMap<>(pageExtendMap);
            // The copy made just before keeps both reused and new extends for the source-code
            // step; after this removal pageExtendMap holds only extends created by getPageExtend.
            pageExtendMap.keySet().removeAll(existPageExtends);

            sw.start("插入pageExtend数据");
            List<PageExtendedEntity> needCreatePageExtends = new ArrayList<>(pageExtendMap.values());
            if (!CollectionUtils.isEmpty(needCreatePageExtends)) {
                if (log.isDebugEnabled()) {
                    log.debug("pageExtend数据，:{}", needCreatePageExtends.stream().map(a -> String.valueOf(a.getId())).collect(Collectors.joining(",")));
                }
                pageExtendDao.batchCreate(needCreatePageExtends);
            }
            sw.stop();

            sw.start("插入布局数据");
            if (!CollectionUtils.isEmpty(pageLayouts)) {
                pageLayoutDao.batchCreate(pageLayouts);
            }
            sw.stop();

            sw.start("-->保存数据集");
            // Datasets are saved only when a new page-extend was created, and all of them go to
            // the page of the first new one; when every extend already existed, nothing is saved
            // here.
            if (!CollectionUtils.isEmpty(needCreatePageExtends)) {
                updatePageDataset(pageDatasets, needCreatePageExtends.get(0).getPageId(), tenantKey);
            }
            sw.stop();

            sw.start("初始化源码");
            // Re-keys the extends by their own id because each layout's pageId now holds a
            // page-extend id.
            Invoker initEcodeSourceCode = () -> {
                Map<Long, PageExtendedEntity> pageExtendIdMap = copyPageExtendMap.values().stream().collect(Collectors.toMap(k -> k.getId(), v -> v));
                initSourceCode(pageLayouts, pageLayoutComponentIdMaps, asyncPublishFlag, pageExtendIdMap, pageLayoutUpdateDto.getIgnoreECodeCheck());
            };
            // With returnRpcInvocation the source-code step is handed back on the DTO for the
            // caller to invoke later; otherwise it runs now.
            if (returnRpcInvocation) {
                pageLayoutUpdateDto.setAfterMethodRpcInvoker(initEcodeSourceCode);
            } else {
                initEcodeSourceCode.invoke();
            }
            sw.stop();
        } catch (Exception e) {
            // Failures in the extend, layout, dataset or source-code steps surface as
            // BusinessException; the component inserts happen before this block and are not
            // wrapped.
            throw new BusinessException(e);
        }
        log.debug(sw.prettyPrint());
    }

    /**
     * Inserts each partition with one batchCreate call, in partition order.
     */
    private void insertCompsData(String tenantKey, List<List<LayoutComponentEntity>> compsPartition) {
        for (int i = 0; i < compsPartition.size(); i++) {
            List<LayoutComponentEntity> componentEntities = compsPartition.get(i);
            layoutComponentService.batchCreate(componentEntities, tenantKey);
        }
    }

    /**
     * These overloads build a PageLayoutUpdateDto with revert false, isCopy false and no oldPageId
     * unless the caller supplies them.
     */
    @Override
    public void updateLayouts(Long pageId, List<PageLayoutEntity> pageLayouts) {
        updateLayouts(PageLayoutUpdateDto.builder().pageId(pageId).pageLayouts(pageLayouts).revert(false).tenantKey(TenantContext.getCurrentTenantKey()).userId(UserContext.getUserId()).isCopy(false).oldPageId(null).build());
    }

    @Override
    public void updateLayouts(Long pageId, List<PageLayoutEntity> pageLayouts, String tenantKey, Long userId) {
        updateLayouts(PageLayoutUpdateDto.builder().pageId(pageId).pageLayouts(pageLayouts).revert(false).tenantKey(tenantKey).userId(userId).isCopy(false).oldPageId(null).build());
    }

    @Override
    public void updateLayouts(Long pageId, List<PageLayoutEntity> pageLayouts, boolean revert) {
        updateLayouts(PageLayoutUpdateDto.builder().pageId(pageId).pageLayouts(pageLayouts).revert(revert).tenantKey(TenantContext.getCurrentTenantKey()).userId(UserContext.getUserId()).isCopy(false).oldPageId(null).build());
    }

    @Override
    public void updateLayouts(Long pageId, List<PageLayoutEntity> pageLayouts, boolean revert, String currentTenantKey, Long userId, boolean isCopy, Long oldPageId) {
        log.debug("updateLayouts-> userId: {}, tenantKey: {}, pageId: {}, pageLayouts: {}", userId, currentTenantKey, pageId, JSONUtil.stringify(pageLayouts));
        updateLayouts(PageLayoutUpdateDto.builder()
                .pageId(pageId)
                .pageLayouts(pageLayouts)
                .revert(revert)
                .tenantKey(currentTenantKey)
                .userId(userId)
                .isCopy(isCopy)
                .oldPageId(oldPageId).build()
        );
    }

    /**
     * Saves a designer edit incrementally. It checks that the layouts belong to the page, diffs
     * each layout's incoming components against stored rows into delete, insert and update lists,
     * and applies them. It then updates master templates and outdated flags and saves datasets
     * unless copying. Last, it saves source code now or deferred, syncs multilingual labels, bumps
     * the page version and merges logic-flow ecode when logic-flow ids changed.
     */
    @Override
    public void updateLayouts(PageLayoutUpdateDto updateLayoutDto) {
        Long pageId = updateLayoutDto.getPageId();
        List<PageLayoutEntity> pageLayouts = updateLayoutDto.getPageLayouts();
        boolean returnRpcInvocation = BooleanUtils.isTrue(updateLayoutDto.getReturnRpcInvocation());
        boolean revert = updateLayoutDto.isRevert();
        String currentTenantKey = updateLayoutDto.getTenantKey();
        Long userId = updateLayoutDto.getUserId();
        boolean isCopy = updateLayoutDto.isCopy();
        Long oldPageId = updateLayoutDto.getOldPageId();

        log.debug("updateLayouts-> userId: {}, tenantKey: {}, pageId: {}, isCopy: {}, pageLayouts: {}", userId, currentTenantKey, pageId, isCopy, JSONUtil.stringify(pageLayouts));
        StopWatch stopWatch = new StopWatch("设计器保存sdk====>");

        stopWatch.start("-->数据检测  ");
        // Rejects the save when a component belongs to another layout or the layouts do not map to
        // exactly this page; see checkData.
        if (!checkData(pageId, pageLayouts, currentTenantKey)) {
            throw new BusinessException(SystemEnv.getHtmlLabelName(56952, "页面id和布局信息不匹配")).setLogParam(pageId, JSONUtil.stringify(pageLayouts));
        }
        stopWatch.stop();

        Timestamp currentTime = DateUtil.getTimestamp();

        stopWatch.start("-->获取原始数据并遍历布局，获取需要处理的组件  ");
        Set<String> outDateLayoutIds = new HashSet<>();
        List<PageLayoutEntity> originalPageLayouts = pageLayoutDao.listLayoutByPageId(pageId, currentTenantKey);
        // The tenant key of the first stored layout is used for every write below, replacing the
        // one from the DTO; a page with no stored layouts makes get(0) throw.
        String tenantKey = originalPageLayouts.get(0).getTenantKey();
        Map<Long, PageLayoutEntity> originalPageLayoutMap = originalPageLayouts.stream().collect(Collectors.toMap(PageLayoutEntity::getId, layout -> layout));

        List<String> deleteIds = new ArrayList<>();
        List<LayoutComponentEntity> increase = new ArrayList<>();
        List<LayoutComponentEntity> updateData = new ArrayList<>();

        // Master components collected across all layouts: master id, then terminal type name, then
        // a list with the root component first.
        Map<Long, Map<String, List<LayoutComponentEntity>>> masterComponentMap = new HashMap<>();

        List<Map<String, Object>> datasetList = new ArrayList<>();
        // Ends as the last layout's module; only that value decides below whether master templates
        // are updated, which is skipped for BI.
        BelongModule moduleType = BelongModule.EB_PAGE;
        for (PageLayoutEntity pageLayout : pageLayouts) {
            moduleType = pageLayout.getBelongModule();

            //处理数据集相关逻辑
            Map<String, Object> configMap = pageLayout.getConfigMap();
            // Datasets sent back inside the config, as listLayoutByPageId placed them, are
            // collected across layouts and removed from the config before it is saved.
            if(configMap.get("dataset") instanceof Collection){
                datasetList.addAll(MapUtils.getList(configMap, "dataset"));
                configMap.remove("dataset");
                pageLayout.setConfigMap(configMap);
            }

            List<LogEntity> logEntities = new ArrayList<>();
            // Revert and copy still save the layout but add no edit or add log entries; delete
            // entries are added in every mode.
            boolean isPageEdit = !revert && !isCopy; //非复制和还原操作的编辑都要打印日志
            TerminalType terminalType = pageLayout.getTerminalType();

            Map<String, LayoutComponentEntity> originalCompMap = new HashMap<>();
            PageLayoutEntity originalPageLayout = originalPageLayoutMap.get(pageLayout.getId());
            List<LayoutComponentEntity> originalComps = layoutComponentDao.listByLayoutId(pageLayout.getId(), false, userId, tenantKey);
            if (originalComps.size() > 0) {
                originalCompMap = originalComps.stream().collect(Collectors.toMap(LayoutComponentEntity::getId, com -> com));
            }

            // Only stored rows with deleteType 0 count for the outdated check, while the delete
            // diff below uses every stored row.
            List<LayoutComponentEntity> layoutComps = pageLayout.getComps();
            //获取没有被删除的布局组件id
            Set<String> orgCompIds = originalComps.stream().filter(comp -> comp.getDeleteType() == 0).map(LayoutComponentEntity::getId).collect(Collectors.toSet());

            //判断自定义组件是否需要修改isOutdate字段，组件或hidden发生变化时都修改isOutdate
            boolean isOutDate = true;
            // A layout is outdated unless the incoming ids equal the live stored ids as sets and
            // each component's layout.hidden value, defaulting to "false", is unchanged. Example:
            // stored {a,b} and incoming {b,a} with the same hidden values is not outdated; adding
            // c, or switching a to hidden, marks it outdated. A null component list also marks it
            // outdated.
            if (layoutComps != null) {
                List<String> layoutCompIds = layoutComps.stream().map(LayoutComponentEntity::getId).collect(Collectors.toList());
                if (orgCompIds.size() == layoutCompIds.size() && orgCompIds.containsAll(layoutCompIds)) {
                    Map<String, String> orgCompMap = originalComps.stream().filter(comp -> comp.getDeleteType() == 0).collect(Collectors.toMap(LayoutComponentEntity::getId, com -> Util.null2String(((Map) com.getConfigMap().get("layout")).get("hidden"), "false")));
                    Map<String, String> layoutCompMap = layoutComps.stream().collect(Collectors.toMap(LayoutComponentEntity::getId, com -> Util.null2String(((Map) com.getConfigMap().get("layout")).get("hidden"), "false")));
                    if (orgCompMap.equals(layoutCompMap)) {
                        isOutDate = false;
                    }
                }
            }
            if (isOutDate) {
                outDateLayoutIds.add(Util.null2String(pageLayout.getId()));
            }

            //增量处理布局
            boolean needUpdateLayout = true;
            // For a normal edit the layout row is written only when its config text differs, with
            // null read as empty; revert and copy always write it.
            if (isPageEdit) {
                // 判断是否需要修改layout
                needUpdateLayout = !Util.null2String(originalPageLayout.getConfig()).equals(Util.null2String(pageLayout.getConfig()));
                if (needUpdateLayout) {
                    // 生成日志，每次更新布局时都加入
                    logEntities.add(LogEntity.buildEntity(String.valueOf(pageId), null, LogOperateType.editPortalPage, pageLayout.getTerminalType(), userId, tenantKey));
                }
            }
            if (needUpdateLayout) {
                pageLayout.setUpdateTime(currentTime);
                pageLayout.setTenantKey(tenantKey);
                pageLayoutDao.update(pageLayout);
            }

            //增量处理布局组件
            List<String> existIds = new ArrayList<>();
            List<LayoutComponentEntity> comps = pageLayout.getComps();
            // Position in the incoming list becomes showOrder before the diff, so moving a
            // component changes its showOrder and counts as a change in componentHasChanged.
            for (int i = 0; i < comps.size(); i++) {
                LayoutComponentEntity layoutComponent = comps.get(i);
                layoutComponent.setLayoutId(pageLayout.getId());
                layoutComponent.setShowOrder(i + 1);
                layoutComponent.setTenantKey(tenantKey);
                String layoutComponentName = layoutComponent.getConfigMap() == null ? "" : Util.null2String(layoutComponent.getConfigMap().get("title"));

                //获取母板组件信息，分类存放
                Map<String, Object> master = layoutComponent.getMaster();
                // Master-template components are grouped per master and terminal. Non-root members
                // (root false or missing) are only collected and skip the diff, so they are
                // neither inserted nor updated. Since their ids never reach existIds, a stored row
                // with such an id lands in deleteIds. The root goes first in its list, is tagged
                // with masterComponent, and is then diffed like any other component.
                if (Util.isNotEmpty(master)) {
                    Long masterId = Util.getLongValue(master.get("id"));
                    Boolean masterRoot = (Boolean) master.get("root");
                    Map<String, List<LayoutComponentEntity>> masterComponentLayoutMap = masterComponentMap.get(masterId);
                    if (masterComponentLayoutMap == null) {
                        masterComponentLayoutMap = new HashMap<>();
                        masterComponentMap.put(masterId, masterComponentLayoutMap);
                    }
                    List<LayoutComponentEntity> masterComponentList = masterComponentLayoutMap.get(terminalType.name());
                    if (masterComponentList == null) {
                        masterComponentList = new ArrayList<>();
                        masterComponentLayoutMap.put(terminalType.name(), masterComponentList);
                    }
                    if (masterRoot == null || !masterRoot) {
                        masterComponentList.add(layoutComponent);
                        continue;
                    } else {
                        masterComponentList.add(0, layoutComponent);
                        layoutComponent.setMasterComponent(Util.getLongValue(masterId));
                    }
                }

                // A stored id makes the component an update candidate, written only when
                // componentHasChanged says so; an unknown id is new and is inserted with creator
                // and createTime.
                if (originalCompMap.containsKey(layoutComponent.getId())) {
                    //处理增量
                    LayoutComponentEntity originalComp = originalCompMap.get(layoutComponent.getId());
                    if (componentHasChanged(originalComp, layoutComponent)) {
                        if (isPageEdit) {
                            // 生成日志，每次更新时都加入
                            logEntities.add(LogEntity.buildEntity(null, layoutComponentName, LogOperateType.editElement, pageLayout.getTerminalType(), userId, tenantKey, null, originalComp, layoutComponent));
                        }
                        layoutComponent.setUpdateTime(currentTime);
                        // 过滤出被修改的
                        updateData.add(layoutComponent);
                    }
                } else {
                    layoutComponent.setCreator(userId);
                    layoutComponent.setCreateTime(currentTime);
                    increase.add(layoutComponent);

                    if (isPageEdit) {
                        //生成日志
                        logEntities.add(LogEntity.buildEntity(null, layoutComponentName, LogOperateType.addElement, pageLayout.getTerminalType(), userId, tenantKey));
                    }
                }
                existIds.add(layoutComponent.getId());
            }

            // 找出被删除的
            for (String comId : originalCompMap.keySet()) {
                // Any stored id not seen in the incoming list is deleted, and a delete entry
                // carrying the old title is logged.
                if (!existIds.contains(comId)) {
                    deleteIds.add(comId);
                    LayoutComponentEntity layoutComponentEntity = originalCompMap.get(comId);
                    String layoutComponentName = layoutComponentEntity.getConfigMap() == null ? "" : Util.null2String(layoutComponentEntity.getConfigMap().get("title"));
                    logEntities.add(LogEntity.buildEntity(null, layoutComponentName, LogOperateType.deleteElement, pageLayout.getTerminalType(), userId, tenantKey));
                }
            }
        }
        stopWatch.stop();

        // Writes run in a fixed order: deletes, inserts in batches of 100, updates, master
        // templates, then outdated flags set to 1 on the layouts found above.
        if (deleteIds.size() > 0) {
            layoutComponentService.deleteByIds(deleteIds, tenantKey);
        }
        if (increase.size() > 0) {
            insertCompsData(tenantKey, Lists.partition(increase, 100));
        }
        if (updateData.size() > 0) {
            layoutComponentService.batchUpdate(updateData, tenantKey);
        }
        if (!masterComponentMap.isEmpty() && moduleType !=BelongModule.BI) {
            masterTemplateSerivce.update(masterComponentMap, tenantKey);
        }
        if (outDateLayoutIds.size() > 0) {
            layoutComponentCustomService.changeIsOutdateByLayoutIds(new ArrayList<>(outDateLayoutIds), 1, null);
        }
        // Datasets are saved on every non-copy save; when no layout carried a "dataset" collection
        // the list is empty, and updatePageDataset then deletes all of the page's datasets.
        if(!isCopy){
            // 保存数据集
            stopWatch.start("-->保存数据集");
            updatePageDataset(datasetList, pageId, tenantKey);
            stopWatch.stop();
        }

        stopWatch.start("-->保存布局源码  ");
        // The stored layouts read before the writes are passed in, so saveSourceCode compares
        // incoming source against pre-save values; the page version is not bumped there because it
        // is bumped below.
        Invoker invoker = new Invoker() {
            @Override
            public void invoke() {
                saveSourceCode(pageId, originalPageLayoutMap, pageLayouts, isCopy, oldPageId, false, updateLayoutDto.getIgnoreECodeCheck(), userId, tenantKey);
            }
        };
        if (returnRpcInvocation) {
            updateLayoutDto.setAfterMethodRpcInvoker(invoker);
        } else {
            invoker.invoke();
        }
        stopWatch.stop();

        stopWatch.start("-->同步多语音  ");
        // Label maps are prepared here and pushed on a background thread, so those remote calls do
        // not delay the save.
        syncMultilingual(pageId, userId, tenantKey, pageLayouts);
        stopWatch.stop();
        stopWatch.start("-->更新页面版本");
        pageExtendService.updatePageVersion(Collections.singletonList(pageId), tenantKey);
        stopWatch.stop();

        stopWatch.start("-->处理逻辑流");
        List<Long> layoutIds = pageLayouts.stream().map(PageLayoutEntity::getId).collect(Collectors.toList());
        // Stored ExecLogicFlow values per layout, which mergeLogicEcode compares with the values
        // derived from the saved components.
        Map<Long, Set<String>> layoutValueIdsMap = layoutComponentPropService.listValueByLayoutIdsAndKey(layoutIds, ActionType.ExecLogicFlow.name(), tenantKey);

        //如果布局组件逻辑流属性变化，合并更新pagelayout的ecode
        mergeLogicEcode(pageLayouts, layoutValueIdsMap, userId, tenantKey);

        stopWatch.stop();
        log.debug(stopWatch.prettyPrint());
    }

    @Override
    public void saveThumbnail(Long layoutId, String fileId) {
        pageLayoutDao.saveThumbnail(layoutId, fileId, DateUtil.getTimestamp(), TenantContext.getCurrentTenantKey());
    }

    /**
     * Saves source code for one terminal's layout, updating the ecode folder the layout already
     * references or creating a new one.
     */
    @Override
    public void saveSourceCode(Long pageId, String sourceCode, TerminalType terminalType, Long userId, String tenantKey) {
        PageLayoutEntity pageLayout = pageLayoutDao.getLayoutByPageId(pageId, terminalType, false, tenantKey);

        createOrUpdateEcode(new UpdateSourceCodeDto(pageId, sourceCode, terminalType, pageLayout.getId(), pageLayout.getEcodeId(), false, pageLayout.getBelongModule(), userId, tenantKey));
    }

    /**
     * Both of these public overloads reload the stored layouts themselves and ask for a page
     * version bump after each saved source.
     */
    @Override
    public void saveSourceCode(Long pageId, List<PageLayoutEntity> pageLayouts, Long userId, String tenantKey, boolean isCopy, Long oldPageId) {
        saveSourceCode(pageId, null, pageLayouts, isCopy, oldPageId, true, false, userId, tenantKey);
    }

    @Override
    public void saveSourceCode(PageLayoutUpdateDto updateLayoutDto) {
        saveSourceCode(updateLayoutDto.getPageId(), null, updateLayoutDto.getPageLayouts(), updateLayoutDto.isCopy(), updateLayoutDto.getOldPageId(), true, updateLayoutDto.getIgnoreECodeCheck(),
                updateLayoutDto.getUserId(),
                updateLayoutDto.getTenantKey());
    }

    /**
     * Writes source code for each layout whose source map is present when its text changed, when
     * copying, or when the incoming layout has no ecode id yet (-1). When copying, ecode id -1L
     * sends createOrUpdateEcode to its create branch. With oldPageId set, each substring equal to
     * the old page id in the ecode text is replaced by the new one; for example, oldPageId 100 and
     * pageId 200 turn "100" into "200".
     */
    private void saveSourceCode(Long pageId, Map<Long, PageLayoutEntity> originalPageLayoutMap, List<PageLayoutEntity> pageLayouts, boolean isCopy, Long oldPageId, boolean updatePageVersion,
                                boolean ignoreECodeCheck,
                                Long userId,
                                String tenantKey) {
        if (originalPageLayoutMap == null) {
            List<PageLayoutEntity> originalPageLayouts = pageLayoutDao.listLayoutByPageId(pageId, tenantKey);
            originalPageLayoutMap = originalPageLayouts.stream().collect(Collectors.toMap(PageLayoutEntity::getId, layout -> layout));
        }
        for (PageLayoutEntity pageLayout : pageLayouts) {
            Map<String, Object> sourceCode = pageLayout.getSourceCodeMap();
            PageLayoutEntity orgPageLayout = originalPageLayoutMap.get(pageLayout.getId());
            // For a non-copy save the stored layout is dereferenced here, so originalPageLayoutMap
            // must hold every incoming layout id.
            Long ecodeId = isCopy ? -1L : Util.getLongValue(orgPageLayout.getEcodeId());

            //判断源码是否变化
            if (sourceCode != null && (!Util.null2String(pageLayout.getSourceCode()).equals(orgPageLayout.getSourceCode()) || isCopy || Util.getLongValue(pageLayout.getEcodeId()) == -1)) {
                TerminalType clientType = pageLayout.getTerminalType();
                //得到源码字符串
                String eCode = Util.null2String(sourceCode.get("ecode"));

                if (oldPageId != null) {
                    eCode = eCode.replace(Util.null2String(oldPageId), Util.null2String(pageId));
                    sourceCode.put("ecode", eCode);
                }
                // Nothing is written when the ecode is empty and the layout never had stored
                // source.
                if ("".equals(eCode) && orgPageLayout.getSourceCode() == null) {
                    continue;
                }

                // The whole source map is serialized, so the replaced ecode is what gets stored;
                // the layout id and module come from the stored layout.
                UpdateSourceCodeDto updateSourceCodeDto = new UpdateSourceCodeDto(pageId, JSONUtil.stringify(sourceCode), clientType, orgPageLayout.getId(), ecodeId, false, orgPageLayout.getBelongModule(), userId, tenantKey);
                updateSourceCodeDto.setIgnoreECodeCheck(ignoreECodeCheck);
                updateSourceCodeDto.setUpdatePageVersion(updatePageVersion);
                createOrUpdateEcode(updateSourceCodeDto);
            }
        }
    }

    /**
     * Not part of the interface; belongModule is passed as null here, so the created code entries
     * carry no module name.
     */
    public void saveSourceCode(Long pageId, String sourceCode, String eCode, TerminalType terminalType, Long ecodeId, String layoutId, Long userId, String tenantKey) {
        createOrUpdateEcode(new UpdateSourceCodeDto(pageId, sourceCode, terminalType, Util.getLongValue(layoutId), ecodeId, false, null, userId, tenantKey));
    }

    /**
     * Pushes a layout's source code to the ecode service and stores it on the layout. It parses
     * the source JSON, swaps an embedded old page id for the current one, and URL-decodes and
     * parses the ecode into js and css parts. It refuses to save when js content exists without
     * compiled output, then Base64-encodes both parts and updates the existing folder or creates
     * one. Finally it saves the source text on the layout row. Errors are logged, persisted
     * through logPersistService and rethrown.
     */
    @Override
    public void createOrUpdateEcode(UpdateSourceCodeDto updateSourceCodeDto) {
        Long pageId = updateSourceCodeDto.getPageId();
        Long ecodeId = updateSourceCodeDto.getEcodeId();
        Long userId = updateSourceCodeDto.getUserId();
        Long layoutId = updateSourceCodeDto.getLayoutId();
        String tenantKey = updateSourceCodeDto.getTenantKey();
        BelongModule belongModule = updateSourceCodeDto.getBelongModule();
        String sourceCode = updateSourceCodeDto.getSourceCode();
        boolean asyncPublishFlag = updateSourceCodeDto.isAsyncPublishFlag();
        TerminalType terminalType = updateSourceCodeDto.getTerminalType();
        boolean ignoreCheck = updateSourceCodeDto.getIgnoreECodeCheck();

        Map<String, Object> sourceCodeMap = JSONUtil.parse(sourceCode, Map.class);
        // An empty or unparsable map ends the call without storing anything.
        if (Util.isEmpty(sourceCodeMap)) {
            return;
        }
        String eCode = Util.null2String(sourceCodeMap.get("ecode"));

        try {
            if (!"".equals(Util.null2String(eCode))) {
                // getOldPageId returns -1L when no embedded page id is found; otherwise both the
                // ecode and the full source text get the old id replaced, so the stored source
                // matches the new page.
                Long oldPageId = getOldPageId(eCode);
                //替换老id为新id
                if (oldPageId != -1L) {
                    eCode = eCode.replace(Util.null2String(oldPageId), Util.null2String(pageId));
                    sourceCode = sourceCode.replace(Util.null2String(oldPageId), Util.null2String(pageId));
                }
            }

            //得到源码字符串
            eCode = UriUtils.decode(eCode, StandardCharsets.UTF_8.name());

            // The ecode was percent-decoded as UTF-8 just above; it is parsed here as JSON with
            // "js" and "css" sections, and these empty maps remain if parsing fails.
            Map<String, Object> eCodeMap = new HashMap<>();
            Map<String, Object> jsCodeMap = new HashMap<>();
            Map<String, Object> cssCodeMap = new HashMap<>();

            boolean isEmpty = false;
            try {
                eCodeMap = JSONUtil.parse(eCode, Map.class);
                jsCodeMap = (Map<String, Object>) eCodeMap.get("js");
                cssCodeMap = (Map<String, Object>) eCodeMap.get("css");
            } catch (Exception e) {
                // A parse failure is only logged: isEmpty then blocks the create branch, but an
                // existing folder is still updated and the source text is still saved.
                isEmpty = true;
                log.error("源码为空或者参数异常,pageId: {}, ecode: {}, errMsg: {}", pageId, eCode, e.getMessage());
            }

            // Example: js content "let a=1" with an empty compiledContent returns before any
            // write, so neither the folder nor the layout source is saved; empty content with
            // empty compiled output passes through.
            String compiledContent = Util.null2String(jsCodeMap.get("compiledContent"));
            String content = Util.null2String(jsCodeMap.get("content"));
            // 如果源码不为空而编译后的源码为空，说明编译异常，返回，不保存
            if (!"".equals(content) && "".equals(compiledContent)) {
                return;
            }

            // Contents are sent Base64-encoded from their UTF-8 bytes.
            String jsContent = Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8));
            String jsCompiledContent = Base64.getEncoder().encodeToString(compiledContent.getBytes(StandardCharsets.UTF_8));

            String cssContent = Base64.getEncoder().encodeToString(Util.null2String(cssCodeMap.get("content")).getBytes(StandardCharsets.UTF_8));
            String cssCompiledContent = Base64.getEncoder().encodeToString(Util.null2String(cssCodeMap.get("compiledContent")).getBytes(StandardCharsets.UTF_8));

            //新建或者更新
            CodeDto js = new CodeDto(jsContent, jsCompiledContent, ".js");
            js.setState("n");
            js.setName("index");
            CodeDto css = new CodeDto(cssContent, cssCompiledContent, ".css");
            css.setState("n");
            css.setName("index");

            if (belongModule != null) {
                js.setModuleName(belongModule.name());
                css.setModuleName(belongModule.name());
            }


            FolderDto queryObj = new FolderDto();
            queryObj.setId(ecodeId);
            queryObj.setCreator(userId);
            queryObj.setTenantKey(tenantKey);

            // Updates only when the id is real and the remote query still finds the folder.
            // Otherwise a new folder is built from the layout id, type "C" and the ecode, and the
            // returned id is saved on the layout row for this page and terminal.
            if (ecodeId != null && ecodeId != -1L && ecodeServiceRemote.query(queryObj) != null) {
                FolderDto appNew = new FolderDto(ecodeId);
                appNew.setCodeJson(eCode);
                appNew.setChildCodes(Arrays.asList(js, css));
                appNew.setTenantKey(tenantKey);

                appNew.setCreator(userId);
                appNew.setReleaseFlag("y");
                ecodeServiceRemote.update(appNew, ignoreCheck);
            } else if (!isEmpty) {
                String type = "C";
                FolderDto app = new FolderDto(Util.null2String(layoutId), type, eCode);
                app.setChildCodes(Arrays.asList(js, css));
                app.setTenantKey(tenantKey);

                app.setCreator(userId);
                app.setReleaseFlag("y");
                // asyncPublishFlag affects only newly created folders; the update branch does not
                // set it.
                if (asyncPublishFlag) {
                    app.setAsyncPublishFlag("y");
                }
                ecodeId = ecodeServiceRemote.create(app, ignoreCheck);
                pageLayoutDao.saveEcodeId(pageId, terminalType, ecodeId, DateUtil.getTimestamp(), tenantKey);
            }
            // Runs after an update, after a create, and when neither happened, so the layout's
            // source text is stored whenever this point is reached.
            pageLayoutDao.saveSourceCode(pageId, terminalType, sourceCode, DateUtil.getTimestamp(), tenantKey);

            // 当源码变化时，更新页面版本
            if (updateSourceCodeDto.getUpdatePageVersion()) {
                pageExtendService.updatePageVersion(Collections.singletonList(pageId), tenantKey);
            }
        } catch (Exception e) {
            log.error("err", e);
            // Persists the exception with the page id before rethrowing it to the caller.
            logPersistService.save(e, PageLayoutServiceImpl.class, "saveSourceCode", null, e.getStackTrace(), new Object[]{pageId});
            throw e;
        }
    }

    /**
     * Remaps a component's own id, pid and refCompId through componentIdMaps and sets its layout
     * id; a value absent from the map becomes null. Example: with {a→A, b→B}, component a with pid
     * b becomes A with pid B, while a pid outside the map becomes null. The type-specific handler
     * then rewrites ids inside the config; handler failures are logged and leave the config as far
     * as the handler got.
     */
    @Override
    public void handleComponentIds(LayoutComponentEntity comp, Map<String, String> componentIdMaps, Long layoutId, boolean processId) {
        comp.setId(componentIdMaps.get(comp.getId()));
        comp.setPid(componentIdMaps.get(comp.getPid()));
        comp.setRefCompId(componentIdMaps.get(comp.getRefCompId()));
        comp.setLayoutId(layoutId);

        String type = comp.getType();
        Map<String, Object> config = comp.getConfigMap();
        try {
            AbstractComponentHandler handler = ComsHandlerUtil.getHandler(type);
            handler.handleComponentByCopy(config, componentIdMaps);
            handler.commonHandleByCopy(config, componentIdMaps, processId);
        } catch (Exception e) {
            log.error("error", e);
        }
        comp.setConfigMap(config);
    }

    /**
     * Soft-deletes or restores a page in one transaction that rolls back on any exception. The
     * order is: components of each layout, then custom components, layouts, and finally the
     * page-extend record.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeDeleteTypeByPageId(Long pageId, int deleteType) {
        changeDeleteTypeByPageId(pageId, deleteType, TenantContext.getCurrentTenantKey());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeDeleteTypeByPageId(Long pageId, int deleteType, String tenantKey) {
        List<PageLayoutEntity> pageLayouts = pageLayoutDao.listLayoutByPageId(pageId, tenantKey);

        for (PageLayoutEntity pageLayout : pageLayouts) {
            layoutComponentService.changeDeleteTypeByPageId(pageLayout.getId(), deleteType);
        }

        layoutComponentCustomService.changeDeleteTypeByPageId(pageId, deleteType, tenantKey);

        pageLayoutDao.changeDeleteTypeByPageId(pageId, deleteType, DateUtil.getTimestamp(), tenantKey);
        pageExtendService.changeDeleteTypeByPageId(pageId, deleteType);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void init(PageEntity pageEntity) {
        init(pageEntity, BelongModule.EB_PAGE);
    }

    /**
     * Creates one empty layout (null config) per terminal in the page's terminal scope through
     * create, so each call also ensures the page-extend record exists.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void init(PageEntity pageEntity, BelongModule moduleType) {
        for (TerminalType terminalType : pageEntity.getTerminalScopes()) {
            PageLayoutEntity pageLayout = new PageLayoutEntity();
            pageLayout.setPageId(pageEntity.getId());
            pageLayout.setTerminalType(terminalType);
            pageLayout.setLayoutType(pageEntity.getLayoutType());
            pageLayout.setConfig(null);
            pageLayout.setBelongModule(moduleType);
            pageLayout.setTenantKey(pageEntity.getTenantKey());
            pageLayout.setCreator(pageEntity.getCreator());
            create(pageLayout);
        }
    }

    /**
     * Checks ownership before a save. For each layout, its component ids are looked up in storage,
     * and it returns false when they belong to more than one layout or to a single layout other
     * than this one. An empty owner list, as for components not stored yet, passes. Finally the
     * DAO must return exactly one page id for all layout ids, equal to pageId. Example: layout 1
     * sending components owned by layout 2 returns false.
     */
    @Override
    public boolean checkData(Long pageId, List<PageLayoutEntity> pageLayouts, String tenantKey) {
        List<Long> layoutIds = new ArrayList<>();
        for (PageLayoutEntity pageLayout : pageLayouts) {
            Long layoutId = pageLayout.getId();
            layoutIds.add(layoutId);
            List<LayoutComponentEntity> comps = pageLayout.getComps();
            List<String> compIds = new ArrayList<>();
            for (int i = 0; i < comps.size(); i++) {
                LayoutComponentEntity layoutComponent = comps.get(i);
                compIds.add(layoutComponent.getId());
            }
            // Layouts with no components skip the ownership query but still count toward the page
            // check.
            if (compIds.size() == 0) {
                continue;
            }

            // 判断组件是否都属于当前布局
            List<Long> layoutIdList = layoutComponentService.listLayoutIdByCompIds(compIds, tenantKey);
            if (layoutIdList.size() > 1 || layoutIdList.size() == 1 && !layoutIdList.get(0).equals(layoutId)) {
                return false;
            }
        }
        List<Long> pageIds = pageLayoutDao.listPageIdByLayoutIds(layoutIds, tenantKey);
        return pageIds.size() == 1 && pageIds.get(0).equals(pageId);
    }

    @Override
    public boolean isExistPageLayout(Long pageId) {
        String tenantKey = TenantContext.getCurrentTenantKey();
        return isExistPageLayout(pageId, tenantKey);
    }

    @Override
    public boolean isExistPageLayout(Long pageId, String tenantKey) {
        // True when the DAO's layout count for the page is above zero.
        return pageLayoutDao.getPageLayoutCount(pageId, tenantKey) > 0;
    }

    @Override
    public boolean copy(Long pageId, Long targetId, Long userId, String tenantKey) {
        return copy(pageId, targetId, userId, tenantKey, null);
    }

    @Override
    public boolean copy(Long pageId, Long targetId, Long userId, String tenantKey, Map<String, Object> params) {
        PageLayoutCopyDto pageLayoutCopyDto = new PageLayoutCopyDto(pageId, targetId, false, null, userId, tenantKey);
        pageLayoutCopyDto.setParams(params);
        return copy(pageLayoutCopyDto);
    }

    /**
     * Copies all layouts of a page to a target page and returns true on every path; nothing is
     * copied when the target already has layouts. The source is read through listLayoutByPageId,
     * so masters are expanded and labels localized before copying. One component id map spans all
     * layouts, and thumbnails are copied through the file client. Each layout is then created via
     * create, with its components remapped and inserted, and source code and datasets are copied
     * last.
     */
    @Override
    public boolean copy(PageLayoutCopyDto copyDto) {
        Long userId = copyDto.getEmployeeId();
        String tenantKey = copyDto.getTenantKey();
        Long pageId = copyDto.getPageId();
        Long targetId = copyDto.getTargetId();
        boolean isNoTenantPage = copyDto.isNoTenantPage();
        BelongModule targetBelongModule = copyDto.getTargetBelongModule();
        Map<String, Object> params = copyDto.getParams();
        Map<String, String> componentIdMaps = new HashMap<>();
        // 目标页面已存在布局时不复制
        boolean exist = isExistPageLayout(targetId, tenantKey);
        if (!exist) {
            List<PageLayoutEntity> pageLayouts = listLayoutByPageId(pageId, tenantKey, userId);
            List<Long> thumbnails = new ArrayList<>();
            Map<Long, Long> thumbnailMap = new HashMap<>();
            boolean isScene = false;
            Long pageExtendId = -1L;
            for (PageLayoutEntity pageLayout : pageLayouts) {
                String thumbnail = pageLayout.getThumbnail();
                // A "/svg" suffix marks a scene thumbnail, and the suffix is dropped to get the
                // numeric file id. isScene is shared across layouts, so one scene thumbnail
                // switches every layout to the scene branch below.
                if (Util.isNotEmpty(thumbnail) && thumbnail.contains("/svg")) {
                    isScene = true;
                    thumbnail = thumbnail.replace("/svg", "");
                }

                Long thumbnailId = Util.getLongValue(thumbnail);
                if (thumbnailId != -1) {
                    thumbnails.add(thumbnailId);
                }

                List<LayoutComponentEntity> comps = pageLayout.getComps();
                for (LayoutComponentEntity comp : comps) {
                    componentIdMaps.put(comp.getId(), Util.getUUIDStartsWithLetter());
                }
            }

            if (thumbnails.size() > 0) {
                // The file client returns a map from old file id to new file id for the copied
                // thumbnails.
                thumbnailMap = ebFileClient.copy(thumbnails, userId, tenantKey);
            }

            for (PageLayoutEntity pageLayout : pageLayouts) {
                if (targetBelongModule != null) {
                    pageLayout.setBelongModule(targetBelongModule);
                }

                if (isScene) {
                    // Example: thumbnail "55/svg" whose file copies to 77 becomes "77/svg"; if the
                    // lookup yields an empty string, the thumbnail is left as it was.
                    String thumbnail = Util.null2String(thumbnailMap.get(Util.getLongValue(Util.null2String(pageLayout.getThumbnail()).replace("/svg", ""))));
                    if (Util.isNotEmpty(thumbnail)) {
                        pageLayout.setThumbnail(thumbnail + "/svg");
                    }

                    //场景下的图表id需要随之更新
                    if (copyDto.isNeedUpdateSceneCompId()) {
                        pageLayout.setConfig(updateSceneCompIdInLayoutConfig(pageLayout.getConfig()));
                    }
                } else {
                    // Non-scene thumbnails are replaced by the mapped id, which becomes
                    // Util.null2String of null when the file was not copied.
                    pageLayout.setThumbnail(Util.null2String(thumbnailMap.get(Util.getLongValue(pageLayout.getThumbnail()))));
                }
                pageLayout.setPageId(targetId);
                pageLayout.setTenantKey(tenantKey);

                // 修复页面下拉刷新组件配置uuid
                pageLayout.setConfigMap(handleLayoutConfigByCopy(pageLayout.getConfigMap(), componentIdMaps));

                // create runs after the config's pull-refresh ids are remapped. It sets pageId to
                // the page-extend id, kept as pageExtendId for the dataset copy; with several
                // layouts, the last layout's value is the one used.
                PageLayoutEntity createEntity = create(pageLayout);
                pageExtendId = createEntity.getPageId();
                Long layoutId = createEntity.getId();
                pageLayout.setId(layoutId);

                List<LayoutComponentEntity> comps = pageLayout.getComps();
                // Label ids in component configs are moved from the source page to the target
                // page.
                MultilingualUtil.modifyComponentLabelIds(comps, pageId, targetId);
                //收集复制组件，避免插入数据库是过多了。
                List<LayoutComponentEntity> insertComps = new ArrayList<>();
                for (int i = 0; i < comps.size(); i++) {
                    // Components whose master root flag reads "false" are skipped: they are the
                    // expanded non-root members of a master template and are rebuilt from the
                    // template on read. Components without a master, and master roots, are copied.
                    LayoutComponentEntity layoutComponent = comps.get(i);
                    // 不复制母板的非根节点组件
                    if (!Util.isNotEmpty(layoutComponent.getMaster()) || !"false".equals(Util.null2String(layoutComponent.getMaster().get("root")))) {
                        handleComponentIds(layoutComponent, componentIdMaps, layoutId, true);
                        layoutComponentSupport.onCopy(layoutComponent, params);
                        layoutComponent.setLayoutId(pageLayout.getId());
                        layoutComponent.setShowOrder(i + 1);
                        layoutComponent.setTenantKey(tenantKey);
                        layoutComponent.setCreator(userId);
                        layoutComponent.setCreateTime(DateUtil.getTimestamp());

                        insertComps.add(layoutComponent);
                    }
                }
                if (insertComps.size() > 0) {
                    insertCompsData(tenantKey, Lists.partition(insertComps, 100));
                }
                // Source code gets the same id substitutions as the components so its references
                // stay valid.
                pageLayout.setSourceCode(SourceCodeUtil.modifyCompIds(pageLayout.getSourceCode(), componentIdMaps));
            }

            // isCopy true with oldPageId set to the source page: each layout gets a new ecode
            // folder, and the source page id in its ecode is replaced by the target id.
            saveSourceCode(targetId, null, pageLayouts, true, pageId, false, copyDto.getIgnoreECodeCheck(), userId, tenantKey);
            //复制数据集
            pageDatasetService.copyByPageId(pageId, pageExtendId, isNoTenantPage, tenantKey);
        }
        return true;
    }

    /**
     * Rewrites the "pullRefreshComs" list through the id map; an id not in the map becomes a null
     * entry, and a null list becomes empty. Example: [a, x] with map {a→A} becomes [A, null].
     */
    private Map<String, Object> handleLayoutConfigByCopy(Map<String, Object> config, Map<String, String> componentIdMaps) {
        if (config.containsKey("pullRefreshComs")) {
            List<String> pullRefreshComs = new ArrayList<>();
            List<String> compIds = Optional.ofNullable((List<String>) config.get("pullRefreshComs")).orElse(new ArrayList<>(1));
            for (String compId : compIds) {
                pullRefreshComs.add(componentIdMaps.get(compId));
            }
            config.put("pullRefreshComs", pullRefreshComs);
        }
        return config;
    }


    /**
     * 获取组件的公有和私有样式，以及主题引用的样式
     */
    private Map<String, List<ComponentStyleEntity>> getComponentStyles(List<LayoutComponentEntity> comps, boolean isNoTenantPage, Long themeId, String tenantKey) {
        // Style ids come from each component's "styles" list and from the theme's comma-separated
        // refStyles. They are loaded in one query over the deduplicated union, and the result is
        // split back by origin. Example: component styles 5 and 7 with theme refStyles "7,9" load
        // {5,7,9}, giving compStyles 5,7 and themeStyles 7,9, so a style in both appears in both
        // lists. When the query returns nothing, the result map has no keys.
        Map<String, List<ComponentStyleEntity>> result = new HashMap<>();
        // 去重
        Set<Long> styList = new HashSet<>();

        List<Long> compStyleList = new ArrayList<>();
        if (Util.isNotEmpty(comps)) {
            // 单组件样式
            for (LayoutComponentEntity componentEntity : comps) {
                // 样式id是数字组成的字符串
                Map<String, Object> config = componentEntity.getConfigMap();
                // The value is cast to ArrayList, so a config holding another list type throws
                // ClassCastException; entries with an empty id are ignored.
                ArrayList<Map<String, Object>> styles = (ArrayList<Map<String, Object>>) config.get("styles");
                if (styles != null) {
                    styles.forEach(sty -> {
                        String id = Util.null2String(sty.get("id"));
                        if (Util.isNotEmpty(id)) {
                            compStyleList.add(Util.getLongValue(id));
                            styList.add(Util.getLongValue(id));
                        }
                    });
                }
            }
        }

        // Theme styles are added only for a theme id other than -1; a missing theme or an empty
        // refStyles contributes none.
        List<Long> themeStyleList = new ArrayList<>();
        // 主题样式
        if (Util.getLongValue(themeId) != -1L) {
            ThemeEntity themeEntity = themeService.getById(themeId);
            if (themeEntity != null && Util.isNotEmpty(themeEntity.getRefStyles())) {
                // 添加id，去除重复
                themeStyleList.addAll(Arrays.asList(themeEntity.getRefStyles().split(",")).stream().map(Util::getLongValue).collect(Collectors.toList()));
                styList.addAll(themeStyleList);
            }
        }

        Long[] styIds = styList.stream().toArray(Long[]::new);
        List<ComponentStyleEntity> styleList = componentService.listComponentStyle(styIds, isNoTenantPage, tenantKey);

        if (Util.isNotEmpty(styleList)) {
            result.put("themeStyles", styleList.stream().filter(style -> themeStyleList.contains(style.getId())).collect(Collectors.toList()));
            result.put("compStyles", styleList.stream().filter(style -> compStyleList.contains(style.getId())).collect(Collectors.toList()));
        }
        return result;
    }

    /**
     * 同步多语言
     */
    private void syncMultilingual(Long pageId, Long userId, String tenantKey, List<PageLayoutEntity> pageLayouts) {
        // Builds one label map per layout on the calling thread, then sends them from a pool
        // thread via ThreadUtil. Errors while building are logged and do not fail the save, and
        // errors inside the background task are not seen by this method.
        try {
            Map<String, String> labelMap = MultilingualUtil.getLabelMap(pageId, I18nLanguageUtil.getLangId(userId), tenantKey);
            List<Map<Long, String>> syncMultilingualMaps = new ArrayList<>();
            for (PageLayoutEntity pageLayout : pageLayouts) {
                Map<Long, String> syncMultilingualMap = MultilingualUtil.syncMultilingual(pageLayout.getComps(), labelMap);
                syncMultilingualMaps.add(syncMultilingualMap);
            }
            ThreadUtil.execute(new LocalRunnable() {
                @Override
                public void execute() throws Exception {
                    for (Map<Long, String> syncMultilingualMap : syncMultilingualMaps) {
                        labelUtilService.syncMultilangLabelDefaultValue(syncMultilingualMap, "ebuilder", tenantKey, userId);
                    }
                }
            });
        } catch (Exception e) {
            log.error("syncMultilingual err", e);
        }
    }

    /**
     * A component counts as changed when its config text, showOrder, refCompId or pid differs,
     * with null ids compared as empty strings. Any exception during the comparison, such as a null
     * config or showOrder, is treated as a change so the row is rewritten.
     */
    private boolean componentHasChanged(LayoutComponentEntity oldComponent, LayoutComponentEntity newComponent) {
        try {
            if (!newComponent.getConfig().equals(oldComponent.getConfig())
                    || !newComponent.getShowOrder().equals(oldComponent.getShowOrder())
                    || !Util.null2String(newComponent.getRefCompId()).equals(Util.null2String(oldComponent.getRefCompId()))
                    || !Util.null2String(newComponent.getPid()).equals(Util.null2String(oldComponent.getPid()))) {
                return true;
            }
            return false;
        } catch (Exception e) {
            log.error("err", e);
            return true;
        }
    }

    /**
     * Replaces the page's datasets with the given list, and an empty list deletes all existing
     * ones. Otherwise stored ids are updated, other ids created, and stored ids missing from the
     * list deleted; for example, stored {1,2} and incoming {2,3} updates 2, creates 3 and deletes
     * 1. Names must be unique within the list, and a duplicate throws BusinessException before any
     * write. Other exceptions are logged and swallowed.
     */
    public void updatePageDataset(List<Map<String, Object>> datasetList, Long pageId, String tenantKey) {
        try {
            List<Long> existIds = pageDatasetService.getListByPageId(pageId).stream().map(PageDatasetEntity::getId).collect(Collectors.toList());
            if (Util.isEmpty(datasetList)) {
                pageDatasetService.deleteById(existIds, tenantKey);
                return;
            }

            List<Long> ids = new ArrayList<>();
            List<String> names = new ArrayList<>();
            Long userId = UserContext.getUserId();
            List<PageDatasetEntity> createPageDatasets = new ArrayList<>();
            List<PageDatasetEntity> updatePageDatasets = new ArrayList<>();
            // Datasets belong to the page-extend record, so its id is looked up from the page id.
            Long pageExtendId = pageExtendService.getExtendByPageId(pageId, tenantKey).getId();
            for (Map<String, Object> dataset : datasetList) {
                Long datasetId = Util.getLongValue(dataset.get("id"));
                String name = Util.null2String(dataset.get("name"));
                ids.add(datasetId);
                if (!names.contains(name)) {
                    names.add(name);
                    PageDatasetEntity datasetEntity = PageDatasetEntity.build(datasetId, pageExtendId, Util.null2String(dataset.get("name")),
                            Util.null2String(dataset.get("remark")),
                            JSONUtil.stringify(dataset.get("datasource")),
                            JSONUtil.stringify(dataset.get("filter")),
                            JSONUtil.stringify(dataset.get("fields")), tenantKey);
                    datasetEntity.setCalcFields((List<Map<String, Object>>) dataset.get("calcFields"));
                    // dataType defaults to "origin"; filterIsNull is set only when the key is
                    // present, parsed from its string form.
                    datasetEntity.setDataType(MapUtils.getString(dataset, "dataType", "origin"));
                    if (dataset.containsKey("filterIsNull")) {
                        Boolean filterIsNull = Boolean.valueOf(Util.null2String(dataset.get("filterIsNull")));
                        datasetEntity.setFilterIsNull(filterIsNull);
                    }
                    datasetEntity.setCreator(userId);
                    if (existIds.contains(datasetId)) {
                        updatePageDatasets.add(datasetEntity);
                    } else {
                        createPageDatasets.add(datasetEntity);
                    }
                } else {
                    throw new BusinessException(SystemEnv.getHtmlLabelName(121817, "同一个页面上的数据集名称不能重复"));
                }
            }

            // Writes run in the order create, update, then delete.
            if (createPageDatasets.size() > 0) {
                pageDatasetService.batchCreate(createPageDatasets, userId, tenantKey);
            }
            if (updatePageDatasets.size() > 0) {
                pageDatasetService.batchUpdate(updatePageDatasets, userId, tenantKey);
            }

            List<Long> deleteIds = existIds.stream().filter((id) -> !ids.contains(id)).collect(Collectors.toList());
            if (deleteIds.size() > 0) {
                pageDatasetService.deleteById(deleteIds, tenantKey);
            }
        } catch (BusinessException e1) {
            throw e1;
        } catch (Exception e2) {
            log.error("数据集更新异常", e2);
        }
    }

    /**
     * Gives each scene component id found in the layout config a fresh UUID. The pattern searches
     * the percent-encoded config text for sceneComponentId followed by a 32-character alphanumeric
     * value, and each occurrence of that value anywhere in the config is replaced. The matcher
     * scans the original string, so reassigning config does not disturb the search. Empty input
     * returns an empty string.
     */
    @Override
    public String updateSceneCompIdInLayoutConfig(String config) {
        if (Util.isEmpty(config)) {
            return "";
        }

        Pattern pattern = Pattern.compile("sceneComponentId%3D%22([A-Za-z0-9]{32})%22");
        Matcher matcher = pattern.matcher(config);

        while (matcher.find()) {
            String id = matcher.group(1);
            config = config.replace(id, Util.getUUIDStartsWithLetter());
        }

        return config;
    }

    /**
     * Returns the first number captured from an encoded if (... == String(props.pageId)) test in
     * the ecode, or -1L when there is none; createOrUpdateEcode uses it to retarget copied code.
     * Example: text containing "if%20(123%20==%20String(props.pageId))" returns 123.
     */
    @Override
    public Long getOldPageId(String eCode) {
        Long oldPageId = -1L;
        String pattern = "if%20\\(([0-9]+)%20==%20String\\(props.pageId\\)\\)";

        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(eCode);
        if (m.find()) {
            String group = m.group(1);
            oldPageId = Util.getLongValue(group);
        }
        return oldPageId;
    }

    /**
     * Expands master-template placeholders; without any masterComponent reference, the input list
     * is returned as is. Otherwise a new list is built in the original order. A placeholder whose
     * master no longer exists stays, with "masterIsDelete" true in its config, and one whose
     * master has a non-empty config for this terminal (PC or MOBILE) is replaced by the expanded
     * component list. Any other placeholder is kept unchanged.
     */
    private List<LayoutComponentEntity> replaceMasterComponent(List<LayoutComponentEntity> comps, TerminalType terminalType, BelongModule belongModule, String tenantKey, Long userId) {
        List<Long> masterComponentIds = new ArrayList<>();
        comps.forEach(comp -> {
            if (Util.isNotEmpty(comp.getMasterComponent())) {
                masterComponentIds.add(comp.getMasterComponent());
            }
        });
        if (masterComponentIds.size() == 0) {
            return comps;
        }
        List<LayoutComponentEntity> componentList = new ArrayList<>();
        // All referenced masters are fetched in one call and indexed by id.
        List<MasterComponentEntity> masterComponentList = masterTemplateSerivce.listByIds(masterComponentIds, belongModule, tenantKey, userId, false, true);
        Map<Long, MasterComponentEntity> masterComponentMap = masterComponentList.stream().collect(Collectors.toMap(MasterComponentEntity::getId, master -> master));
        comps.forEach(comp -> {
            if (Util.isNotEmpty(comp.getMasterComponent())) {
                MasterComponentEntity masterComponentEntity = masterComponentMap.get(comp.getMasterComponent());
                if (masterComponentEntity == null) {
                    Map<String, Object> configMap = comp.getConfigMap();
                    configMap.put("masterIsDelete", true);
                    comp.setConfigMap(configMap);
                    componentList.add(comp);
                } else {
                    String pcConfig = masterComponentEntity.getConfigPC();
                    String mobileConfig = masterComponentEntity.getConfigMobile();
                    if (terminalType == TerminalType.PC && Util.isNotEmpty(pcConfig)) {
                        List<LayoutComponentEntity> masterCompList = handleMasterComponent(pcConfig, comp, belongModule);
                        if (masterCompList != null && masterCompList.size() > 0) {
                            componentList.addAll(masterCompList);
                        }
                    } else if (terminalType == TerminalType.MOBILE && Util.isNotEmpty(mobileConfig)) {
                        List<LayoutComponentEntity> masterCompList = handleMasterComponent(mobileConfig, comp, belongModule);
                        if (masterCompList != null && masterCompList.size() > 0) {
                            componentList.addAll(masterCompList);
                        }
                    } else {
                        componentList.add(comp);
                    }
                }
            } else {
                componentList.add(comp);
            }
        });
        return componentList;
    }

    /**
     * Turns a master's stored component list into components of this layout, with the first
     * element as the template root. The root takes the placeholder's id, layout, parent,
     * reference, custom config, master reference and owner, and is tagged {id, root true}. Its
     * config keeps the template content but takes the placeholder's layout block and flow parent,
     * plus, for BI, a fixed set of display keys. Direct children of the template root are
     * re-parented to the placeholder id and tagged root false.
     */
    private List<LayoutComponentEntity> handleMasterComponent(String masterConfig, LayoutComponentEntity component, BelongModule belongModule) {
        List<LayoutComponentEntity> masterComponents = JSONUtil.parseToList(masterConfig, LayoutComponentEntity.class);
        //设置根节点属性
        LayoutComponentEntity masterRootComponent = masterComponents.get(0);
        Map<String, Object> masterRoot = new HashMap<>();
        masterRoot.put("id", Util.null2String(component.getMasterComponent()));
        masterRoot.put("root", true);
        // The template root's own id is kept so its direct children can still be found after the
        // id is overwritten.
        String oldId = masterRootComponent.getId();
        masterRootComponent.setId(component.getId());
        masterRootComponent.setLayoutId(component.getLayoutId());
        masterRootComponent.setPid(component.getPid());
        masterRootComponent.setRefCompId(component.getRefCompId());
        masterRootComponent.setCustomConfigMap(component.getCustomConfigMap());
        masterRootComponent.setMasterComponent(component.getMasterComponent());
        masterRootComponent.setBelongUser(component.getBelongUser());
        masterRootComponent.setMaster(masterRoot);
        List<String> nodes = new ArrayList<>(0);
        //设置根节点配置
        if (masterRootComponent.getConfigMap() != null && component.getConfigMap() != null) {
            Map<String, Object> masterRootConfig = masterRootComponent.getConfigMap();
            Map<String, Object> masterFlow = Optional.ofNullable((Map<String, Object>) masterRootConfig.get("flow"))
                    .orElse(new HashMap<>(1));
            Map<String, Object> config = component.getConfigMap();
            Map<String, Object> flow = Optional.ofNullable((Map<String, Object>) config.get("flow"))
                    .orElse(new HashMap<>(1));

            String flowParent = Util.null2String(flow.get("parent"));
            //节点只需要对应的逻辑流父节点
            masterFlow.put("parent", flowParent);
            //根节点需要布局信息
            masterRootConfig.put("layout", config.get("layout"));
            masterRootConfig.put("flow", masterFlow);

            if (flow.containsKey("nodes")) {
                nodes = Optional.ofNullable((List<String>) flow.get("nodes")).orElse(new ArrayList<>(0));
            }

            // BI placeholders keep their own title, styles, buttons, footer, height and similar
            // display settings in place of the template's.
            if (BelongModule.BI == belongModule) {
                masterRootConfig.put("styles", config.get("styles"));
                masterRootConfig.put("title", config.get("title"));
                masterRootConfig.put("titleIcon", config.get("titleIcon"));
                masterRootConfig.put("titleEnabled", config.get("titleEnabled"));
                masterRootConfig.put("fixedArea", config.get("fixedArea"));
                masterRootConfig.put("topOperatBtns", config.get("topOperatBtns"));
                masterRootConfig.put("footer", config.get("footer"));
                masterRootConfig.put("footerEnabled", config.get("footerEnabled"));
                masterRootConfig.put("bottomOperatBtns", config.get("bottomOperatBtns"));
                masterRootConfig.put("_alias", config.get("_alias"));
                masterRootConfig.put("height", config.get("height"));
                masterRootConfig.put("eventGroup", config.get("eventGroup"));
            }

            masterRootComponent.setConfigMap(masterRootConfig);
        }

        //设置非根节点属性
        if (masterComponents.size() > 1) {
            Map<String, Object> nodeRoot = new HashMap<>();
            nodeRoot.put("id", Util.null2String(component.getMasterComponent()));
            nodeRoot.put("root", false);
            // Only children whose pid was the old root id get the master tag, while deeper
            // descendants keep the master value they were parsed with; all tagged children share
            // one nodeRoot map instance. Any child listed in the placeholder's flow nodes gets its
            // flow parent set to the placeholder id.
            List<LayoutComponentEntity> children = masterComponents.subList(1, masterComponents.size());
            for (LayoutComponentEntity child : children) {
                // 子节点关联父节点
                if (oldId.equals(child.getPid())) {
                    child.setPid(component.getId());
                    child.setMaster(nodeRoot);
                }
                //如果在逻辑流的节点内，修改父节点
                if (nodes.contains(child.getId())) {
                    Map<String, Object> childConfig = child.getConfigMap();
                    Map<String, Object> childFlow = Optional.ofNullable((Map<String, Object>) childConfig.get("flow"))
                            .orElse(new HashMap<>(1));
                    childFlow.put("parent", component.getId());
                    childConfig.put("flow", childFlow);
                    child.setConfigMap(childConfig);
                }
            }
        }
        return masterComponents;
    }

    /**
     * 如果布局组件逻辑流属性变化，合并更新pagelayout的ecode
     *
     * @param pageLayouts         布局信息
     * @param layoutValueIdsMap   之前记录的逻辑流id Map
     * @param employeeId          当前用户
     * @param tenantKey           租户
     */
    private void mergeLogicEcode(List<PageLayoutEntity> pageLayouts, Map<Long, Set<String>> layoutValueIdsMap, Long employeeId, String tenantKey
    ) {
        // For each layout, the current ExecLogicFlow values are read from its components, turned
        // into strings, and compared with the stored set as collections with counts. Example:
        // stored {"11"} against current [11, 12] differs, so the layout and ids [11, 12] are sent.
        // Unchanged layouts are left out, and no RPC is made when none changed.
        Map<Long, List<Long>> logicFlowIdsMap = new HashMap<>();
        List<PageLayoutEntity> needMergeLogicCodeLayouts = new ArrayList<>();
        for (PageLayoutEntity pageLayout : pageLayouts) {
            List<Long> logicFlowIds = new ArrayList<>();
            //获取当前组件最新属性
            Set<LayoutComponentPropEntity> componentPropList = layoutComponentPropService.getExecLogicFlowComponentPropList(pageLayout.getComps(), employeeId, tenantKey);
            if (Util.isNotEmpty(componentPropList)) {
                Iterator<LayoutComponentPropEntity> iterator = componentPropList.iterator();
                while (iterator.hasNext()) {
                    LayoutComponentPropEntity next = iterator.next();
                    if (ActionType.ExecLogicFlow.name().equals(next.getPropKey())) {
                        logicFlowIds.add(Util.getLongValue(next.getPropValue()));
                    }
                }
            }
            // 只判断逻辑流的值是否发生变化
            Set<String> strValueIds = logicFlowIds.stream().map(Util::null2String).collect(Collectors.toSet());
            // A layout with no stored entry is compared against an empty set, so any logic-flow
            // value on it triggers the merge.
            boolean needSaveLogicCode = !org.apache.commons.collections4.CollectionUtils.isEqualCollection(strValueIds, layoutValueIdsMap.getOrDefault(pageLayout.getId(), Collections.emptySet()));
            if (needSaveLogicCode) {
                needMergeLogicCodeLayouts.add(pageLayout);
                logicFlowIdsMap.put(pageLayout.getId(), logicFlowIds);
            }
        }

        if (Util.isNotEmpty(needMergeLogicCodeLayouts)) {
            LogicRelateLayoutDto logicRelateLayoutDto = new LogicRelateLayoutDto();
            logicRelateLayoutDto.setPageLayoutEntities(needMergeLogicCodeLayouts);
            logicRelateLayoutDto.setLogicFlowIdMap(logicFlowIdsMap);
            logicRelateLayoutDto.setEmployeeId(employeeId);
            logicRelateLayoutDto.setTenantKey(tenantKey);
            // 修改布局ecode关联key
            remoteLogicFlowService.mergeLogicEcode(logicRelateLayoutDto);
        }

    }

}
