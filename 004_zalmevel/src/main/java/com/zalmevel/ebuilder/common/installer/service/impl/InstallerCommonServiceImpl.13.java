package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbuilderEcodeEnums;
import com.zalmevel.ebuilder.common.installer.common.exception.EbInstallerException;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderEcodeDto;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.EcodeAppBindDto;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import com.zalmevel.ebuilder.common.installer.utils.AsyncUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class InstallerCommonServiceImpl implements InstallerCommonService {
    @Resource
    private InstallerDynamicQueueService dynamicQueueService;

    @Autowired
    private ExceptionLoggingTemplate       exceptionLoggingTemplate;
    @Resource(name = "EBuilderSystemImportEcodePoolExecutor")
    private ExecutorService eBuilderSystemImportEcodePoolExecutor;
    @Resource
    private CommonRestService         commonRestService;

    private Map<Object, Object> importEcode(EbuilderEcodeDto ebuilderEcodeDto, EbuilderInstallerContext installerContext, Map<Object, Object> ecodeNewMap, String appMode, EbuilderEcodeEnums preImportApp) {
        // A null preImportApp selects the enum entry for appMode with an empty type.
        EbuilderEcodeEnums ebuilderEcodeEnums = EbuilderEcodeEnums.get(appMode, preImportApp == null ? "" : preImportApp.getType());
        WeaResult<Map<Object, Object>> weaResult = commonRestService.postForObject(dynamicQueueService.getRealUriByService(ebuilderEcodeEnums.getUrl(), ebuilderEcodeEnums.getService()), MediaType.APPLICATION_JSON, WeaResult.class, ebuilderEcodeDto);
        // Cleared only after the request has been posted, so the remote call still receives the
        // replacement map while the logged JSON leaves it out.
        ebuilderEcodeDto.setRplValueMap(null); //手动清空，不在exception中记录
        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "importEcode", installerContext.getNewExportId(), "", JSON.toJSONString(ebuilderEcodeDto), "");

        // Returned ids are merged only for a pre-import with a 200 code; a non-200 result throws
        // below, before any caller sees the map.
        if (preImportApp != null && Util.null2String(weaResult.getCode()).equalsIgnoreCase("200") && MapUtils.isNotEmpty(weaResult.getData())) {
            Map<Object, Object> data = weaResult.getData();
            ecodeNewMap.putAll(data);
        }
        if (!Util.null2String(weaResult.getCode()).equalsIgnoreCase("200")) {
            throw new EbInstallerException(weaResult.getMsg());
        }

        return ecodeNewMap;
    }

    /**
     * 分行,符合应用过滤
     */
    private static Map<String, String> getEcodeAppIds(EbuilderInstallerContext installerContext, String oldExportId, Map<String, String> ecodeMap) {
        Map<String, String> ecodeAppMap = new HashMap<>();
        if (MapUtils.isNotEmpty(installerContext.getEcodeAppIds())) { //分行场景
            Map<String, List<String>> ecodeAppIds = installerContext.getEcodeAppIds();
            List<String> ecodeAppList = ecodeAppIds.get(oldExportId);
            // Assumes the branch map has an entry for oldExportId; a missing entry gives a null
            // list and contains throws NullPointerException. Entries whose app id is in the list
            // are kept.
            ecodeAppMap = ecodeMap.entrySet().stream().filter(entry -> ecodeAppList.contains(entry.getValue())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        } else if (CollectionUtils.isNotEmpty(installerContext.getAppBindDtos())) { //普通分包应用编码
            List<String> ecodeAppIds = installerContext.getAppBindDtos().stream().map(t -> Util.null2String(t.getAppId())).collect(Collectors.toList());
            // Bind records are excluded here: entries whose app id belongs to any bind record are
            // dropped, the reverse of the branch filter above.
            ecodeAppMap = ecodeMap.entrySet().stream().filter(entry -> !ecodeAppIds.contains(entry.getValue())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        } else {
            // With no filtering information, the caller's map itself is returned rather than a
            // copy.
            ecodeAppMap = ecodeMap;
        }
        return ecodeAppMap;
    }


    private static Map<String, String> getAllServerIdMap(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> allServerIdMap, Map<Object, Object> dynamicTableMap, Map fileIdMap) {
        // An empty or null server map yields an empty result even when dynamic-table or file
        // mappings are present.
        if (MapUtils.isEmpty(allServerIdMap)) {
            return new HashMap<>();
        }

        //处理allServerIdMap
        Map<String, String> rplValueMap = Optional.ofNullable(allServerIdMap)
                .orElse(new HashMap<>())
                .entrySet()
                .stream()
                .flatMap(entry -> entry.getValue().entrySet().stream())
                .collect(Collectors.toMap(
                        e -> Util.null2String(e.getKey()),
                        e -> Util.null2String(e.getValue()),
                        (e1, e2) -> e1 // 处理键冲突时保留第一个值
                ));

        //处理dynamicTableMap
        if (MapUtils.isNotEmpty(dynamicTableMap)) {
            // Unlike the other merges here, this toMap has no merge function, so two dynamic-table
            // keys that become equal after null2String throw IllegalStateException; entries added
            // here overwrite same-named server-id entries.
            rplValueMap.putAll(dynamicTableMap.entrySet().stream().collect(Collectors.toMap(entry -> Util.null2String(entry.getKey()), entry -> Util.null2String(String.valueOf(entry.getValue())))));
        }

        //处理附件id
        if (MapUtils.isNotEmpty(fileIdMap)) {
            // Only the emptiness check uses the fileIdMap parameter; the mappings merged come from
            // installerContext.getFileIdMap(), so a non-empty argument with an empty context map
            // adds nothing.
            Map<Object, Object> fileIdMapObject = Optional.ofNullable(installerContext.getFileIdMap())
                    .orElse(new HashMap<>());
            rplValueMap.putAll(fileIdMapObject.entrySet().stream().collect(Collectors.toMap(entry -> Util.null2String(entry.getKey()), entry -> Util.null2String(String.valueOf(entry.getValue())))));
        }

        //处理esb的应用id
        rplValueMap.putAll(Optional.ofNullable(allServerIdMap.get("esb_application"))
                .orElse(new HashMap<>())
                .entrySet()
                .stream()
                .collect(Collectors.toMap(
                        e -> Util.null2String(e.getKey()),
                        e -> Util.null2String(e.getValue()),
                        (e1, e2) -> e1 // 处理重复键
                )));
        return rplValueMap;
    }

    public void handleEcode(EbuilderInstallerContext installerContext, Map<String, String> rplValueMap, Map<String, String> tplBindMap, Map<String, String> ecodeMap, Map<Object, Object> ecodeNewMap, Map<Object, Object> ecodeIdMap, String appMode, EbuilderEcodeEnums preImportApp) {
        EbuilderEcodeDto ebuilderEcodeDto = new EbuilderEcodeDto();

        // In non-app modes with bind records, the supplied ecodeMap is replaced with fileId ->
        // appId taken only from records whose appMode matches; forceNewFlag "n" set here can still
        // be overridden in buildEcodeDto.
        if (!appMode.equalsIgnoreCase(EbuilderEcodeEnums.APP.getType()) && CollectionUtils.isNotEmpty(installerContext.getAppBindDtos())) { //非应用模式时按绑定关系重建编码映射
            ecodeMap = new HashMap<>();
            for (EcodeAppBindDto appBindDto : installerContext.getAppBindDtos()) {
                if (Util.null2String(appBindDto.getAppMode()).equalsIgnoreCase(appMode)) {
                    ecodeMap.put(appBindDto.getFileId(), Util.null2String(appBindDto.getAppId()));
                }
            }
            ebuilderEcodeDto.setForceNewFlag("n");
        }

        // Nothing to import: no request is sent and ecodeNewMap stays unchanged.
        if (MapUtils.isEmpty(ecodeMap)) {
            return;
        }

        buildEcodeDto(installerContext, rplValueMap, tplBindMap, ecodeMap, ecodeIdMap, appMode, ebuilderEcodeDto, preImportApp);
        // A pre-import runs synchronously so ecodeNewMap already holds the returned ids when this
        // method returns.
        if (preImportApp != null) { //预导入时同步执行，否则异步导入
            importEcode(ebuilderEcodeDto, installerContext, ecodeNewMap, appMode, preImportApp);
        } else {
            // The lambda captures ecodeNewMap, so on this path the map is filled later on a pool
            // thread, and a failure surfaces inside AsyncUtil rather than to the caller of
            // handleEcode.
            AsyncUtil.async(() -> importEcode(ebuilderEcodeDto, installerContext, ecodeNewMap, appMode, preImportApp), eBuilderSystemImportEcodePoolExecutor);
        }
    }

    private static void buildEcodeDto(EbuilderInstallerContext installerContext, Map<String, String> rplValueMap, Map<String, String> tplBindMap, Map<String, String> ecodeMap, Map<Object, Object> ecodeIdMap, String appMode, EbuilderEcodeDto ebuilderEcodeDto, EbuilderEcodeEnums preImportApp) {
        ebuilderEcodeDto.setTaskId(Util.null2String(installerContext.getTaskId()));
        ebuilderEcodeDto.setExportId(installerContext.getNewExportId());
        // The DTO tenant key is lower-cased, while each bind entry below keeps the original case.
        ebuilderEcodeDto.setTenantKey(Util.null2String(installerContext.getTenantKey()).toLowerCase());
        ebuilderEcodeDto.setEmployeeId(Util.null2String(installerContext.getEmployeeId()));
        ebuilderEcodeDto.setEbPoolTenantKey(false);
        ebuilderEcodeDto.setAppMode(appMode);
        ebuilderEcodeDto.setRplValueMap(rplValueMap);
        ebuilderEcodeDto.setSpPackage(installerContext.isSpPackage());

        //appId,新旧appId映射
        if (MapUtils.isNotEmpty(ecodeIdMap)) {
            // Keys and values are stringified; for example, 12 -> 34 becomes "12" -> "34".
            Map<String, String> ecodeStringMap = ecodeIdMap.entrySet().stream().collect(Collectors.toMap(entry -> Util.null2String(entry.getKey()), entry -> Util.null2String(String.valueOf(entry.getValue()))));
            ebuilderEcodeDto.setAppIdMap(ecodeStringMap);
        }

        //导入应用编码处理
        if (appMode.equalsIgnoreCase(EbuilderEcodeEnums.IMPORT_APP_ECODE.getAppMode()) && MapUtils.isNotEmpty(ecodeMap) && installerContext.getTrueImportType().equalsIgnoreCase("update")) {
            ebuilderEcodeDto.setForceNewFlag("n");
        } else if (appMode.equalsIgnoreCase(EbuilderEcodeEnums.IMPORT_APP_ECODE.getAppMode()) && MapUtils.isNotEmpty(ecodeMap) && installerContext.getTrueImportType().equalsIgnoreCase("insert")) {
            ebuilderEcodeDto.setForceNewFlag("y");
        }

        //是否走polling池
        if (installerContext.isPollImport()) {
            ebuilderEcodeDto.setForceNewFlag("y");
            ebuilderEcodeDto.setEbPoolTenantKey(true);
        }

        //设置pkg
        if (Util.null2String(installerContext.getSegmentType()).equalsIgnoreCase("segment")) {
            ebuilderEcodeDto.setPkgMode(1);
        } else {
            ebuilderEcodeDto.setPkgMode(0);
        }

        List<EcodeAppBindDto> ecodeAppBindDtoList = new ArrayList<>();
        for (Map.Entry<String, String> ecodeEntry : ecodeMap.entrySet()) {
            String fieldId = ecodeEntry.getKey();
            String ecodeId = ecodeEntry.getValue();
            EcodeAppBindDto ecodeAppBindDto = new EcodeAppBindDto();
            ecodeAppBindDto.setTaskId(Util.null2String(installerContext.getTaskId()));
            ecodeAppBindDto.setExportId(installerContext.getNewExportId());
            ecodeAppBindDto.setTenantKey(Util.null2String(installerContext.getTenantKey()));
            ecodeAppBindDto.setEmployeeId(Util.null2String(installerContext.getEmployeeId()));
            ecodeAppBindDto.setFileId(fieldId);
            ecodeAppBindDto.setCloudFlag("n");
            ecodeAppBindDto.setAsyncPublishFlag("y");
            // Each value of ecodeMap is an app id read as a long; for example, "1024" becomes
            // 1024L.
            ecodeAppBindDto.setAppId(Util.getLongValue(ecodeId));
            // Every bind entry shares the same tplBindMap instance.
            ecodeAppBindDto.setTplBindMap(tplBindMap);
            ecodeAppBindDto.setAppMode(appMode);
            ecodeAppBindDtoList.add(ecodeAppBindDto);
        }

        ebuilderEcodeDto.setImportEcodeDtos(ecodeAppBindDtoList);
    }
}
