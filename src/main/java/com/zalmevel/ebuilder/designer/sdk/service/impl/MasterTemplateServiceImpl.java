/*
 * Manages master templates, which are per-tenant saved component layouts whose PC and mobile
 * configurations are stored as JSON lists of LayoutComponentEntity. Read paths load masters
 * through MasterTemplateDao. They can optionally fill component properties through
 * LayoutComponentService and then translate labels, both by parsing each config, changing the
 * components and serializing them back. Write paths create, update, copy or batch-delete master
 * records. Copying rebuilds both configs so that component ids, label ids and master markers point
 * at the newly generated master id. The bulk config update first makes each incoming root
 * component reuse the stored root's id before it writes the configs.
 */
package com.zalmevel.ebuilder.designer.sdk.service.impl;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.enums.MultilingualType;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.MasterComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.vo.MasterComponentVO;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.EBFileClient;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MultilingualUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.designer.sdk.dao.MasterTemplateDao;
import com.zalmevel.ebuilder.designer.sdk.dto.CopyEntityDto;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentService;
import com.zalmevel.ebuilder.designer.sdk.service.MasterTemplateSerivce;
import com.zalmevel.ebuilder.designer.sdk.service.PageLayoutService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MasterTemplateServiceImpl implements MasterTemplateSerivce {
    private static final Logger log = LoggerFactory.getLogger(MasterTemplateServiceImpl.class);

    @Autowired
    private MasterTemplateDao masterTemplateDao;

    @Autowired
    private EBFileClient ebFileClient;
    @Autowired
    private LayoutComponentService layoutComponentService;
    @Autowired
    private PageLayoutService pageLayoutService;

    /**
     * Property filling runs before translation, so translation works on configs that already carry
     * the filled properties. Either step is skipped when its flag is false, and the DAO result is
     * then returned unchanged.
     */
    @Override
    public List<MasterComponentEntity> listByIds(List<Long> ids, BelongModule belongModule, String tenantKey, Long userId, boolean fillComponentProperty, boolean modifyMultilingual) {
        List<MasterComponentEntity> masterComponentEntities = this.masterTemplateDao.listByIds(ids, tenantKey, false);
        if (fillComponentProperty) {
            this.fillMasterComponentProperty(masterComponentEntities, belongModule, userId, tenantKey);
        }
        if (modifyMultilingual) {
            MultilingualUtil.modifyMultilingual(masterComponentEntities, MultilingualType.COMPONENT_MASTER, MasterComponentEntity.class, TenantContext.getCurrentTenantKey(),
                    userId, false);
            this.transformMasterMultilingual(masterComponentEntities, userId, tenantKey, belongModule);
        }
        return masterComponentEntities;
    }


    @Override
    public List<MasterComponentEntity> listByModule(BelongModule belongModule, Long userId, String tenantKey, boolean fillComponentProperty, boolean modifyMultilingual) {
        // Lists the module's masters with LayoutType.GRID and passes the same optional fill and
        // translate steps as listByIds.
        List<MasterComponentEntity> list = this.masterTemplateDao.list(tenantKey, belongModule, null, LayoutType.GRID, true);
        if (fillComponentProperty) {
            this.fillMasterComponentProperty(list, belongModule, userId, tenantKey);
        }
        if (modifyMultilingual) {
            MultilingualUtil.modifyMultilingual(list, MultilingualType.COMPONENT_MASTER, MasterComponentEntity.class, tenantKey,
                    userId, false);
            this.transformMasterMultilingual(list, userId, tenantKey, belongModule);
        }
        return list;
    }

    /**
     * Resolves the entity's multilingual fields first and then rewrites each config separately. In
     * the BI module the component titles receive whatever master name the entity holds after that
     * first step.
     */
    @Override
    public MasterComponentVO findById(Long id, String tenantKey) {
        // The user id picks the label language in transformMasterConfigMultilingual and is passed
        // to MultilingualUtil.
        Long userId = UserContext.getUserId();
        MasterComponentEntity masterComponentEntity = this.masterTemplateDao.findById(id, tenantKey);
        MultilingualUtil.modifyMultilingual(Collections.singletonList(masterComponentEntity), MultilingualType.COMPONENT_MASTER, MasterComponentEntity.class,
                tenantKey, userId, false);
        masterComponentEntity.setConfigPC(transformMasterConfigMultilingual(id, masterComponentEntity.getConfigPC(), userId, tenantKey,
                masterComponentEntity.getBelongModule(), masterComponentEntity.getMasterName()));
        masterComponentEntity.setConfigMobile(transformMasterConfigMultilingual(id, masterComponentEntity.getConfigMobile(), userId, tenantKey,
                masterComponentEntity.getBelongModule(), masterComponentEntity.getMasterName()));
        MasterComponentVO masterComponentVO = new MasterComponentVO(masterComponentEntity);
        return masterComponentVO;
    }


    /**
     * Overwrites name, label id, category, description and update time on the stored record.
     * Configs are replaced only when updateConfig is true, so with false the stored layouts stay.
     * If no record exists and createIfNotExist is true, the whole call becomes create with the
     * same VO.
     */
    @Override
    public MasterComponentEntity update(MasterComponentVO masterComponent, boolean updateConfig, boolean createIfNotExist) {
        String tenantKey = TenantContext.getCurrentTenantKey();
        Long nameLabelId = masterComponent.getNameLabelId();
        String name = masterComponent.getName();
        MasterComponentEntity masterComponentEntity = masterTemplateDao.findById(masterComponent.getId(), tenantKey);
        if (masterComponentEntity == null && createIfNotExist) {
            return create(masterComponent);
        }
        // The cover first takes the VO's file id. A supplied thumbnail is uploaded and its
        // returned file id then replaces that cover.
        masterComponentEntity.setCover(masterComponent.getFileId());
        if (masterComponent.getThumbnail() != null) {
            String fileId = ebFileClient.upload(masterComponent.getThumbnail());
            masterComponentEntity.setCover(fileId);
        }
        masterComponentEntity.setMasterName(name);
        masterComponentEntity.setNameLabelId(nameLabelId);
        masterComponentEntity.setCategory(masterComponent.getCategory());
        masterComponentEntity.setUpdateTime(DateUtil.getTimestamp());
        masterComponentEntity.setDescription(masterComponent.getDescription());
        if (updateConfig) {
            masterComponentEntity.setConfigMobile(masterComponent.getConfigMobile());
            masterComponentEntity.setConfigPC(masterComponent.getConfigPC());
        }
        masterTemplateDao.update(masterComponentEntity);
        return masterComponentEntity;
    }

    /**
     * The outer map is keyed by master id, and each inner map is keyed by the terminal type name
     * (PC or MOBILE) to that terminal's component list. Each master gets a new partial entity
     * holding only id, tenant, update time and the non-empty configs. A terminal whose list is
     * missing or empty leaves that config field unset on the entity passed to updateConfig.
     */
    @Override
    public void update(Map<Long, Map<String, List<LayoutComponentEntity>>> masterComponentMap, String tenantKey) {
        if (masterComponentMap.isEmpty()) {
            return;
        }
        // This must run before the loop, because it edits the root component inside the same lists
        // that are serialized below.
        this.updateMasterRootId(masterComponentMap, tenantKey);
        masterComponentMap.forEach((k, v) -> {
            Long id = Util.getLongValue(k);
            MasterComponentEntity masterComponentEntity = new MasterComponentEntity();
            masterComponentEntity.setId(id);
            masterComponentEntity.setTenantKey(tenantKey);
            masterComponentEntity.setUpdateTime(DateUtil.getTimestamp());
            List<LayoutComponentEntity> pcConfig = v.get(TerminalType.PC.name());
            if (pcConfig != null && pcConfig.size() > 0) {
                masterComponentEntity.setConfigPC(JSONUtil.stringify(pcConfig));
            }
            List<LayoutComponentEntity> mobileConfig = v.get(TerminalType.MOBILE.name());
            if (mobileConfig != null && mobileConfig.size() > 0) {
                masterComponentEntity.setConfigMobile(JSONUtil.stringify(mobileConfig));
            }
            this.masterTemplateDao.updateConfig(masterComponentEntity);
        });
    }

    /**
     * Builds the entity from the VO and stores it. The show order is set one past the current
     * maximum for the VO's category and the entity's layout type. A caller-supplied id is kept,
     * and otherwise one is generated. The final id is written back onto the VO, which afterwards
     * also carries the icon file id and no thumbnail.
     */
    @Override
    public MasterComponentEntity create(MasterComponentVO masterComponent) {
        String tenantKey = TenantContext.getCurrentTenantKey();
        Long userId = UserContext.getUserId();
        Timestamp currentTime = DateUtil.getTimestamp();
        MasterComponentEntity masterComponentEntity = new MasterComponentEntity(masterComponent);
        masterComponent.setIcon(masterComponent.getFileId());
        if (masterComponent.getThumbnail() != null) {
            String fileId = ebFileClient.upload(masterComponent.getThumbnail());
            masterComponentEntity.setCover(fileId);
            masterComponent.setThumbnail(null);
            masterComponent.setIcon(fileId);
        }
        masterComponentEntity.setTenantKey(tenantKey);
        // A null maximum falls back to 0. For example, an empty category gives order 1, and a
        // category whose highest order is 4 gives 5.
        int maxOrder = Util.getIntValue(this.masterTemplateDao.getMaxOrder(masterComponent.getCategory(), tenantKey, masterComponentEntity.getLayoutType()), 0) + 1;
        masterComponentEntity.setShowOrder(maxOrder);
        if (Util.isNotEmpty(masterComponent.getId())) {
            masterComponentEntity.setId(masterComponent.getId());
        } else {
            masterComponentEntity.setId(IdGenerator.generate());
        }
        masterComponentEntity.setCreator(userId);
        masterComponentEntity.setCreateTime(currentTime);
        masterComponentEntity.setUpdateTime(currentTime);
        masterComponentEntity.setUuid(Util.getUUID());
        this.masterTemplateDao.create(masterComponentEntity);
        masterComponent.setId(masterComponentEntity.getId());
        return masterComponentEntity;
    }

    /**
     * Returns null when the source master is missing. Otherwise it reuses the loaded entity object
     * as the copy, so fields not reset below, such as category, cover and description, carry over
     * from the source.
     */
    @Override
    public MasterComponentEntity copy(CopyEntityDto copyEntityDto) {
        MasterComponentEntity master = masterTemplateDao.findById(copyEntityDto.getCopyObjId(), copyEntityDto.getTenantKey());
        if (master == null) {
            return null;
        }
        Timestamp currentTime = DateUtil.getTimestamp();
        // Uses category -1 for the maximum-order lookup, not the source's category, and adds one
        // to the result.
        int maxOrder = Util.getIntValue(this.masterTemplateDao.getMaxOrder(-1L, master.getTenantKey(), master.getLayoutType()), 0) + 1;
        Long newId = IdGenerator.generate();
        String configPC = master.getConfigPC();
        String configMobile = master.getConfigMobile();
        List<LayoutComponentEntity> pcComps = Util.isNotEmpty(configPC) ? JSONUtil.parseToList(configPC,
                LayoutComponentEntity.class) : new ArrayList<>(0);
        List<LayoutComponentEntity> mobileComps = Util.isNotEmpty(configMobile) ? JSONUtil.parseToList(configMobile,
                LayoutComponentEntity.class) : new ArrayList<>(0);
        // One map serves both terminals. If the same component id appears in PC and mobile, the
        // mobile put replaces the PC value, and both lists then share that one new id.
        Map<String, String> componentIdMaps = new HashMap<>();
        // Only the top-level entries of each list are added here.
        pcComps.stream().forEach(comp -> componentIdMaps.put(comp.getId(), Util.getUUIDStartsWithLetter()));
        mobileComps.stream().forEach(comp -> componentIdMaps.put(comp.getId(), Util.getUUIDStartsWithLetter()));
        // Label ids tied to the source master id are moved to the new id before the components are
        // rewritten, so the copy's labels resolve against the new master.
        MultilingualUtil.modifyComponentLabelIds(pcComps, copyEntityDto.getCopyObjId(), newId);
        MultilingualUtil.modifyComponentLabelIds(mobileComps, copyEntityDto.getCopyObjId(), newId);
        this.replaceMasterCompAttributeByCopy(pcComps, componentIdMaps, newId);
        this.replaceMasterCompAttributeByCopy(mobileComps, componentIdMaps, newId);
        master.setId(newId);
        master.setMasterName(copyEntityDto.getName());
        master.setNameLabelId(copyEntityDto.getNameLabelId());
        master.setCreator(copyEntityDto.getCreator());
        master.setShowOrder(maxOrder);
        master.setCreateTime(currentTime);
        master.setUpdateTime(currentTime);
        master.setUuid(Util.getUUID());
        master.setConfigPC(JSONUtil.stringify(pcComps));
        master.setConfigMobile(JSONUtil.stringify(mobileComps));
        masterTemplateDao.create(master);
        return master;
    }

    @Override
    public void batchDelete(Long[] ids, String tenantKey) {
        this.batchDelete(ids, tenantKey, true);
    }

    /**
     * With check true, it builds a list of bracketed master names, such as "[A],[B]", from the
     * stored records. It then throws BusinessException with those names and a localized message if
     * any layout component still references any of the given masters. No row is deleted in that
     * case.
     */
    @Override
    public void batchDelete(Long[] ids, String tenantKey, boolean check) {
        List<Long> masterIds = Arrays.asList(ids);
        List<String> names = new ArrayList<>();
        if (check) {
            for (Long id : ids) {
                MasterComponentEntity masterComponentEntity = this.masterTemplateDao.findById(id, tenantKey);
                names.add("[" + masterComponentEntity.getMasterName() + "]");
            }
            if (layoutComponentService.getCountByMaterComponent(masterIds, tenantKey).intValue() > 0) {
                throw new BusinessException(StringUtils.join(names, ",") + SystemEnv.getHtmlLabelName(110066L, "正在使用，不允许删除！"));
            }
        }
        // An empty id array skips the DAO delete, which otherwise receives the current timestamp
        // with the ids.
        if (masterIds != null && masterIds.size() > 0) {
            masterTemplateDao.batchDelete(masterIds, DateUtil.getTimestamp(), tenantKey);
        }
    }


    /**
     * 填充母版组件属性
     *
     * @param masterTemplates
     */
    private void fillMasterComponentProperty(List<MasterComponentEntity> masterTemplates, BelongModule belongModule, Long employeeId, String tenantKey) {
        // Null or empty input returns at once. One try block wraps the whole loop, so an exception
        // on one master is logged and stops the loop. Masters already processed keep their filled
        // configs, and the rest stay as loaded.
        if (masterTemplates == null || masterTemplates.size() == 0) {
            return;
        }
        try {
            for (MasterComponentEntity masterTemplate : masterTemplates) {
                if (Util.isNotEmpty(masterTemplate.getConfigPC())) {
                    List<LayoutComponentEntity> pcComponents = JSONUtil.parseToList(masterTemplate.getConfigPC(),
                            LayoutComponentEntity.class);
                    layoutComponentService.fillProperty(pcComponents, belongModule, employeeId, tenantKey);
                    masterTemplate.setConfigPC(JSONUtil.stringify(pcComponents));
                }
                if (Util.isNotEmpty(masterTemplate.getConfigMobile())) {
                    List<LayoutComponentEntity> mobileComponents = JSONUtil.parseToList(masterTemplate.getConfigMobile(),
                            LayoutComponentEntity.class);
                    layoutComponentService.fillProperty(mobileComponents, belongModule, employeeId, tenantKey);
                    masterTemplate.setConfigMobile(JSONUtil.stringify(mobileComponents));
                }
            }
        } catch (Exception e) {
            log.error("fillMasterComponentProperty exception => ", e);
        }
    }

    /**
     * Translates both configs of each master, using that master's own id as the label target.
     */
    private void transformMasterMultilingual(List<MasterComponentEntity> masterComps, Long userId, String tenantKey, BelongModule module) {
        for (MasterComponentEntity masterComp : masterComps) {
            masterComp.setConfigPC(this.transformMasterConfigMultilingual(masterComp.getId(), masterComp.getConfigPC(), userId,
                    tenantKey, module, masterComp.getMasterName()));
            masterComp.setConfigMobile(this.transformMasterConfigMultilingual(masterComp.getId(),
                    masterComp.getConfigMobile(), userId, tenantKey, module, masterComp.getMasterName()));
        }
    }

    /**
     * A null or empty config comes back as an empty string. If parsing, translation or
     * serialization throws, the error is logged and the original config text is returned, because
     * config is reassigned only after stringify succeeds.
     */
    private String transformMasterConfigMultilingual(Long targetId, String config, Long userId, String tenantKey, BelongModule module,
                                                     String masterName) {
        if (Util.isEmpty(config)) {
            return "";
        }
        try {
            List<LayoutComponentEntity> comps = JSONUtil.parseToList(config, LayoutComponentEntity.class);
            // BI 模块下组件标题统一使用母版名称
            if (module == BelongModule.BI) {
                for (LayoutComponentEntity comp : comps) {
                    Map<String, Object> map = comp.getConfigMap();
                    map.put("title", masterName);
                    comp.setConfigMap(map);
                }
            }
            // Labels are looked up by the target master id in the language that belongs to the
            // user.
            Map<String, String> labelMap = MultilingualUtil.getLabelMap(targetId, I18nLanguageUtil.getLangId(userId), tenantKey);
            // userId is unboxed here. A null user id therefore throws inside the try block, and
            // the untranslated config is returned.
            MultilingualUtil.modifyMultilingual(comps, labelMap, false, userId.longValue());
            config = JSONUtil.stringify(comps);
        } catch (Exception e) {
            log.error("MasterTemplateServiceImpl.transformMasterMultilingual error",e);
        }
        return config;
    }

    /**
     * Loads the stored masters for every key in the map and indexes them by id. Each key is
     * expected to resolve to a stored master, because the entity from the lookup is read without a
     * null check. A stored config that is empty leaves that terminal's incoming list untouched.
     */
    private void updateMasterRootId(Map<Long, Map<String, List<LayoutComponentEntity>>> masterComponentMap, String tenantKey) {
        Set<Long> masterIds = masterComponentMap.keySet();
        List<MasterComponentEntity> masters = masterTemplateDao.listByIds(new ArrayList<>(masterIds), tenantKey, false);
        Map<Long, MasterComponentEntity> masterIdMap = masters.stream().collect(Collectors.toMap(master -> master.getId(), master -> master));
        for (Long masterId : masterComponentMap.keySet()) {
            Map<String, List<LayoutComponentEntity>> masterComponentLayoutMap = masterComponentMap.get(masterId);
            MasterComponentEntity masterComponentEntity = masterIdMap.get(masterId);
            if (Util.isNotEmpty(masterComponentEntity.getConfigPC())) {
                this.replaceRootCompId(JSONUtil.parseToList(masterComponentEntity.getConfigPC(), LayoutComponentEntity.class), masterComponentLayoutMap
                        .get(TerminalType.PC.name()));
            }
            if (Util.isNotEmpty(masterComponentEntity.getConfigMobile())) {
                this.replaceRootCompId(JSONUtil.parseToList(masterComponentEntity.getConfigMobile(), LayoutComponentEntity.class), masterComponentLayoutMap
                        .get(TerminalType.MOBILE.name()));
            }
        }
    }

    /**
     * The first element of each list is treated as the root. The incoming root takes the stored
     * root's id and loses the flow.parent entry, so it stays a top-level component. Nothing
     * changes when either list is null or empty.
     */
    private void replaceRootCompId(List<LayoutComponentEntity> masterCompList, List<LayoutComponentEntity> layoutCompList) {
        if (masterCompList == null || masterCompList.size() == 0) {
            return;
        }
        if (layoutCompList == null || layoutCompList.size() == 0) {
            return;
        }
        LayoutComponentEntity root = layoutCompList.get(0);
        root.setId(masterCompList.get(0).getId());
        Map<String, Object> configMap = root.getConfigMap();
        if (configMap.containsKey("flow")) {
            // When flow is present but null, the fallback map is a new empty one, so the removal
            // has no effect on configMap.
            Map<String, Object> flow = Optional.ofNullable((Map<String, Object>) configMap.get("flow")).orElse(new HashMap<>(1));
            flow.remove("parent");
            root.setConfigMap(configMap);
        }
    }

    /**
     * Rewrites every component's ids through the shared map, then tags it with the new master id
     * and a marker whose root flag is true only at index 0. For example, three components get root
     * values true, false and false.
     */
    private void replaceMasterCompAttributeByCopy(List<LayoutComponentEntity> comps, Map<String, String> componentIdMaps,
                                                  Long masterId) {
        for (int i = 0; i < comps.size(); i++) {
            LayoutComponentEntity comp = comps.get(i);
            pageLayoutService.handleComponentIds(comp, componentIdMaps, null, true);
            Map<String, Object> masterObj = new HashMap<>();
            masterObj.put("id", Util.null2String(masterId));
            masterObj.put("root", i == 0);
            comp.setMasterComponent(masterId);
            comp.setMaster(masterObj);
        }
    }
}
