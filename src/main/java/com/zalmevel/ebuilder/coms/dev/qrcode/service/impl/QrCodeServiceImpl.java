/*
 * Builds QR codes from a page component's settings and enforces scan limits on them through a
 * shared cache. generateQrCode resolves the settings from the saved component config, or in
 * preview from the client-supplied extParam JSON. It then either requests a temporary WeChat
 * official-account QR code or stores scan-limit settings keyed by the component id. For WeChat
 * codes, a short-lived cache entry links the QR scene to a callback ESB flow, which
 * handleWxCallback fires when a scan is reported. scanQrCode reads the stored limits, runs the
 * time and count validators, and increments a per-code counter on a passing scan.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.service.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.eb.thirdapi.api.rest.WxMpApiServiceRest;
import com.zalmevel.eb.thirdcfg.api.dto.AgentDto;
import com.zalmevel.eb.thirdcfg.api.rest.ThirdCfgServiceRest;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.SystemVariableUtil;
import com.zalmevel.ebuilder.coms.dev.qrcode.config.QrCodeConfig;
import com.zalmevel.ebuilder.coms.dev.qrcode.config.QrcodeValidatorConfig;
import com.zalmevel.ebuilder.coms.dev.qrcode.constant.QrContentTypeEnum;
import com.zalmevel.ebuilder.coms.dev.qrcode.constant.ValidityPeriod;
import com.zalmevel.ebuilder.coms.dev.qrcode.dto.WxCallbackMessage;
import com.zalmevel.ebuilder.coms.dev.qrcode.entity.CustomParam;
import com.zalmevel.ebuilder.coms.dev.qrcode.service.IQrCodeService;
import com.zalmevel.ebuilder.coms.dev.qrcode.service.validator.ScanTimeValidator;
import com.zalmevel.ebuilder.coms.dev.qrcode.service.validator.ScanTimesValidator;
import com.zalmevel.ebuilder.coms.dev.qrcode.service.validator.ValidationResult;
import com.zalmevel.ebuilder.coms.dev.qrcode.service.validator.ValidatorChain;
import com.zalmevel.ebuilder.coms.dev.qrcode.vo.QrCodeResponseVo;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.form.client.service.externalshare.ExternalShareRemoteDTO;
import com.zalmevel.ebuilder.form.client.service.externalshare.RemoteEBExternalShareService;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.esb.api.entity.EsbResponseEntity;
import com.zalmevel.esb.api.entity.EventParams;
import com.zalmevel.esb.api.service.EsbActionFlow;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;
import com.zalmevel.teams.core.entity.IdGenerator;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.StringUtils;
import com.zalmevel.teams.security.context.UserContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class QrCodeServiceImpl extends BaseServiceImpl implements IQrCodeService {
    @RpcReference
    private WxMpApiServiceRest wxMpApiServiceRest;

    @RpcReference
    private ThirdCfgServiceRest thirdCfgServiceRest;

    @Resource
    private IdGenerator<Long> idGenerator;

    @Resource
    private EsbActionFlow esbActionFlow;

    @Resource
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Resource
    private BaseCache baseCache;

    /**
     * Goes between the fixed prefix and the code id in every cache key, so the same code id gets
     * separate entries under the EBUILDER_COMS region for each application name.
     */
    @Value("${spring.application.name}")
    private String applicationName;

    @Resource
    private ScanTimesValidator scanTimesValidator;

    @Resource
    private ScanTimeValidator scanTimeValidator;

    @Resource
    private PublishKitRuntimeUtil publishKitRuntimeUtil;

    /**
     * Only the wxOfficialAccount content type calls the WeChat API. Any other type, including an
     * unset one, only refreshes the cached scan limits under compId and returns success with an
     * empty string as data.
     */
    @Override
    public WeaResult<?> generateQrCode(String compId, Long pageId, String extParam, boolean isPreview) {
        SimpleEmployee employee = UserContext.getCurrentUser();
        // 获取组件配置文件
        QrCodeConfig qrCodeConfig = getQrCodeConfig(compId, pageId, Util.null2String(employee.getId()), employee.getTenantKey(), extParam, isPreview);
        String qrContentType = qrCodeConfig.getQrContentType();
        // qrContentType is read from the config only when it names an official account, so a
        // config without weChatOfficalId takes the scan-limit branch below.
        if (QrContentTypeEnum.wxOfficialAccount.name().equals(qrContentType)) {
            //请求微信公众号，获取二维码
            return generateWxQrCode(qrCodeConfig, employee);
        }
        //先对校验的参数进行更新
        generateOtherQrCode(compId, qrCodeConfig);
        return WeaResult.success("");
    }

    /**
     * Merges the new limits into the cached validator settings and keeps any cached fields other
     * than the six copied here. With no cached entry, all matching properties are copied from the
     * new config. A blank id is ignored.
     */
    private void generateOtherQrCode(String qrCodeId, QrCodeConfig qrCodeConfig) {
        if(StringUtils.isBlank(qrCodeId)){
            return;
        }
        // 获取并更新配置信息，二维码生成时即完成更新
        QrcodeValidatorConfig cacheConfig = getQrcodeValidatorConfig(qrCodeId);
        if(cacheConfig==null){
            // 缓存无数据时直接更新
            QrcodeValidatorConfig config=new QrcodeValidatorConfig();
            BeanUtils.copyProperties(qrCodeConfig,config);
            updateQrCodeValidatorConfig(qrCodeId, config);
        }else{
            cacheConfig.setLimitScanTimes(qrCodeConfig.getLimitScanTimes());
            cacheConfig.setLimitBeginTime(qrCodeConfig.getLimitBeginTime());
            cacheConfig.setLimitEndTime(qrCodeConfig.getLimitEndTime());
            cacheConfig.setShowValidityDate(qrCodeConfig.getShowValidityDate());
            cacheConfig.setOpenScanTimesLimit(qrCodeConfig.getOpenScanTimesLimit());
            cacheConfig.setScanTimeLimitType(qrCodeConfig.getScanTimeLimitType());
            // 如果没有打开次数限制 清除上次设置的缓存
            if(!Boolean.TRUE.equals(qrCodeConfig.getOpenScanTimesLimit())){
                cacheConfig.setLimitScanTimes(0);
                resetScanTimes(qrCodeId);
            }
            updateQrCodeValidatorConfig(qrCodeId, cacheConfig);
        }

        // 未打开任何校验时删除缓存的校验配置
        boolean showValidityDate = Optional.of(qrCodeConfig).map(QrcodeValidatorConfig::getShowValidityDate).orElse(false);
        boolean openScanTimesLimit = Optional.of(qrCodeConfig).map(QrcodeValidatorConfig::getOpenScanTimesLimit).orElse(false);
        if(!showValidityDate && !openScanTimesLimit){
            clearQrcodeValidatorConfig(qrCodeId);
        }
    }

    /**
     * Fires the callback ESB flow bound to a WeChat QR code when a scan is reported, using the
     * data cached by generateWxQrCode.
     */
    @Override
    public void handleWxCallback(WxCallbackMessage wxCallbackMessage) {
        //处理邀请人
        String configCacheId = wxCallbackMessage.getSceneCode().split("_")[0];
        // The scene is either the cache id alone or cacheId_inviter, so the part before the first
        // underscore is the cache id. For example, scene 123456_3750 gives 123456.
        Object cacheValue = baseCache.get("EBUILDER_COMS", "qrCodeConfig" + applicationName + configCacheId);
        // The entry lives 600 seconds, so a scan reported after that, or one with an unknown id,
        // is dropped without any error.
        if (Objects.isNull(cacheValue)) {
            return;
        }

        //解析配置信息
        Map<String, Object> qrCodeConfig = JSONUtil.parse((String) cacheValue, new TypeReference<Map<String, Object>>() {});

        //封装扫码信息
        Map<String, Object> esbCustomParams = new HashMap<>(10);
        esbCustomParams.put("externalEmployeeId", wxCallbackMessage.getEmployeeId());
        // Custom params are added after externalEmployeeId, so a custom param with that same name
        // replaces the scanner's id.
        esbCustomParams.putAll(JSONUtil.convertBeanToMap(MapUtils.getObject(qrCodeConfig, "qrCodeCustomParams")));

        //触发绑定的esb流程
        String callBackEsbId = MapUtils.getString(qrCodeConfig, "callBackEsbId");
        // The scanner's employee id is the ESB trigger user, and the params are passed in under
        // mainTable.
        if (StringUtils.isNotBlank(callBackEsbId)) {
            triggerEsb(callBackEsbId, wxCallbackMessage.getEmployeeId(), esbCustomParams, wxCallbackMessage.getTenantKey());
        }
    }

    @Override
    public ValidationResult scanQrCode(String qrCodeId,Integer cumulativeNumber) {
        // Only a call with cumulativeNumber exactly 1 is validated and counted. Null becomes 0,
        // and 0 or any other value passes without touching the counter. A blank qrCodeId also
        // passes, since it is the only case where getValidatorConfig returns null.
        cumulativeNumber = Optional.ofNullable(cumulativeNumber).orElse(0);
        QrcodeValidatorConfig validatorInfo= getValidatorConfig(qrCodeId);
        if(validatorInfo==null || 1!=cumulativeNumber){
            // 空或者不为自增的情况都算校验通过
            return ValidationResult.validPass();
        }
        // 创建校验链并添加校验器
        ValidatorChain chain = new ValidatorChain();
        // The time-window validator runs unless the limit type equals the PERMANENT code. The
        // count validator runs only when the count limit is explicitly true. Both receive the same
        // config, which carries the current count in scannedTimes.
        if(!ValidityPeriod.PERMANENT.getCode().equals(validatorInfo.getScanTimeLimitType())){
            chain.addValidator(scanTimeValidator);
        }
        if(Boolean.TRUE.equals(validatorInfo.getOpenScanTimesLimit())){
            chain.addValidator(scanTimesValidator);
        }
        // 通过链校验并获取最终结果
        ValidationResult validate = chain.validate(validatorInfo);

        // 校验通过时累加一次已使用次数
        if(validate.isValid()){
            // The counter under the remainingScanTimes key counts used scans upward. It rises only
            // after a passing scan, so a rejected scan uses nothing.
            if(Boolean.TRUE.equals(validatorInfo.getOpenScanTimesLimit())){
                baseCache.incr("EBUILDER_COMS", "remainingScanTimes" + applicationName + qrCodeId);
            }
        }
        return validate;
    }

    /**
     * Storing 0 makes getScanTimes return 0 instead of null, which stops
     * updateQrCodeValidatorConfig from creating the counter again.
     */
    @Override
    public void resetScanTimes(String qrCodeId) {
        // 扫码次数重置为0
        baseCache.set("EBUILDER_COMS", "remainingScanTimes" + applicationName + qrCodeId,0);
    }

    /**
     * Caches the callback ESB id and custom params for 600 seconds under a generated id, then
     * requests a temporary code with the same 600-second life, so the callback data expires with
     * the code. The cache write comes before the agentKey check, so a missing binding throws after
     * the entry is stored, and that entry then just expires.
     */
    private WeaResult<?> generateWxQrCode(QrCodeConfig qrCodeConfig, SimpleEmployee employee) {
        //封装定义缓存信息
        Map<String, Object> cacheData = new HashMap<>(2);
        cacheData.put("callBackEsbId", qrCodeConfig.getCallBackEsbId());
        cacheData.put("qrCodeCustomParams", qrCodeConfig.getQrcodeCustomParams());

        //缓存携带信息
        String configCacheId = idGenerator.generate().toString();
        baseCache.set("EBUILDER_COMS", "qrCodeConfig" + applicationName + configCacheId, JSONUtil.stringify(cacheData), 600);

        //拼接邀请人id（可能不存在）
        String sceneStr = configCacheId;
        // For example, id 123456 with inviter 3750 gives scene 123456_3750, and with no inviter
        // the scene is just 123456.
        if (StringUtils.isNotBlank(qrCodeConfig.getInviter())) {
            sceneStr = configCacheId + "_" + qrCodeConfig.getInviter();
        }

        String agentKey = qrCodeConfig.getAgentKey();
        if (StringUtils.isBlank(agentKey)) {
            throw new RuntimeException("公众号信息绑定异常");
        }
        //二维码过期时间 写死
        Integer expireSeconds = 600;
        // QR_SCENE为临时,二维码类型
        Integer qrType = 1;
        // agentKey must be numeric, because Long.parseLong throws NumberFormatException otherwise.
        WeaResult<String> result = wxMpApiServiceRest.getMpQrCode(employee.getTenantKey(), Long.parseLong(agentKey), qrType, sceneStr, expireSeconds);
        QrCodeResponseVo qrCodeResponseVo = new QrCodeResponseVo();
        // A failed or empty response still returns success, with a response object that has no URL
        // or expiry set.
        if (result.isStatus() && StringUtils.isNotBlank(result.getData())) {
            qrCodeResponseVo.setUrl(result.getData());
            qrCodeResponseVo.setExpireSeconds(expireSeconds.longValue());
        }
        return WeaResult.success(qrCodeResponseVo);
    }

    /**
     * 结构展示
     * <pre>
     * {
     * 	"callBackEsbId": [{"applicationId": "543dd9608da049e49742d01d8ba36741", "subCompId": "component-2trmscyb","name": "45678" }],
     * 	"inviter": ["3750"],
     * 	"qrCodeCustomParams": [{"name": "test","value": "abc"}],
     * 	"qrContentType": "wxOfficialAccount",
     * 	"weChatOfficalId": ["1017"]
     *  	}
     * </pre>
     *
     * @param compId     组件id
     * @param pageId     页面id
     * @param employeeId 用户id
     * @param tenantKey  租户id
     * @param extParam   前端透传参数
     * @param isPreview  是否预览
     * @return 组件配置文件信息
     */
    private QrCodeConfig getQrCodeConfig(String compId, Long pageId, String employeeId, String tenantKey, String extParam, boolean isPreview) {
        QrCodeConfig qrCodeConfig = new QrCodeConfig();
        Map<String, Object> customParams = new HashMap<>(10);
        //解析前端传值
        if (StringUtils.isNotBlank(extParam)) {
            // In preview the same extParam map also serves as the component config, so it has to
            // carry the full setting structure shown above.
            customParams = JSONUtil.parse(extParam, new TypeReference<Map<String, Object>>() {});
        }
        if (isPreview) {
            buildQrCodeConfigByMap(customParams, qrCodeConfig,tenantKey);

        } else {
            // Outside preview, the settings come from the saved layout component found by page id
            // and component id.
            LayoutComponentEntity componentEntity = getComponentEntity(pageId, compId);
            Map<String, Object> configMap = componentEntity.getConfigMap();
            buildQrCodeConfigByMap(configMap, qrCodeConfig,tenantKey);
        }
        // 存在映射的自定义参数使用外部参数
        Map<String, Object> qrcodeCustomParams = qrCodeConfig.getQrcodeCustomParams();
        // String values go through SystemVariableUtil.replace so system variables are substituted,
        // and other values are kept as they are.
        qrcodeCustomParams = qrcodeCustomParams.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> {
                    Object value = entry.getValue();
                    return value instanceof String ? SystemVariableUtil.replace(value) : entry.getValue();
                }));
        // Only keys that are already configured can be overridden, and only by non-null values.
        // For example, configured {channel: web} with extParam {channel: mp, other: x} yields
        // {channel: mp}, and other is dropped.
        for (String key : qrcodeCustomParams.keySet()) {
            if (Objects.nonNull(customParams.get(key))) {
                qrcodeCustomParams.put(key, customParams.get(key));
            }
        }
        qrCodeConfig.setQrcodeCustomParams(qrcodeCustomParams);
        //通过触发esb 重新获取邀请人
        reBuildInviter(qrCodeConfig, employeeId, tenantKey);
        return qrCodeConfig;
    }

    /**
     * The official-account fields, qrContentType and both ESB ids are set only when
     * weChatOfficalId is non-blank. Scan limits and custom params are read in every case.
     */
    private void buildQrCodeConfigByMap(Map<String, Object> configMap, QrCodeConfig qrCodeConfig,String tenantKey) {
        String wechatId = MapUtils.getString(configMap, "weChatOfficalId");
        if (StringUtils.isNotBlank(wechatId)) {
            qrCodeConfig.setWeChatOfficalId(wechatId);
            Object inviterObj = MapUtils.getObject(configMap, "inviter");
            // Only the first listed employee becomes the inviter, and an empty list leaves the
            // inviter unset.
            if (Objects.nonNull(inviterObj)) {
                List<SimpleEmployee> inviters = JSONUtil.parse(JSONUtil.stringify(inviterObj), new TypeReference<List<SimpleEmployee>>() {});
                if (CollectionUtils.isNotEmpty(inviters)) {
                    SimpleEmployee inviter = inviters.get(0);
                    qrCodeConfig.setInviter(inviter.getId().toString());
                }
            }

            // 从第三方获取公众号信息
            WeaResult<AgentDto> agent = thirdCfgServiceRest.getAgentByCorpKeyAndAgentType(tenantKey, Long.parseLong(wechatId), 1);
            // The agent is looked up by tenant and numeric account id with agent type 1, and its
            // id becomes agentKey. A failed lookup leaves agentKey unset, and missing data sets it
            // to null, which makes generateWxQrCode throw.
            if (agent.isStatus()) {
                qrCodeConfig.setAgentKey(Optional.of(agent).map(WeaResult::getData).map(AgentDto::getId).map(String::valueOf).orElse(null));
            }

            qrCodeConfig.setQrContentType(MapUtils.getString(configMap, "qrContentType"));

            // Each ESB setting is a JSON list, and only the first entry's applicationId is used.
            String callBackEsbId = (parseEsbApplicationId(JSONUtil.stringify(MapUtils.getObject(configMap, "callBackEsbId"))));

            String inviterEsbId = (parseEsbApplicationId(JSONUtil.stringify(MapUtils.getObject(configMap, "inviterEsbId"))));
            qrCodeConfig.setCallBackEsbId(callBackEsbId);
            qrCodeConfig.setInviterEsbId(inviterEsbId);
        }
        buildScanLimitConfig(qrCodeConfig,configMap);
        // Custom params arrive as a list of name/value pairs and are flattened into a map.
        Object customParams = MapUtils.getObject(configMap, "qrCodeCustomParams");
        if (Objects.nonNull(customParams)) {
            Map<String, Object> customParamMap = buildParamsByFixParams(JSONUtil.stringify(customParams));
            qrCodeConfig.setQrcodeCustomParams(customParamMap);
        }
    }
    /**
     * All limit fields come from the permissionSettings sub-map. MapUtils returns null for a
     * missing map or key, so absent settings leave each field null.
     */
    private void buildScanLimitConfig(QrCodeConfig qrCodeConfig,Map<String, Object> configMap) {
        Map permissionSettings = MapUtils.getMap(configMap, "permissionSettings");
        qrCodeConfig.setScanTimeLimitType(MapUtils.getString(permissionSettings, "scanTimeLimitType"));
        qrCodeConfig.setLimitScanTimes(MapUtils.getInteger(permissionSettings, "limitScanTimes"));
        qrCodeConfig.setScannedTimes(MapUtils.getInteger(permissionSettings, "scannedTimes"));
        qrCodeConfig.setShowValidityDate(MapUtils.getBoolean(permissionSettings, "showValidityDate"));
        qrCodeConfig.setOpenScanTimesLimit(MapUtils.getBoolean(permissionSettings, "openScanTimesLimit"));
        qrCodeConfig.setLimitBeginTime(MapUtils.getString(permissionSettings, "limitBeginTime"));
        qrCodeConfig.setLimitEndTime(MapUtils.getString(permissionSettings, "limitEndTime"));
    }
    /**
     * When an inviter ESB is configured, its result can replace the inviter taken from the
     * component config. The flow receives the custom params, and the mainTable.inviter value from
     * its custom data is used only if that employee exists. Any other result code keeps the
     * earlier inviter.
     */
    private void reBuildInviter(QrCodeConfig qrCodeConfig, String employeeId, String tenantKey) {
        if (StringUtils.isNotBlank(qrCodeConfig.getInviterEsbId())) {
            EsbResponseEntity<?> response = triggerEsb(qrCodeConfig.getInviterEsbId(), employeeId, qrCodeConfig.getQrcodeCustomParams(), tenantKey);
            if (WeaResultCodeEnum.SUCCESS.getCode() == response.getResultCode()) {
                JSON customData = response.getActionData().getResponseData().getCustomData();
                Map<String, Object> dataMap = JSONUtil.convertObjectToBean(customData, new TypeReference<Map<String, Object>>() {});
                Map<String, Object> mainTable = JSONUtil.convertBeanToMap(MapUtils.getObject(dataMap, "mainTable"));
                Long inviterId = MapUtils.getLong(mainTable, "inviter");
                SimpleEmployee inviter = hrmCommonEmployeeService.getById(inviterId);
                if (Objects.nonNull(inviter)) {
                    qrCodeConfig.setInviter(inviterId.toString());
                }
            }
        }
    }

    /**
     * 基于公众号信息进行触发esb流程
     *
     * @param esbId        esbId
     * @param employeeId   用户id
     * @param customParams 自定义参数
     * @param tenantKey    企业id
     * @return esb流程触发结果
     */
    private EsbResponseEntity<?> triggerEsb(String esbId, String employeeId, Map<String, Object> customParams, String tenantKey) {
        // esbId must be numeric, because Long.parseLong throws otherwise. The params are nested
        // under mainTable, and the event is tagged with the ebuilder entity type.
        Map<String, Object> esbParams = new HashMap<>(2);
        esbParams.put("mainTable", customParams);
        EventParams eventParams = new EventParams(Long.parseLong(esbId), employeeId, esbParams, EntityType.ebuilder.name());
        return esbActionFlow.customTriggerEsbFlow(eventParams, tenantKey,60);
    }

    private Map<String, Object> buildParamsByFixParams(String customParams) {
        List<CustomParam> customParamList = JSONUtil.parse(customParams, new TypeReference<List<CustomParam>>() {});
        Map<String, Object> customParamMap = new HashMap<>(10);
        // When names repeat, the last value wins.
        for (CustomParam customParam : customParamList) {
            customParamMap.put(customParam.getName(), customParam.getValue());
        }
        return customParamMap;
    }

    /**
     * 解析esbId
     *
     * @param esbInfoStr esb信息，示例 <code>[{"applicationId":"543dd9608da049e49742d01d8ba36741", "componentId":"componentId", "name":"name"}]</code>
     * @return 第一条esb信息的applicationId
     */
    private String parseEsbApplicationId(String esbInfoStr) {
        // Returns the first entry's applicationId, or null when the list is empty.
        List<Map<String, Object>> esbDataList = JSONUtil.parse(esbInfoStr, new TypeReference<List<Map<String, Object>>>() {});
        if (CollectionUtils.isNotEmpty(esbDataList)) {
            Map<String, Object> esbInfo = esbDataList.get(0);
            return MapUtils.getString(esbInfo, "applicationId");
        }
        return null;
    }

    @Override
    public QrcodeValidatorConfig getValidatorConfig(String qrCodeId) {
        // A blank id gives null, which scanQrCode treats as a pass. An uncached code gets a
        // default with the PERMANENT code and no count limit. A cached code gets the current
        // counter in scannedTimes, which is null when no counter key exists.
        if(StringUtils.isBlank(qrCodeId)){
            return null;
        }
        QrcodeValidatorConfig validatorConfig = getQrcodeValidatorConfig(qrCodeId);
        if(validatorConfig==null){
            validatorConfig=new QrcodeValidatorConfig();
            validatorConfig.setScanTimeLimitType(ValidityPeriod.PERMANENT.getCode());
            validatorConfig.setOpenScanTimesLimit(false);
        }else{
            // 只关注获取
            Integer scanTimes = getScanTimes(qrCodeId);
            validatorConfig.setScannedTimes(scanTimes);
        }
        return validatorConfig;
    }

    @Override
    public void updateQrCodeValidatorConfig(String qrCodeId, QrcodeValidatorConfig config) {
        if(StringUtils.isBlank(qrCodeId)){
            return;
        }
        // 未打开任何校验时删除缓存的校验配置
        boolean showValidityDate = Optional.of(config).map(QrcodeValidatorConfig::getShowValidityDate).orElse(false);
        boolean openScanTimesLimit = Optional.of(config).map(QrcodeValidatorConfig::getOpenScanTimesLimit).orElse(false);
        // With neither check on, both keys are deleted and nothing is stored.
        if(!showValidityDate && !openScanTimesLimit){
            clearQrcodeValidatorConfig(qrCodeId);
            return;
        }
        // 缺省时的默认值处理
        config.setScanTimeLimitType(Optional.ofNullable(config.getScanTimeLimitType()).orElse(ValidityPeriod.PERMANENT.name()));
        // 未设置次数时不限制次数
        config.setLimitScanTimes(Optional.ofNullable(config.getLimitScanTimes()).orElse(Integer.MAX_VALUE));
        // Blank window bounds are stored as null. This comes after the defaults above, where a
        // null limit type becomes PERMANENT.name() and a null count becomes Integer.MAX_VALUE.
        if(StringUtils.isBlank(config.getLimitBeginTime())){
            config.setLimitBeginTime(null);
        }
        if(StringUtils.isBlank(config.getLimitEndTime())){
            config.setLimitEndTime(null);
        }
        if(StringUtils.isBlank(qrCodeId)){
            return;
        }
        // At this point only the validity check is on, so the count limit is zeroed and the
        // counter is reset.
        if(!openScanTimesLimit){
            config.setLimitScanTimes(0);
            resetScanTimes(qrCodeId);
        }
        // 更新限制内容
        setQrcodeValidatorConfig(qrCodeId, config);
        // If the count limit is on but no counter exists yet, the counter is created at 0. An
        // existing count is kept across updates, so changing the limit does not restart counting.
        Integer scanTimes = getScanTimes(qrCodeId);
        if(scanTimes==null && config.getOpenScanTimesLimit()
                && config.getLimitScanTimes()!=null){
            resetScanTimes(qrCodeId);
        }

    }
    private QrcodeValidatorConfig getQrcodeValidatorConfig(String qrCodeId) {
        return (QrcodeValidatorConfig) baseCache.get("EBUILDER_COMS", "validatorInfo" + applicationName + qrCodeId);
    }
    /**
     * Deleting the counter together with the settings means limits that are re-enabled later start
     * a new count.
     */
    private void clearQrcodeValidatorConfig(String qrCodeId) {
        baseCache.del("EBUILDER_COMS", "validatorInfo" + applicationName + qrCodeId);
        baseCache.del("EBUILDER_COMS", "remainingScanTimes" + applicationName + qrCodeId);
    }
    /**
     * The cached count is parsed through its string form, so a numeric or string value both work,
     * and an absent key gives null.
     */
    private Integer getScanTimes(String qrCodeId) {
        Object scanTimes = baseCache.get("EBUILDER_COMS", "remainingScanTimes" + applicationName + qrCodeId);
        return Optional.ofNullable(scanTimes).map(String::valueOf).map(Integer::parseInt).orElse(null);
    }
    private void setQrcodeValidatorConfig(String qrCodeId, QrcodeValidatorConfig config) {
        baseCache.set("EBUILDER_COMS", "validatorInfo" + applicationName + qrCodeId, config);
    }

    /**
     * 解析分享信息
     * @param appId      appCode
     * @param formId      表单id
     * @param dataId      数据id
     * @param employee    当前登录人信息
     */
    @Override
    public ExternalShareRemoteDTO parseShareData(Long appId, Long formId, Long dataId, SimpleEmployee employee) {
        // The share service is reached through an RPC proxy for ebuilderform, scoped to the app id
        // as a string. A null formId is sent as -1.
        RemoteEBExternalShareService remoteEBExternalShareService = publishKitRuntimeUtil.buildRpcService(RemoteEBExternalShareService.class,"ebuilderform",String.valueOf(appId));
        formId = Optional.ofNullable(formId).orElse(-1L);
        return remoteEBExternalShareService.getSystemFormLevelExternalShareUrlByFormId(formId,dataId, employee);
    }
}
