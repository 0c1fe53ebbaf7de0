/*
 * Manages external-sharing configurations for forms and form records. It creates default share
 * rows per share type, updates them, builds share URLs, checks access to a share and prepares
 * share rows for display. Rows are read and written through ExternalShareDao, and each read path
 * sets the boolean enable flag from the integer enable type (1 means enabled). Share URLs are
 * built by prefixing the external domain to a relative path from getShortUrl. Form-level sharing
 * hangs off a column base config holding the chosen share id plus the unified-sharing and
 * front-user flags, and saveOrUpdateExternalColConfig keeps the share rows' enable type in step
 * with it. List methods create missing rows lazily through initExternalShareConfig, then pass them
 * through filterConfig; WeChat title and description translations are stored through
 * MutilangSetUtil and read back in handleMulName.
 */
package com.zalmevel.ebuilder.form.externalShare;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.cas.client.properties.WeaverCasProperties;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.multilingual.EBFormBatchMultilingual;
import com.zalmevel.ebuilder.form.base.utils.domain.SysConfigUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.externalshare.ExternalShareRemoteDTO;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShare;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShareType;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.external.po.ExternalColBaseConfigPO;
import com.zalmevel.ebuilder.form.core.service.external.ExternalColBaseConfigService;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.externalShare.dto.CheckExternalShareRightDTO;
import com.zalmevel.ebuilder.form.externalShare.dto.EbExternalShareVO;
import com.zalmevel.ebuilder.form.externalShare.dto.SaveOrUpdateExternalColConfigDTO;
import com.zalmevel.ebuilder.form.externalShare.dto.UpdateExternalShareDTO;
import com.zalmevel.ebuilder.form.fieldinterface.util.FileFieldUtil;
import com.zalmevel.ebuilder.form.rpc.ThirdCfgRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.framework.util.JsonUtil;
import com.zalmevel.framework.utils.WeaverConfigUtils;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AopClass
public class ExternalShareServiceImpl implements ExternalShareService {
    @Autowired
    private ExternalShareDao externalShareDao;
    @Autowired
    private ExternalShareUtil externalShareUtil;
    @Autowired
    private WeaverCasProperties weaverCasProperties;
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private PhysicalTableDataService physicalTableDataService;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private DataService dataService;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private WeaverConfigUtils weaverConfigUtils;
    /**
     * Used only by filterConfig, to ask whether the tenant has a default MP corp and an
     * external-share setting before WeChat-based share types are shown on private deployments.
     */
    @Autowired
    private ThirdCfgRPCService thirdCfgRPCService;
    @Autowired
    private FileFieldUtil fileFieldUtil;
    /**
     * Supplies the external domain that each public-facing method puts in front of the relative
     * path returned by getShortUrl.
     */
    @Autowired
    private SysConfigUtil sysConfigUtil;
    /**
     * Supplies the list of app ids whose share URLs carry the app id as an extra path segment; see
     * getShortUrl.
     */
    @Autowired
    private PublishkitBaseConfigService publishkitBaseConfigService;
    /**
     * Holds the per-form column config that links a form to its system-level share row and carries
     * the unified-sharing and front-user-valid flags used by the form-level lookups below.
     */
    @Autowired
    private ExternalColBaseConfigService externalColBaseConfigService;

    private static final Logger log = LoggerFactory.getLogger(ExternalShareServiceImpl.class);


    @Override
    public void saveOrUpdateExternalColConfig(SaveOrUpdateExternalColConfigDTO dto, SimpleEmployee user) {
        ExternalColBaseConfigPO externalColBaseConfig = dto.getExternalColBaseConfig();
        UpdateExternalShareDTO externalShareDtO = dto.getExternalShare();
        String tenantKey = user.getTenantKey();
        if (Util.isNotEmpty(externalColBaseConfig)) {
            ExternalColBaseConfigPO configInDB = externalColBaseConfigService.getConfigByObjId(externalColBaseConfig.getObjId(), user);
            // No stored config yet (empty id): the incoming config is saved as a whole and no
            // share rows are switched on or off.
            if (Util.isEmpty(configInDB.getId())) {
                externalColBaseConfigService.saveOrUpdateExternalColBaseConfig(dto.getExternalColBaseConfig(), user);
            } else {
                // Runs only when a new share id is given and differs from the stored one; an empty
                // incoming share id leaves the old share row untouched.
                if (Util.isNotEmpty(externalColBaseConfig.getExternalShareId())
                        && !Util.equals(configInDB.getExternalShareId(), externalColBaseConfig.getExternalShareId())) {
                    // 如果更换了分享配置，则将之前的分享配置对应的入口设置关闭
                    updateSystemEnableExternalShare(configInDB.getExternalShareId(), 0, tenantKey);
                    // 将新的分享配置对应的入口设置开启
                    updateSystemEnableExternalShare(externalColBaseConfig.getExternalShareId(), 1, tenantKey);
                }

                // This runs after the switch above, so it overrides the enable value just written.
                // Example: stored id 10, incoming id 20, unified flag 0 gives row 10 set to 0, row
                // 20 set to 1, then row 20 set to 0. When no new id is given, the stored share id
                // receives the flag.
                if (Util.isNotEmpty(externalColBaseConfig.getUnifiedExternalSharing())) {
                    // 修改分享配置
                    updateSystemEnableExternalShare(Util.isNotEmpty(externalColBaseConfig.getExternalShareId()) ? externalColBaseConfig.getExternalShareId() : configInDB.getExternalShareId(),
                            externalColBaseConfig.getUnifiedExternalSharing(), tenantKey);
                }
                // Partial merge: only non-empty incoming fields overwrite the loaded row, so a
                // field sent as null keeps its stored value when updateById writes the row back.
                if (Util.isNotEmpty(externalColBaseConfig.getUnifiedExternalSharing())) {
                    configInDB.setUnifiedExternalSharing(externalColBaseConfig.getUnifiedExternalSharing());
                }
                if (Util.isNotEmpty(externalColBaseConfig.getFrontUserValid())) {
                    configInDB.setFrontUserValid(externalColBaseConfig.getFrontUserValid());
                }
                if (Util.isNotEmpty(externalColBaseConfig.getExternalShareId())) {
                    configInDB.setExternalShareId(externalColBaseConfig.getExternalShareId());
                }
                externalColBaseConfigService.updateById(configInDB);
            }
        }

        if (Util.isNotEmpty(externalShareDtO) && Util.isNotEmpty(externalShareDtO.getId())) {
            updateExternalShare(externalShareDtO, user);
        }
    }

    private void updateSystemEnableExternalShare(Long id, Integer enable, String tenantKey) {
        // Builds a sparse entity holding only id, enable type and tenant key, so the DAO call
        // works on that share id within the tenant without loading the full row first.
        EbExternalShare externalShare = new EbExternalShare();
        externalShare.setId(id);
        externalShare.setEnableExternalShareType(enable);
        externalShare.setTenantKey(tenantKey);
        externalShareDao.updateSystemEnableExternalShare(externalShare);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public EbExternalShare updateExternalShare(UpdateExternalShareDTO dto, SimpleEmployee user) {
        // Both the share id and the caller's tenant are required, because the row is looked up
        // only within the caller's tenant.
        if (dto.getId() == null || user.getTenantKey() == null) {
            throw new AppException(SystemEnv.getHtmlLabelName(151180L, "参数错误！"));
        }
        EbExternalShare externalShare = dto.getExternalShare();
        EbExternalShare configInDb = externalShareDao.getExternalShareConfigById(dto.getId(), user.getTenantKey());
        if (configInDb == null) {
            throw new AppException("参数错误！");
        }
        EbExternalShare externalShareInDb = externalShareDao.getExternalShareConfigById(dto.getId(), user.getTenantKey());
        if (externalShareInDb == null) {
            throw new AppException(SystemEnv.getHtmlLabelName(151180L, "参数错误！"));
        }
        // A private password, when one is sent, must be exactly four characters long. An empty or
        // null password passes this check.
        if (Util.isNotEmpty(dto.getPrivatePassword()) && dto.getPrivatePassword().length() != 4) {
            throw new AppException("参数错误！");
        }
        // Unlike the column-config merge, these fields are copied from the DTO's entity as they
        // are, so a null incoming value (for example externalIds) clears the stored value.
        externalShareInDb.setEnableExternalShare(Util.equals(1, externalShare.getEnableExternalShareType()));
        externalShareInDb.setEnableExternalShareType(externalShare.getEnableExternalShareType());
        externalShareInDb.setDueTime(externalShare.getDueTime());
        externalShareInDb.setExternalIds(externalShare.getExternalIds());
        externalShareInDb.setPrivatePassword(externalShare.getPrivatePassword());
        externalShareInDb.setUpdateTime(DateUtils.getCurrentTimestamp());
        externalShareInDb.setWechatDescribe(externalShare.getWechatDescribe());
        externalShareInDb.setWechatTitle(externalShare.getWechatTitle());
        externalShareInDb.setWechatIcon(externalShare.getWechatIcon());

        // A due time equal to new Timestamp(-1L) is the sentinel checked here. The due time is
        // cleared on the loaded row and updateNullById is called with it before the regular update
        // writes the other fields.
        if (Util.equals(new Timestamp(-1L), externalShare.getDueTime())) {
            // 说明要设置为永久有效
            externalShareInDb.setDueTime(null);
            externalShareDao.updateNullById(externalShareInDb);
        }
        externalShareDao.updateExternalShare(externalShareInDb);

        // The DTO's title and description strings are parsed as JSON maps and passed to
        // handleMultilingSet, keyed by the share id and the column name. Each call stores the
        // translations for one column.
        Map<String, Object> wechatTitleMap = JsonUtil.parseMap(dto.getWechatTitle(), Object.class);

        Map<String, Object> wechatDescribeMap = JsonUtil.parseMap(dto.getWechatDescribe(), Object.class);

        mutilangSetUtil.handleMultilingSet(externalShare.getId(), wechatTitleMap, user, "ebdf_external_share.wechat_title");
        mutilangSetUtil.handleMultilingSet(externalShare.getId(), wechatDescribeMap, user, "ebdf_external_share.wechat_describe");

        return externalShareInDb;
    }


    @Transactional(rollbackFor = Exception.class)
    private String getAppIdFormExternalShare(EbExternalShare externalShare) {
        Obj obj = objDao.selectByPrimaryKey(externalShare.getObjId(), externalShare.getTenantKey());
        if (Util.isNotEmpty(obj)) {
            return Util.null2String(obj.getAppId()); 
        }
        return "";
    }

    /**
     * 单独更新微信配置项
     */
    @Override
    public EbExternalShare updateWechatConfig(Long id, String wechatTitle, String wechatDescribe, String wechatIcon, SimpleEmployee user) {
        if (id == null || user.getTenantKey() == null) {
            throw new AppException("参数错误！");
        }
        EbExternalShare externalShare = externalShareDao.getExternalShareConfigById(id, user.getTenantKey());
        externalShare.setWechatTitle(wechatTitle);
        externalShare.setWechatDescribe(wechatDescribe);
        externalShare.setWechatIcon(wechatIcon);
        externalShare.setUpdateTime(DateUtils.getCurrentTimestamp());
        externalShareDao.updateExternalShare(externalShare);
        return externalShare;
    }

    @Override
    public Map<String, Object> checkExternalShareRight(CheckExternalShareRightDTO params) {
        Map<String, Object> result = new HashMap<>();
        Long externalShareId = params.getExternalShareId();
        Long dataIndex = params.getDataIndex();
        String password = params.getPrivatePassword();
        Long externalId = params.getExternalId();
        String terminalType = params.getTerminalType();
        EbExternalShare externalShare = externalShareDao.getExternalShareConfigById(externalShareId, null);
        if (Util.isEmpty(externalShare)) {
            throw new AppException(SystemEnv.getHtmlLabelName(151180L, "参数错误！"));
        }
        // When the visitor link names a record by its data index, the index is converted back to a
        // data id so the permission check applies to that record.
        if (Util.isNotEmpty(dataIndex)) {
            externalShare.setDataId(ExternalShareUtil.dataIndexToDataId(dataIndex));
        }

        // checkAuthRight both returns the verdict and writes its details into the result map; an
        // authId for the share is added only when the check passes.
        boolean haveRight = externalShareUtil.checkAuthRight(externalShare, password, externalId, terminalType, result);
        if (haveRight) {
            result.put("authId", externalShareUtil.getAuthId(Util.null2String(externalShareId)));
        }
        externalShare.setEnableExternalShare(Util.equals(1, externalShare.getEnableExternalShareType()));
        return result;
    }

    @Override
    public Map<String, Object> checkExternalShareRight(Long externalShareId, String password, Long externalId, String terminalType) {
        Map<String, Object> result = new HashMap<>();
        EbExternalShare externalShare = externalShareDao.getExternalShareConfigById(externalShareId, null);
        if (Util.isEmpty(externalShare)) {
            throw new AppException(SystemEnv.getHtmlLabelName(151180L, "参数错误！"));
        }
        boolean haveRight = externalShareUtil.checkAuthRight(externalShare, password, externalId, terminalType, result);
        if (haveRight) {
            result.put("authId", externalShareUtil.getAuthId(Util.null2String(externalShareId)));
        }
        externalShare.setEnableExternalShare(Util.equals(1, externalShare.getEnableExternalShareType()));
        return result;
    }

    /**
     * 根据objId获取表单的工具栏按钮
     */
    @Override
    public List<ButtonAction> getButtonActionByObjId(Long objId, String tenantKey) {
        return externalShareDao.getButtonActionByObjId(objId, tenantKey);
    }

    /**
     * 获取表单级别、含开启、未开启的分享配置
     */
    @Override
    public List<EbExternalShare> getSystemFormLevelAllExternalShare(Long objId, SimpleEmployee user, Integer isEbridgeOpened) {
        if (objId == null || user.getTenantKey() == null) {
            throw new AppException(SystemEnv.getHtmlLabelName(151180L, "参数错误！"));
        }
        List<EbExternalShare> configs = externalShareDao.getSystemFormLevelExternalShare(user.getTenantKey(), objId);
        // First access: initExternalShareConfig is called with a null data id, system level 1 and
        // enable flag 1, so the PUBLIC share row is created already enabled.
        if (configs == null || configs.size() == 0) {
            configs = initExternalShareConfig(objId, null, 1, 1, user);
        }
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // 设置开启状态并生成分享短链
        for (EbExternalShare config : configs) {
            config.setEnableExternalShare(Util.equals(1, config.getEnableExternalShareType()));
            String shortUrl = getShortUrl(obj.getAppId(), user.getTenantKey(), config.getId(), null);
            config.setShareUrl(sysConfigUtil.getExternalDomain() + shortUrl);
        }
        return filterConfig(configs, user, isEbridgeOpened);
    }

    /**
     * 获取系统关联维度-表单维度的分享配置
     */
    @Override
    public EbExternalShare getSystemFormLevelExternalShareByDataId(Long objId, Long dataId, SimpleEmployee user) {
        ExternalColBaseConfigPO baseConfig = externalColBaseConfigService.getConfigByObjId(objId, user);
        if (Util.isNotEmpty(baseConfig) &&
                Util.equals(baseConfig.getUnifiedExternalSharing(), 1) &&
                Util.equals(baseConfig.getFrontUserValid(), 1) &&
                Util.isNotEmpty(baseConfig.getExternalShareId())) {
            return getExternalShare(baseConfig.getExternalShareId(), user.getTenantKey(), null, dataId, false);
        }
        return null;
    }


    /**
     * 获取所有配置（包含系统级别的）
     */
    @Override
    public List<EbExternalShare> getAllExternalShare(Long objId, Long dataId, SimpleEmployee user, Integer isEbridgeOpened) {
        if (objId == null || dataId == null || user.getTenantKey() == null) {
            throw new AppException(SystemEnv.getHtmlLabelName(151180L, "参数错误！"));
        }
        List<EbExternalShare> configs = externalShareDao.getAllExternalShareByDataId(objId, dataId, user.getTenantKey());
        if (configs == null || configs.size() == 0) {
            // First access for this record: rows are created with system level 0 and enable flag
            // 0, so every share type starts disabled, PUBLIC included.
            configs = initExternalShareConfig(objId, dataId, 0, 0, user);
        }
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // 设置开启状态并生成分享短链
        for (EbExternalShare config : configs) {
            config.setEnableExternalShare(Util.equals(1, config.getEnableExternalShareType()));
            String shortUrl = getShortUrl(obj.getAppId(), user.getTenantKey(), config.getId(), null);
            config.setShareUrl(sysConfigUtil.getExternalDomain() + shortUrl);
        }
        return filterConfig(configs, user, isEbridgeOpened);
    }

    /**
     * Trims WeChat-based share types from the list on private deployments. On other deployments
     * the list is returned unchanged.
     */
    public List<EbExternalShare> filterConfig(List<EbExternalShare> configs, SimpleEmployee user, Integer isEbridgeOpened) {
        try {
            if (weaverConfigUtils.isPrivateDeploy()) {
                // WeChat types stay only when the caller reports the bridge as opened (flag 1) and
                // the RPC service confirms both a default MP corp and an external-share setting
                // for the tenant. A false or null answer from either check removes them.
                if (Util.equals(1, isEbridgeOpened)) {
                    Boolean hasDefaultMpCorp = thirdCfgRPCService.hasDefaultMpCorp(user.getTenantKey());
                    Boolean hasExternalShareSetting = thirdCfgRPCService.hasExternalShareSetting(user.getTenantKey());
                    if (Util.equals(true, hasDefaultMpCorp) && Util.equals(true, hasExternalShareSetting)) {
                        return configs;
                    }
                }
                List<Integer> filterType = Arrays.asList(
                        EbExternalShareType.EXTERNAL_CONTACT_AUTH.getCode(),
                        EbExternalShareType.WECHAT_AUTH.getCode());
                configs = configs.stream().filter(share -> !filterType.contains(share.getShareType())).collect(Collectors.toList());
            }
        } catch (Exception e) {
            log.error("filterConfig error: ", e);
            return configs;
        }
        return configs;
    }

    /**
     * 根据id获取某个配置
     */
    @Override
    public EbExternalShare getExternalShare(Long id, String tenantKey, Long dataIndex, Long dataId) {
        return getExternalShare(id, tenantKey, dataIndex, dataId, true);
    }

    /**
     * Loads one share row and prepares it for display: enable flag, full share URL and, when the
     * flag is true, a WeChat icon carrying system file permission parameters for the form's app.
     */
    public EbExternalShare getExternalShare(Long id, String tenantKey, Long dataIndex, Long dataId, boolean addSystemFilePermissionParam) {
        if (id == null) {
            throw new AppException(SystemEnv.getHtmlLabelName(151180L, "参数错误！"));
        }
        EbExternalShare config = externalShareDao.getExternalShareConfigById(id, tenantKey);
        // A null or empty tenant key is used for the lookup and then replaced by the row's own
        // tenant, so the form lookup and the URL below use the share's tenant.
        if (Util.isEmpty(tenantKey)) {
            tenantKey = config.getTenantKey();
        }
        config.setEnableExternalShare(Util.equals(1, config.getEnableExternalShareType()));

        if (addSystemFilePermissionParam) {
            String wechatIcon = fileFieldUtil.addSystemFilePermissionParam(config.getWechatIcon(), getAppIdFormExternalShare(config));
            config.setWechatIcon(wechatIcon);
        }
        Obj obj = objDao.selectByPrimaryKey(config.getObjId(), tenantKey);

        // 获取短连接链接
        String shortUrl = getShortUrl(obj.getAppId(), tenantKey, config.getId(), dataId);
        config.setShareUrl(sysConfigUtil.getExternalDomain() + shortUrl);

        // A data id already stored on the row wins. Otherwise dataId is used before dataIndex; for
        // example, passing dataId 7 together with any dataIndex leaves 7 on the row.
        if (Util.isEmpty(config.getDataId())) {
            if (Util.isNotEmpty(dataId)) {
                config.setDataId(dataId);
            } else if (Util.isNotEmpty(dataIndex)) {
                config.setDataId(ExternalShareUtil.dataIndexToDataId(dataIndex));
            }
        }
        return config;
    }

    @Override
    public EbExternalShare getExternalShare(Long id, String tenantKey) {
        return getExternalShare(id, tenantKey, null, null);
    }

    /**
     * 初始化所有分享配置 - 浏览端/系统维度分享配置
     */
    @Transactional(rollbackFor = Exception.class)
    public List<EbExternalShare> initExternalShareConfig(Long objId, Long dataId, Integer systemLevel, Integer enableExternalShareType, SimpleEmployee user) {
        if (objId == null || user.getTenantKey() == null) {
            throw new AppException(SystemEnv.getHtmlLabelName(151180L, "参数错误！"));
        }
        // 判断表单是否存在
        if (!externalShareUtil.checkFormExist(objId)) {
            throw new AppException(SystemEnv.getHtmlLabelName(151181L, "表单不存在！"));
        }

        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        String tenantKey = user.getTenantKey();
        List<EbExternalShare> configs = new ArrayList<>(EbExternalShareType.values().length);
        for (EbExternalShareType shareType : EbExternalShareType.values()) {
            if (Util.equals(EbExternalShareType.SYSTEM, shareType)) {
                continue;
            }
            EbExternalShare config = new EbExternalShare();
            config.setId(IdGenerator.generate());
            config.setCreateTime(DateUtils.getCurrentTimestamp());
            config.setCreator(user.getEmployeeId());
            config.setTenantKey(user.getTenantKey());
            config.setDeleteType(0);

            // 获取短连接链接
            String shareUrl = getShortUrl(obj.getAppId(), tenantKey, config.getId(), null);
            config.setObjId(objId);
            config.setDataId(dataId);
            config.setShareUrl(shareUrl);

            config.setEnableExternalShare(false);
            config.setEnableExternalShareType(0);
            // Every row starts disabled except PUBLIC, which is enabled only when
            // enableExternalShareType is 1.
            if (Util.equals(EbExternalShareType.PUBLIC, shareType) && Util.equals(1, enableExternalShareType)) {
                config.setEnableExternalShare(true);
                config.setEnableExternalShareType(1);
            }

            // 设置分享方式
            config.setShareType(shareType.getCode());
            // 设置分享级别
            config.setSystemLevel(systemLevel);

            // 保存到数据库
            externalShareDao.saveExternalShare(config);

            configs.add(config);
        }
        return configs;
    }

    /**
     * Builds the relative share path. With tenant "t1" and share id 9, an app id 5 found in the
     * publish runtime list gives "/sp/ebdfpage/dataShare/5/freepass/t1/9", while any other app id
     * gives "/sp/ebdfpage/dataShare/freepass/t1/9". The app id is compared as its string form.
     */
    private String getShortUrl(Long appId, String tenantKey, Long externalShareId, Long dataId) {
        List<String> publishRuntimeAppIds = publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds();
        String shortUrl = "";
        if (publishRuntimeAppIds.contains(Util.null2String(appId))) {
            shortUrl = "/sp/ebdfpage/dataShare/%s/freepass/%s/%s";
            shortUrl = String.format(shortUrl, appId, tenantKey, externalShareId);
        } else {
            shortUrl = "/sp/ebdfpage/dataShare/freepass/%s/%s";
            shortUrl = String.format(shortUrl, tenantKey, externalShareId);
        }
        // A data id is never exposed directly: it is converted with datIdToDataIndex and appended
        // as one more path segment.
        if (Util.isNotEmpty(dataId)) {
            Long dataIndex = ExternalShareUtil.datIdToDataIndex(dataId);
            shortUrl += "/" + dataIndex;
        }
        return shortUrl;
    }

    /**
     * 获取系统维度的链接
     */
    @Override
    public String getSystemExternalShareUrl(Long dataId, SimpleEmployee user) {
        // Goes through getSystemExternalShare, so the returned URL already includes the external
        // domain and calling this may create the record's system share row.
        EbExternalShare systemExternalShare = getSystemExternalShare(dataId, user);
        return systemExternalShare.getShareUrl();
    }

    /**
     * 获取表单维度的分享配置
     */
    public EbExternalShare getSystemFormLevelExternalShare(Long objId, Long dataId, SimpleEmployee user) {
        ExternalColBaseConfigPO baseConfigPO = externalColBaseConfigService.getConfigByObjId(objId, user);
        if (Util.equals(baseConfigPO.getUnifiedExternalSharing(), 1) && Util.equals(baseConfigPO.getFrontUserValid(), 1)) {
            return getExternalShare(baseConfigPO.getExternalShareId(), user.getTenantKey(), null, dataId);
        }
        return null;
    }

    /**
     * 获取表单维度的链接
     */
    public ExternalShareRemoteDTO getSystemFormLevelExternalShareUrl(Long objId, Long dataId, SimpleEmployee user) {
        // Wraps the single data id in a list and returns the first entry, or null when the list
        // comes back empty.
        List<ExternalShareRemoteDTO> dtos = getSystemFormLevelExternalShareUrlList(objId, Collections.singletonList(dataId), user);
        if (Util.isNotEmpty(dtos)) {
            return dtos.get(0);
        }
        return null;
    }

    public List<ExternalShareRemoteDTO> getSystemFormLevelExternalShareUrlList(Long objId, List<Long> dataIds, SimpleEmployee user) {
        ExternalColBaseConfigPO baseConfigPO = externalColBaseConfigService.getConfigByObjId(objId, user);
        // The URLs are built from the share id stored in the form's column config, and the column
        // config's unified-sharing flag is then copied onto each entry.
        List<ExternalShareRemoteDTO> dtos = getSystemLevelExternalShareUrlDtos(baseConfigPO.getExternalShareId(), user.getTenantKey(), dataIds);
        if (Util.isNotEmpty(dtos.isEmpty())) {
            for (ExternalShareRemoteDTO dto : dtos) {
                dto.setUnifiedExternalSharing(baseConfigPO.getUnifiedExternalSharing());
            }
        }
        return dtos;
    }

    /**
     * Produces one entry per data id, each with a full URL that includes that record's data-index
     * segment. All entries share one share row and one form lookup.
     */
    public List<ExternalShareRemoteDTO> getSystemLevelExternalShareUrlDtos(Long id, String tenantKey, List<Long> dataIds){
        List<ExternalShareRemoteDTO> result = new ArrayList<>();
        if (id == null) {
            // No share id: each data id gets a placeholder entry with an empty URL.
            if (Util.isNotEmpty(dataIds)) {
                for (Long dataId : dataIds) {
                    ExternalShareRemoteDTO dto = new ExternalShareRemoteDTO();
                    dto.setDataId(dataId);
                    dto.setUrl("");
                    result.add(dto);
                }
            }
        }
        EbExternalShare config = externalShareDao.getExternalShareConfigById(id, tenantKey);

        if (Util.isNotEmpty(config)) {
            if (Util.isEmpty(tenantKey)) {
                tenantKey = config.getTenantKey();
            }
            config.setEnableExternalShare(Util.equals(1, config.getEnableExternalShareType()));
            String wechatIcon = fileFieldUtil.addSystemFilePermissionParam(config.getWechatIcon(), getAppIdFormExternalShare(config));
            config.setWechatIcon(wechatIcon);
            Obj obj = objDao.selectByPrimaryKey(config.getObjId(), tenantKey);
            if (Util.isNotEmpty(dataIds)) {
                for (Long dataId : dataIds) {
                    ExternalShareRemoteDTO dto = new ExternalShareRemoteDTO();
                    dto.setDataId(dataId);
                    dto.setUrl(sysConfigUtil.getExternalDomain() + getShortUrl(obj.getAppId(), tenantKey, config.getId(), dataId));
                    result.add(dto);
                }
            }
        }
        return result;
    }

    /**
     * 获取系统维度的分享，如果没有则初始化为开放状态
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public EbExternalShare getSystemExternalShare(Long dataId, SimpleEmployee user) {
        if (dataId == null || user.getTenantKey() == null) {
            throw new AppException(SystemEnv.getHtmlLabelName(151180L, "参数错误！"));
        }
        EbExternalShare config = externalShareDao.getSystemExternalShareByDataId(dataId, user.getTenantKey());
        Obj obj = null;
        // First access: the form is found from the record, and the new row gets share type SYSTEM
        // with enable type 1, so the SYSTEM share is open by default. It is saved with a relative
        // URL.
        if (Util.isEmpty(config)) {
            String tenantKey = user.getTenantKey();
            config = new EbExternalShare();
            config.setId(IdGenerator.generate());
            config.setCreateTime(DateUtils.getCurrentTimestamp());
            config.setCreator(user.getEmployeeId());
            config.setTenantKey(user.getTenantKey());
            config.setDeleteType(0);

            Long objId = dataService.getObjIdByDataId(dataId, user.getTenantKey());
            obj = objDao.selectByPrimaryKey(objId, tenantKey);
            // 获取短连接链接
            String shareUrl = getShortUrl(obj.getAppId(), tenantKey, config.getId(), null);
            config.setObjId(objId);
            config.setDataId(dataId);
            config.setShareUrl(shareUrl);
            config.setEnableExternalShare(true);
            config.setEnableExternalShareType(1);
            // 设置分享方式
            config.setShareType(EbExternalShareType.SYSTEM.getCode());
            // 保存到数据库
            externalShareDao.saveExternalShare(config);

        }
        // The form is still null only when the row came from the database, so the relative URL is
        // recomputed from the current form. A row created just above keeps the URL it was saved
        // with.
        if (Util.isEmpty(obj)) {
            obj = objDao.selectByPrimaryKey(config.getObjId(), user.getTenantKey());
            String shareUrl = getShortUrl(obj.getAppId(), user.getTenantKey(), config.getId(), null);
            config.setShareUrl(shareUrl);
        }
        config.setEnableExternalShare(Util.equals(1, config.getEnableExternalShareType()));
        // The external domain is prefixed exactly once, after both branches and only on the
        // returned object; the saved row keeps the relative path.
        config.setShareUrl(sysConfigUtil.getExternalDomain() + config.getShareUrl());
        String wechatIcon = fileFieldUtil.addSystemFilePermissionParam(config.getWechatIcon(), getAppIdFormExternalShare(config));
        config.setWechatIcon(wechatIcon);
        return config;
    }

    @Override
    public Object getDataName(Long objId, Long dataId, SimpleEmployee user) {
        try {
            Map<String, Object> dataNameMap = new HashMap<>();
            // Uses the physical-table service when either the form or the record is stored in a
            // physical table, and the generic data service otherwise. Both return a map whose
            // "dataInfo" entry holds "dataName".
            if (physicalTableUtil.checkIsPhysicalTableByObjId(objId)) {
                dataNameMap = physicalTableDataService.getDataName(objId, dataId, null, user, false);
            } else if (physicalTableUtil.checkIsPhysicalTableByDataId(dataId)) {
                dataNameMap = physicalTableDataService.getDataName(objId, dataId, null, user, false);
            } else {
                dataNameMap = dataService.getDataName(objId, dataId, user, false);
            }
            HashMap<String, Object> dataInfo = (HashMap<String, Object>) dataNameMap.get("dataInfo");
            return dataInfo.get("dataName");
        } catch (Exception e) {
            log.error("externalShare getDataName failed", e);
            return "";
        }
    }

    /**
     * 根据dataId获取data的信息
     */
    @Override
    public Map<String, Object> getDataInfo(Long dataId, SimpleEmployee user) {
        Map<String, Object> dataInfo = new HashMap<>();
        // isFlow is true only for status 3 or 4. For records outside physical tables,
        // "flow_status" arrives as a string and is converted first, so "3" becomes 3 and gives
        // isFlow true.
        List<Integer> flowStatus = Arrays.asList(3, 4);
        if (physicalTableUtil.checkIsPhysicalTableByDataId(dataId)) {
            PhysicalData data = physicalTableDataDao.getPhysicalDataByFormDataId(dataId);
            dataInfo.put("flowStatus", data.getDataStatus());
            dataInfo.put("isFlow", flowStatus.contains(data.getDataStatus()));

        } else {
            Map<String, String> data = dataService.getDataInfoByDataId(dataId, user);
            dataInfo.put("flowStatus", data.get("flow_status"));
            dataInfo.put("isFlow", flowStatus.contains(Util.getIntValue(data.get("flow_status"))));
        }
        return dataInfo;
    }

    @Override
    public List<EbExternalShareVO> handleMulName(List<EbExternalShare> datas, SimpleEmployee user) {
        List<EbExternalShareVO> vos = new ArrayList<>();
        List<Long> externalShareIds = datas.stream().map(BaseEntity::getId).collect(Collectors.toList());


        Map<Long, EBFormBatchMultilingual> wechatTitleMap = mutilangSetUtil.getEBFormBatchMultilingualListMap(externalShareIds, "ebdf_external_share.wechat_title", user.getEmployeeId(), user.getTenantKey());
        Map<Long, EBFormBatchMultilingual> wechatDescMap = mutilangSetUtil.getEBFormBatchMultilingualListMap(externalShareIds, "ebdf_external_share.wechat_describe", user.getEmployeeId(), user.getTenantKey());

        // The data name is taken from the first row's form and data id, so the list must be
        // non-empty and is expected to hold rows of one record.
        Object dataName = getDataName(datas.get(0).getObjId(), datas.get(0).getDataId(), user);

        for (EbExternalShare data : datas) {
            // 获取多语言信息
            EBFormBatchMultilingual wechatTitleInfo = wechatTitleMap.get(data.getId());
            EBFormBatchMultilingual wechatDescInfo = wechatDescMap.get(data.getId());
            EbExternalShareVO vo = EbExternalShareVO.getVO(data);
            // Empty title and description fall back to the record's data name before translation,
            // and getMulLanguage receives that value as its default.
            if (Util.isEmpty(data.getWechatTitle())) {
                data.setWechatTitle(Util.null2String(dataName));
            }
            if (Util.isEmpty(vo.getWechatDescribe())) {
                data.setWechatDescribe(Util.null2String(dataName));
            }


            vo.setWechatTitle(mutilangSetUtil.getMulLanguage(wechatTitleInfo, data.getWechatTitle()));
            vo.setWechatDescribe(mutilangSetUtil.getMulLanguage(wechatDescInfo, data.getWechatDescribe()));

            // externalIds is stored as a JSON array; it is parsed into string ids and expanded
            // into per-contact info maps for the view.
            List<String> ids = JsonUtil.parseList(data.getExternalIds(), String.class);
            List<Map<String, String>> externalInfo = externalShareUtil.getExternalInfo(ids, user);
            vo.setExternalIds(ids);
            vo.setExternals(externalInfo);
            vos.add(vo);
        }
        return vos;
    }
}
