/*
 * Manages distribution configurations for a form module and the tenant's source channels, storing
 * them through the distribute, external-employee and source DAOs. Listing a module's
 * configurations first makes sure a default one exists, creating it through addDistribute if
 * needed. It then builds each entry's short link, resolves multilingual titles and layout names,
 * and converts every Distribute into a DistributeMul for callers. Writes go the other way:
 * handleDistribute and handleDistributeSource flatten multilingual title maps into plain text plus
 * a label id before updateById or add. Layout id -1 is treated as "no layout", and getShortUrl
 * builds every link path from app id, tenant key and record id.
 */
package com.zalmevel.ebuilder.form.base.service.impl.distribute;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.formapi.FormLayoutMultipleAPIService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.searchentity.FormLayoutMultipleSearchEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeDao;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeExternalDao;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeSourceDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.distribute.DistributeSecondConfig;
import com.zalmevel.ebuilder.form.base.entity.distribute.WriteScopeVo;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.distribute.DistributeService;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.DefaultLayoutService;
import com.zalmevel.ebuilder.form.base.utils.distribute.DistributeUtil;
import com.zalmevel.ebuilder.form.base.utils.domain.SysConfigUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.client.entity.layout.menu.DefaultLayoutType;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeExternal;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeMul;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeSource;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeSourceMul;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.util.FileFieldUtil;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 功能描述：分发配置服务
 *
 */
@Service
public class DistributeServiceImpl implements DistributeService , MultilangSetService{

    /**
     * 分发配置dao
     */
    @Autowired
    private DistributeDao distributeDao;

    /**
     * 模块dao
     */
    @Autowired
    private ObjDao objDao;
    /**
     * 外部员工dao
     */
    @Autowired
    private DistributeExternalDao distributeExternalDao;
    /**
     * 多语言重构公共类
     */
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    /**
     * 系统配置相关util
     */
    @Autowired
    private SysConfigUtil sysConfigUtil;

    /**
     * 从配置获取域名
     */
    @Value("${primary.domain}")
    private String hostUrl;

    /**
     * 记录渠道dao
     */
    @Autowired
    private DistributeSourceDao distributeSourceDao;

    /**
     * 多语言重构帮助类
     */
    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    @Autowired
    private DistributeUtil distributeUtil;

    /**
     * Adds file-access permission parameters to the stored WeChat image and web picture URLs
     * whenever a single configuration is read.
     */
    @Autowired
    private FileFieldUtil fileFieldUtil;

    /**
     * Resolves layout ids to display names in getLayoutNameMap.
     */
    @Autowired
    private FormLayoutMultipleAPIService formLayoutMultipleAPIService;

    /**
     * Supplies the actual default mobile layout when a configuration has none of its own.
     */
    @Autowired
    private DefaultLayoutService defaultLayoutService;

    /**
     * Supplies the app ids whose short links carry an extra app id segment in the path.
     */
    @Autowired
    private PublishkitBaseConfigService publishkitBaseConfigService;

    private static final Logger log = LoggerFactory.getLogger(DistributeServiceImpl.class);

    /**
     * 功能描述：新增分发配置
     *
     * @param distribute
     * @param user
     */
    @Override
    public Distribute addDistribute(Distribute distribute, SimpleEmployee user) {
        // Only new records are accepted: a positive id is rejected, while a null, zero or negative
        // id is replaced by a generated one below.
        if (distribute.getId() != null && distribute.getId() > 0) {
            throw new AppException("id不能大于0！");
        }
        // Creation and update times both start at the moment of insert; tenant and creator come
        // from the acting user.
        distribute.setCreateTime(DateUtils.getCurrentTimestamp());
        distribute.setUpdateTime(DateUtils.getCurrentTimestamp());
        distribute.setTenantKey(user.getTenantKey());
        distribute.setCreator(user.getEmployeeId());
        distribute.setId(IdGenerator.generate());
        // New records start with the login button hidden (0); the readers in this class turn a
        // missing value into 1 instead.
        distribute.setShowLoginButton(0);
        distributeDao.addDistribute(distribute);
        return distribute;
    }

    /**
     * Shortcut that lists only the entries whose third-party flag is 0.
     */
    @Override
    public List<DistributeMul> getDistributesByObjId(Long objId, SimpleEmployee user) {
        return this.getDistributesByObjId(objId, 0, user);
    }

    /**
     * Picks one configuration for a module: the one matching distributeId when an id is given,
     * otherwise the one flagged default, otherwise the first in the list. The list is loaded with
     * the module's own third-party flag, with null counting as 0, and that load creates a default
     * entry when none exists.
     */
    public DistributeMul getDefaultDistribute(Long objId, Long distributeId, SimpleEmployee user) {
        Obj obj = objDao.selectByPrimaryKey(objId,user.getTenantKey());
        Integer thirdPartyFlag = obj.getThirdPartyFlag();
        if (Util.isEmpty(thirdPartyFlag)) {
            thirdPartyFlag = 0;
        }
        List<DistributeMul> distributes = this.getDistributesByObjId(objId, thirdPartyFlag, user);
        // When an id is given but not found, the default flag is not consulted; the method falls
        // through to the first entry.
        if (Util.isNotEmpty(distributeId)) {
            for (DistributeMul distribute : distributes) {
                if (Util.equals(distribute.getId(), distributeId)) {
                    return distribute;
                }
            }
        } else {
            for (DistributeMul distribute : distributes) {
                if (Util.equals(distribute.getIsDefault(), 1)) {
                    return distribute;
                }
            }
        }
        return distributes.get(0);
    }

    /**
     * 功能描述：通过distributeId获取分发配置
     *
     * @param id distributeId
     */
    @Override
    public Distribute getById(Long id) {
        // Returns null for an unknown id; otherwise the image URLs, layout ids and login button
        // flag are normalised before returning.
        Distribute distribute = distributeDao.getById(id);
        if (distribute == null) {
            return null;
        }
        // Here the permission parameter is added with no app id; getByIdV2 calls this and then
        // applies it again with the module's app id.
        String wechatImg = fileFieldUtil.addSystemFilePermissionParam(distribute.getWechatImg(), null);
        distribute.setWechatImg(wechatImg);
        String webpicUrl = fileFieldUtil.addSystemFilePermissionParam(distribute.getWebpicUrl(), null);
        distribute.setWebpicUrl(webpicUrl);
        // Clears -1 layout markers and fills a missing mobile layout from the PC layout or the
        // default layout service.
        this.handlerLayoutId(distribute, true);
        // A missing login button flag reads as 1, shown.
        if (Util.isEmpty(distribute.getShowLoginButton())) {
            distribute.setShowLoginButton(1);
        }
        return distribute;
    }

    /**
     * 功能描述：通过distributeId获取分发配置
     *
     * @param id distributeId
     */
    @Override
    public DistributeMul getByIdV2(Long id) {
        DistributeMul distributeMul = new DistributeMul();
        Distribute distribute = this.getById(id);
        // The owning module supplies the app id used both for file permissions and for the short
        // link path.
        Obj obj = objDao.selectByPrimaryKey(distribute.getObjId(), distribute.getTenantKey());
        String appId = Util.null2String(obj.getAppId());
        String wechatImg = fileFieldUtil.addSystemFilePermissionParam(distribute.getWechatImg(), appId);
        distribute.setWechatImg(wechatImg);
        String webpicUrl = fileFieldUtil.addSystemFilePermissionParam(distribute.getWebpicUrl(), appId);
        distribute.setWebpicUrl(webpicUrl);
        String shortUrlSuffix = this.getShortUrl(obj.getAppId(), distribute.getTenantKey(), distribute.getId());
        // The first pass only clears -1 markers; the second pass, after the short URL is set, is
        // where a missing mobile layout gets filled in.
        this.handlerLayoutId(distribute, false);
        // The full link is the configured external domain followed by the path from getShortUrl.
        distribute.setShortUrl(sysConfigUtil.getExternalDomain() + shortUrlSuffix);
        this.handlerLayoutId(distribute, true);
        BeanUtils.copyProperties(distribute, distributeMul);
        // The bare suffix is also returned so a client can join it to a different domain, such as
        // a custom one.
        distributeMul.setUrlSuffix(shortUrlSuffix);
        return distributeMul;
    }

    /**
     * Builds a layout id to name map covering both PC and mobile layouts of the given
     * configurations with a single lookup. Empty ids and -1 are dropped first. The search is
     * scoped to the form of the first entry's module, so the configurations passed in should all
     * belong to one module.
     */
    public Map<Long, String> getLayoutNameMap(List<Distribute> distributeList, SimpleEmployee user) {
        List<Long> layoutIds = distributeList.stream()
                .map(Distribute::getLayoutId)
                .filter(id -> Util.isNotEmpty(id) && !Util.equals(-1L, id))
                .collect(Collectors.toList());
        List<Long> mobileLayoutIds = distributeList.stream()
                .map(Distribute::getMobileLayoutId)
                .filter(id -> Util.isNotEmpty(id) && !Util.equals(-1L, id))
                .collect(Collectors.toList());
        // PC and mobile ids go into one list, so an entry whose mobile layout equals its PC layout
        // contributes the same id twice.
        layoutIds .addAll(mobileLayoutIds);
        if (Util.isNotEmpty(layoutIds)) {
            FormLayoutMultipleSearchEntity entity = new FormLayoutMultipleSearchEntity();
            entity.setLayoutIds(layoutIds);
            Obj obj = objDao.getObjById(distributeList.get(0).getObjId());
            entity.setFormId(Long.valueOf(obj.getFormId()));
            List<FormLayoutMultiple> layoutMultiples = formLayoutMultipleAPIService.listFormLayoutMultipleByEntity(entity, user);
            Map<Long, String> layoutMap = layoutMultiples.stream()
                    .collect(Collectors.toMap(IdEntity::getId, FormLayoutMultiple::getName));
            return layoutMap;
        }
        // With no usable ids no remote lookup is made and an empty map is returned, so later map
        // lookups just yield null names.
        return new HashMap<>();
    }

    /**
     *处理默认布局为null时取默认值标识
     */
    private void handlerLayoutId(Distribute distribute, boolean useDefaultLayoutId) {
        // Value -1 is the stored marker for "no layout" and becomes null. With useDefaultLayoutId,
        // a missing mobile layout first takes the PC layout, e.g. layoutId 5 with mobile -1 ends
        // as mobile 5. If both are missing, the default add-form layout for the mobile terminal is
        // requested. Without the flag only the -1 cleanup happens.
        if (Util.equals(-1L, distribute.getLayoutId())) {
            distribute.setLayoutId(null);
        }
        if (Util.equals(-1L, distribute.getMobileLayoutId())) {
            distribute.setMobileLayoutId(null);
        }
        if (useDefaultLayoutId) {
            if (Util.isNotEmpty(distribute.getLayoutId()) && Util.isEmpty(distribute.getMobileLayoutId())) {
                distribute.setMobileLayoutId(distribute.getLayoutId());
            }
            if (Util.isEmpty(distribute.getMobileLayoutId())) {
                // The layout service takes a user, so a minimal one is built from the record's
                // creator id and tenant key rather than the caller.
                SimpleEmployee user = new SimpleEmployee();
                user.setId(distribute.getCreator());
                user.setTenantKey(distribute.getTenantKey());
                // The mobile layout id passed here is always null, leaving the choice of default
                // to the service.
                Long mobileLayoutId = defaultLayoutService.getRealDefaultLayoutId(distribute.getMobileLayoutId(),
                        distribute.getObjId(), TerminalType.MOBILE,
                        DefaultLayoutType.add, user);
                distribute.setMobileLayoutId(mobileLayoutId);
            }
        }
    }

    /**
     * 功能描述：获取模块配置的分发链接列表
     *
     * @param objId
     */
    @Override
    public List<DistributeMul> getDistributesByObjId(Long objId, Integer thirdPartyFlag, SimpleEmployee user) {

        // The same object is first the count filter (module, flag, default "1") and, if no default
        // exists, the record that gets inserted, so the new entry is itself marked default.
        Distribute distribute = new Distribute();
        distribute.setObjId(objId);
        distribute.setThirdPartyFlag(thirdPartyFlag);
        distribute.setIsDefault("1");
        //判断是否有默认的分发配置，没有需要生成默认的出来
        Integer num = distributeDao.getCountByDistribute(distribute, user.getTenantKey());
        Obj obj = objDao.selectByPrimaryKey(objId,user.getTenantKey());
        // When the module name is internationalized it is replaced by the current user's language
        // text, which then serves as share name.
        if (hasBeenInternationalized(obj.getObjNameLabelId())) {
            obj.setObjName(replaceMultilangsetData(obj.getObjName(), "",user.getEmployeeId(),user.getTenantKey(), obj.getObjNameLabelId()));
        }
        // The generated default uses the module name as share name, collection "close" and write
        // scope "anyone".
        if (num <= 0) {
            distribute.setShareName(obj.getObjName());
            distribute.setCollectStatus("close");
            distribute.setWriteScope("anyone");
            addDistribute(distribute, user);
        }
        // Read after the possible insert, so a just-created default is part of the list.
        List<Distribute> distributeList = distributeDao.getDistributesByObjId(objId, thirdPartyFlag, user.getTenantKey());
        List<DistributeMul> distributeMuls = new ArrayList<>();
        if (Util.isNotEmpty(distributeList)) {
            // 多语言处理
            Map<Long, String> i18nSourceTitleMulMap = mutilangSetHelper.getI18nTitle(distributeList, user);
            Map<Long, String> i18nWechatTitleMulMap = mutilangSetHelper.getI18nWechatTitle(distributeList, user);
            Map<Long, String> i18nWechatDescMulMap = mutilangSetHelper.getI18nWechatDesc(distributeList, user);
            Map<Long, String> layoutNameMap = getLayoutNameMap(distributeList, user);
            //短连接生成
            for (Distribute dist : distributeList) {
                String shortUrlSuffix = this.getShortUrl(obj.getAppId(), dist.getTenantKey(), dist.getId());
                // Restricted scopes add the requesting user as inviter, e.g. suffix
                // /sp/ebdfpage/distribute/freepass/t1/42 becomes
                // /sp/ebdfpage/distribute/freepass/t1/42?inviter=9; "anyone" links stay as they
                // are.
                if (!"anyone".equals(dist.getWriteScope())) {
                    shortUrlSuffix = shortUrlSuffix + "?inviter=" + user.getId();
                }

                // Only the -1 markers are cleared for listing; no default mobile layout is filled
                // in here.
                this.handlerLayoutId(dist, false);
                dist.setShortUrl(sysConfigUtil.getExternalDomain() + shortUrlSuffix);

                DistributeMul distributeMul = new DistributeMul();
                BeanUtils.copyProperties(dist, distributeMul);
                distributeMul.setUrlSuffix(shortUrlSuffix);
                // 处理分组多语言及未国际化数据兼容
                if (hasBeenInternationalized(dist.getWechatTitleLabelId())) {
                    Map<String, Object> titleMap = packingMultilangsetMap(i18nWechatTitleMulMap.get(dist.getWechatTitleLabelId()), dist.getWechatTitleLabelId());
                    distributeMul.setWechatTitle(titleMap);
                }

                if (hasBeenInternationalized(dist.getWechatDescLabelId())) {
                    Map<String, Object> descMap = packingMultilangsetMap(i18nWechatDescMulMap.get(dist.getWechatDescLabelId()), dist.getWechatDescLabelId());
                    distributeMul.setWechatDesc(descMap);
                }
                if (hasBeenInternationalized(dist.getSourceTitleLabelId())) {
                    Map<String, Object> sourceTitleMap = packingMultilangsetMap(i18nSourceTitleMulMap.get(dist.getSourceTitleLabelId()), dist.getSourceTitleLabelId());
                    distributeMul.setSourceTitle(sourceTitleMap);
                }
                // 模块多语言的分享名称兼容
                if (hasBeenInternationalized(obj.getObjNameLabelId()) && Util.isEmpty(dist.getShareName())) {
                    distributeMul.setShareName(obj.getObjName());
                }

                // An id missing from the map leaves the layout name null.
                if (Util.isNotEmpty(dist.getLayoutId())) {
                    distributeMul.setLayoutName(layoutNameMap.get(dist.getLayoutId()));
                }
                if (Util.isNotEmpty(dist.getMobileLayoutId())) {
                    distributeMul.setMobileLayoutName(layoutNameMap.get(dist.getMobileLayoutId()));
                }
                if (Util.isEmpty(distributeMul.getShowLoginButton())) {
                    distributeMul.setShowLoginButton(1);
                }
                distributeMuls.add(distributeMul);
            }
        }
        return distributeMuls;
    }

    /**
     * 功能描述：通过distributeId删除分发配置
     *
     * @param id distributeId
     */
    @Override
    public void delete(Long id, SimpleEmployee user) {
        // Soft delete: only the delete flag is set to 1 and the row stays in place.
        Distribute distribute = new Distribute();
        distribute.setId(id);
        distribute.setDeleteType(1);
        distributeDao.updateById(distribute);
    }

    /**
     * 功能描述：更新分发信息
     *
     * @param distributeMul 分发配置信息
     */
    @Override
    public void updateDistribute(DistributeMul distributeMul, SimpleEmployee user) {
        // The request is flattened into a Distribute first. A due date equal to new Timestamp(-1)
        // marks a request to clear it: the field is nulled through updateNullById, then updateById
        // writes the remaining fields as in every other case.
        Distribute distribute = new Distribute();
        this.handleDistribute(distributeMul, distribute, user);
        if (Util.equals(new Timestamp(-1L), distribute.getDueDate())) {
            distribute.setDueDate(null);
            distributeDao.updateNullById(distribute);
        }
        distributeDao.updateById(distribute);
    }

    /**
     * 功能描述：修改权限配置
     *
     * @param writeScopeVo 分发权限配置
     */
    @Override
    public Map<String, Object> saveWriteScope(WriteScopeVo writeScopeVo, SimpleEmployee user) {
        // Saves the write scope, then replaces the external employee list: existing rows for this
        // configuration are soft deleted and the submitted ones inserted with new ids, creation
        // time, creator and tenant. The response holds the link rebuilt from the stored record,
        // plus the custom link when one is stored.
        Distribute distribute = new Distribute();
        distribute.setId(writeScopeVo.getDistributeId());
        distribute.setWriteScope(writeScopeVo.getWriteScope());
        distributeDao.updateById(distribute);

        DistributeExternal distributeExternal = new DistributeExternal();
        distributeExternal.setDistributeId(writeScopeVo.getDistributeId());
        distributeExternal.setDeleteType(1);
        distributeExternal.setUpdateTime(DateUtils.getCurrentTimestamp());
        distributeExternalDao.updateByDistributeId(distributeExternal);

        // A null or empty list leaves the configuration with no active external employees.
        if(writeScopeVo.getExternalEmployees() != null && writeScopeVo.getExternalEmployees().size() > 0) {
            for (DistributeExternal ex : writeScopeVo.getExternalEmployees()) {
                ex.setId(IdGenerator.generate());
                ex.setCreateTime(DateUtils.getCurrentTimestamp());
                ex.setCreator(user.getEmployeeId());
                ex.setTenantKey(user.getTenantKey());
            }
            distributeExternalDao.insertBatch(writeScopeVo.getExternalEmployees());
        }
        //长短链接通过distributeId生成，不需要删除与变更
        Distribute distributeInDB = distributeDao.getById(writeScopeVo.getDistributeId());
        Obj obj = objDao.selectByPrimaryKey(distributeInDB.getObjId(),user.getTenantKey());
        String shortUrl = this.getShortUrl(obj.getAppId(), user.getTenantKey(), distributeInDB.getId());

        // The inviter decision uses the submitted scope, matching the rule used when listing.
        if (!"anyone".equals(distribute.getWriteScope())) {
            shortUrl = shortUrl + "?inviter=" + user.getId();
        }
        Map<String, Object> result = new HashMap<>();
        result.put("shortUrl", sysConfigUtil.getExternalDomain() + shortUrl);
        if (Util.isNotEmpty(distributeInDB.getCustomShortUrl())) {
            // The custom link is the stored custom prefix joined with the same path and inviter
            // suffix.
            result.put("customShortUrl", distributeInDB.getCustomShortUrl() + shortUrl);
        }
        return result;
    }

    /**
     * Builds the link path from tenant key and record id; apps listed in the publish runtime
     * config also get their app id in the path. Example: listed app 7, tenant t1, id 42 gives
     * /sp/ebdfpage/distribute/7/freepass/t1/42, while an unlisted app gives
     * /sp/ebdfpage/distribute/freepass/t1/42.
     */
    private String getShortUrl(Long appId, String tenantKey, Long distributeId) {
        List<String> publishRuntimeAppIds = publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds();

        // The Long app id is compared in string form because the config list holds strings.
        if (publishRuntimeAppIds.contains(Util.null2String(appId))) {
            String shortUrl = "/sp/ebdfpage/distribute/%s/freepass/%s/%s";
            return String.format(shortUrl, appId, tenantKey, distributeId);
        }
        String shortUrl = "/sp/ebdfpage/distribute/freepass/%s/%s";
        return String.format(shortUrl, tenantKey, distributeId);
    }

    /**
     * 功能描述：按distributeId获取修改权限配置
     *
     * @param distributeId
     */
    @Override
    public Map<String, Object> getWriteScope(Long distributeId, SimpleEmployee user) {
        // Returns the stored write scope together with the external employees listed for the
        // configuration in the user's tenant.
        Map<String, Object> result = new HashMap<>();

        Distribute distribute = distributeDao.getById(distributeId);
        List<DistributeExternal> distributeExternals = distributeExternalDao.getByDistributeId(distributeId, user.getTenantKey());
        result.put("writeScope", distribute.getWriteScope());
        result.put("externalEmployees", distributeExternals);

        return result;
    }

    /**
     * 按distributeId判断当前用户是否有编辑权限配置
     * @param distributeId
     */
    @Override
    public boolean isCurrentWriteCopeUser(Long distributeId, SimpleEmployee user) {
        // True only when the user's id appears among the external employee ids stored for the
        // configuration; no stored rows means false. The check uses getId, while rows are created
        // with getEmployeeId as creator.
        String tenantKey = user.getTenantKey();
        Long id = user.getId();
        List<DistributeExternal> distributeExternals = distributeExternalDao.getByDistributeId(distributeId, tenantKey);
        if(Util.isNotEmpty(distributeExternals)) {
            List<Long> employeeIds = distributeExternals.stream().map(DistributeExternal :: getExternalEmployeeId).collect(Collectors.toList());
            return employeeIds.contains(id);
        }
        return false;
    }

    /**
     * 功能描述:处理分发信息
     *         包括多语言情况
     * @param distributeMul
     * @param distribute
     * @param employee
     */
    private void handleDistribute(DistributeMul distributeMul, Distribute distribute, SimpleEmployee employee){
        // Copies all matching properties, then rewrites the title fields. When collectStatus is
        // empty, the WeChat title and description each come from a multilingual map, with
        // nameAlias as text and nameAliasLabelId as label id before syncing, or else from the
        // plain value as a string. When collectStatus is set, both are nulled. The source title
        // follows the map-or-plain rule regardless of collectStatus.
        if (Util.isNotEmpty(distributeMul)) {
            BeanUtils.copyProperties(distributeMul,distribute);
            if (Util.isEmpty(distributeMul.getCollectStatus())) {
                if (Util.isNotEmpty(distributeMul.getWechatTitle())
                        && distributeMul.getWechatTitle() instanceof Map) {
                    // The map is expected to hold the text under nameAlias and the label id under
                    // nameAliasLabelId.
                    Map<String, Object> titleMap = (Map<String, Object>) distributeMul.getWechatTitle();
                    distribute.setWechatTitle(Util.null2String(titleMap.get("nameAlias")));
                    distribute.setWechatTitleLabelId(Util.getLongValue(Util.null2String(titleMap.get("nameAliasLabelId"))));
                    syncMultilangsetValue(titleMap);
                }else {
                    distribute.setWechatTitle(Util.null2String(distributeMul.getWechatTitle()));
                }

                if (Util.isNotEmpty(distributeMul.getWechatDesc())
                        && distributeMul.getWechatDesc() instanceof Map) {
                    Map<String, Object> descMap = (Map<String, Object>) distributeMul.getWechatDesc();
                    distribute.setWechatDesc(Util.null2String(descMap.get("nameAlias")));
                    distribute.setWechatDescLabelId(Util.getLongValue(Util.null2String(descMap.get("nameAliasLabelId"))));
                    syncMultilangsetValue(descMap);
                }else {
                    distribute.setWechatDesc(Util.null2String(distributeMul.getWechatDesc()));
                }
            }else {
                // Setting collectStatus clears both WeChat fields in the update.
                distribute.setWechatTitle(null);
                distribute.setWechatDesc(null);
            }
            if (Util.isNotEmpty(distributeMul.getSourceTitle())
                    && distributeMul.getSourceTitle() instanceof Map) {
                Map<String, Object> sourceTitleMap = (Map<String, Object>) distributeMul.getSourceTitle();
                distribute.setSourceTitle(Util.null2String(sourceTitleMap.get("nameAlias")));
                distribute.setSourceTitleLabelId(Util.getLongValue(Util.null2String(sourceTitleMap.get("nameAliasLabelId"))));
                syncMultilangsetValue(sourceTitleMap);
            }else {
                distribute.setSourceTitle(Util.null2String(distributeMul.getSourceTitle()));
            }
        }
    }

    /**
     * 功能描述:处理多语言
     *
     * @param tableDataId
     * @param nameMap
     * @param employee
     * @param tableField
     */
    private void handleMultilingSet(Long tableDataId,Map<String,Object> nameMap,SimpleEmployee employee,String tableField){
        // Saves the multilingual texts for one table field of a record, then syncs the default
        // value inside the map.
        mutilangSetUtil.saveEBFormMultilingual(tableDataId, nameMap,tableField, employee.getEmployeeId(),employee.getTenantKey());
        mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);
    }

    /**
     * 功能描述:查询分配渠道
     *
     * @param user 
     * @return java.util.List<com.zalmevel.ebuilder.form.common.entity.distribute.DistributeSource>
     */
    @Override
    public List<DistributeSource> getSourceList(String sourceTitle, SimpleEmployee user) {
        // Lists the tenant's channels, filtered by title, then swaps each title that has a label
        // id for its text in the current language.
        List<DistributeSource> sourceList = distributeSourceDao.getListByTenantKey(user.getTenantKey(), sourceTitle);
        SimpleEmployee employee = UserContext.getCurrentUser();
        // 处理渠道名称多语言
        Map<Long, String> i18nSourceTitle = mutilangSetHelper.getI18nSourceTitle(sourceList, user);
        // The swap runs only when a user is in the security context and at least one translation
        // was found; a label id without a translation leaves that title null.
        if (Util.isNotEmpty(sourceList) && Util.isNotEmpty(employee) && Util.isNotEmpty(i18nSourceTitle)) {
            for (DistributeSource source : sourceList) {
                if (Util.isNotEmpty(source.getSourceTitleLabelId())) {
                    // 获取对应当前语言的渠道名称
                    source.setSourceTitle(i18nSourceTitle.get(source.getSourceTitleLabelId()));
                }
            }
        }
        return sourceList;
    }

    /**
     * 功能描述:新增或者修改分发渠道
     *
     * @param distributeSourceMul
     * @param user
     * @return com.zalmevel.ebuilder.form.common.entity.distribute.DistributeSourceMul
     */
    @Override
    public DistributeSourceMul addOrUpdateSource(DistributeSourceMul distributeSourceMul, SimpleEmployee user) {
        DistributeSource distributeSource = new DistributeSource();
        handleDistributeSource(distributeSourceMul, distributeSource, user);
        // Making a channel default first resets the tenant's existing default, so the saved
        // channel takes over the flag.
        if ("1".equals(distributeSource.getIsDefault())) {
            distributeSourceDao.resetDefault(user.getTenantKey());
        }
        // An empty id means insert with a generated id, creation time, tenant and creator;
        // otherwise only the update time is set before updateById.
        if ("".equals(Util.null2String(distributeSource.getId()))) {
            distributeSource.setId(IdGenerator.generate());
            distributeSource.setThirdPartyFlag(distributeSourceMul.getThirdPartyFlag());
            distributeSource.setCreateTime(DateUtils.getCurrentTimestamp());
            distributeSource.setTenantKey(user.getTenantKey());
            distributeSource.setCreator(user.getId());
            distributeSourceDao.add(distributeSource);
        } else {
            distributeSource.setUpdateTime(DateUtils.getCurrentTimestamp());
            distributeSourceDao.updateById(distributeSource);
        }
        // Returns the request object as received; an id generated for an insert is not copied back
        // into it.
        return distributeSourceMul;
    }


    /**
     * Works like the source-title part of handleDistribute, except that the label id is set and
     * synced only when nameAliasLabelId is present. Returns the title map, which stays empty when
     * the title is a plain value.
     */
    private Map<String,Object> handleDistributeSource(DistributeSourceMul distributeSourceMul, DistributeSource distributeSource, SimpleEmployee user){
        Map<String, Object> sourceTitleMap = new HashMap<>();
        if(Util.isNotEmpty(distributeSourceMul)){
            BeanUtils.copyProperties(distributeSourceMul,distributeSource);
            if (distributeSourceMul.getSourceTitle() instanceof Map) {
                sourceTitleMap = (Map<String, Object>) distributeSourceMul.getSourceTitle();
                distributeSource.setSourceTitle(Util.null2String(sourceTitleMap.get("nameAlias")));
                if (Util.isNotEmpty(sourceTitleMap.get("nameAliasLabelId"))) {
                    distributeSource.setSourceTitleLabelId(Util.getLongValue(Util.null2String(sourceTitleMap.get("nameAliasLabelId"))));
                    syncMultilangsetValue(sourceTitleMap);
                }
            }else {
                distributeSource.setSourceTitle(Util.null2String(distributeSourceMul.getSourceTitle()));
            }
        }
        return sourceTitleMap;
    }
    /**
     * 功能描述：删除分配渠道
     *
     * @param id
     * @param user
     */
    @Override
    public void deleteSource(Long id, SimpleEmployee user) {
        // Deletion is scoped to the user's tenant.
        distributeSourceDao.deleteById(id, user.getTenantKey());
    }

    /**
     * 功能描述:查询默认分发渠道
     *
     * @param tenantKey
     * @return com.zalmevel.ebuilder.form.common.entity.distribute.DistributeSourceMul
     */
    @Override
    public DistributeSourceMul getDefaultSource(String tenantKey) {
        // Uses the first default channel of the tenant, or an empty channel when none is marked.
        List<DistributeSource> distributeSources = distributeSourceDao.getDefaultByTenantKey(tenantKey);
        DistributeSource distributeSource = new DistributeSource();
        if (distributeSources != null && distributeSources.size() > 0) {
            distributeSource = distributeSources.get(0);
        }
        DistributeSourceMul distributeSourceMul = new DistributeSourceMul();
        SimpleEmployee user = UserContext.getCurrentUser();

        // Properties are copied only when a user is in the security context; otherwise an empty
        // result is returned.
        if(Util.isNotEmpty(distributeSource) && Util.isNotEmpty(user)){
            BeanUtils.copyProperties(distributeSource, distributeSourceMul);
            // 处理默认渠道国际化情况
            if (Util.isNotEmpty(distributeSource.getSourceTitleLabelId())) {
                // A title with a label id is returned as a multilingual map resolved for the
                // current user instead of plain text.
                Map<String, Object> soureTitleMap = packingMultilangsetMap(distributeSource.getSourceTitle(), distributeSource.getSourceTitleLabelId(), user);
                distributeSourceMul.setSourceTitle(soureTitleMap);
            }
        }
        return distributeSourceMul;
    }

    @Override
    public void updateDistributeSecondConfig(Long id, String ipAddressUpdateFieldId) {
        // The JSON comes from a new config object that holds only the IP address update field id,
        // and it replaces the configuration's stored secondConfigJson value.
        DistributeSecondConfig config = new DistributeSecondConfig();
        config.setIpAddressUpdateFieldId(ipAddressUpdateFieldId);
        String stringify = JSONUtil.stringify(config);
        Distribute distribute = new Distribute();
        distribute.setId(id);
        distribute.setSecondConfigJson(stringify);
        distributeDao.updateById(distribute);
    }
}
