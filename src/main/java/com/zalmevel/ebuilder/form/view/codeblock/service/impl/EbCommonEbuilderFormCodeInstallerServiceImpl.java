/*
 * Rewrites custom code-block sources during an app install, then registers the rewritten code with
 * the ecode service. preHandleInstallCode works on the 'ebdf_codeblock' records in the pre-install
 * context. It moves view ids and merged file names in the stored PC and mobile sources to the new
 * view id, using the two replaceContent overloads. postFinalHandleInstallCode reads the installed
 * blocks back through the DAO and looks up the app's ecode id, first with a Base64-encoded SQL
 * query through the data-set service and then from a cache. It then either bundles all blocks into
 * one app-level ecode update or creates separate PC and mobile ecode entries per block, saving
 * each block as it goes.
 */
package com.zalmevel.ebuilder.form.view.codeblock.service.impl;

import cn.hutool.core.codec.Base64;

import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.rpc.EcodeRPCService;
import com.zalmevel.ebuilder.form.view.codeblock.cache.EbCommonAppEcodeCache;
import com.zalmevel.ebuilder.form.view.codeblock.dao.EbCommonCodeBlockDao;
import com.zalmevel.ebuilder.form.view.codeblock.entity.EbCommonCodeBlock;
import com.zalmevel.ebuilder.form.view.codeblock.service.EbCommonEbuilderFormCodeInstallerService;
import com.zalmevel.ebuilder.form.view.codeblock.utils.EbCommonCodeBlockUtil;
import com.zalmevel.ecode.api.dto.CodeDto;
import com.zalmevel.ecode.api.dto.FolderDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 处理源码实现
*/
@Service("ebuilderform_EbCommonEbuilderFormCodeInstallerServiceImpl")
public class EbCommonEbuilderFormCodeInstallerServiceImpl implements EbCommonEbuilderFormCodeInstallerService {

    private static Logger logger = LoggerFactory.getLogger(EbCommonEbuilderFormCodeInstallerServiceImpl.class);

    @Autowired
    private EbCommonCodeBlockUtil ebCommoncodeBlockUtil;
    @Autowired
    private EbCommonCodeBlockDao ebCommoncodeBlockDao;
    @Autowired
    private EbCommonAppEcodeCache ebCommonappEcodeCache;
    /**
     * Used to create the per-block PC and mobile ecode entries; the same-typed field ecodeService
     * below sends the merged app update instead.
     */
    @Autowired
    private EcodeRPCService ecodeRPCService;
    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private EcodeRPCService ecodeService;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    /**
     * Used as the data-source group id when the app's ecode id is queried; the app id itself is
     * passed separately.
     */
    private static final String APP_SERVICE_NAME = "weaver-ebuilder-app-service";

    @Override
    public void preHandleInstallCode(EbPreMainInstallerServiceContext ebPreMainInstallerServiceContext) {
        if (Util.isNotEmpty(ebPreMainInstallerServiceContext.getDataMap())) {
            Map<String, List<Map<String, Object>>> dataMap = ebPreMainInstallerServiceContext.getDataMap();
            Map<String, Map<Object, Object>> idMap = ebPreMainInstallerServiceContext.getIdMap();
            // componentIdMap is only logged below; an absent 'ebdf_codeblock' entry yields an
            // empty map.
            Map<Object, Object> componentIdMap =  Optional.ofNullable(idMap.get("ebdf_codeblock")).orElse(new HashMap<>(1));
            // Takes the value of any entry whose key equals 'ebdf_codeblock' ignoring case; when
            // none matches the result is null and no record is touched.
            List<Map<String, Object>> recordList = dataMap.entrySet().stream()
                    .filter(data -> "ebdf_codeblock".equalsIgnoreCase(data.getKey()))
                    .map(Map.Entry::getValue)
                    .findAny()
                    .orElse(null);
            logger.info("preHandleInstallCode idMap:{}",JSONUtil.stringify(idMap));
            logger.info("preHandleInstallCode start recordList:{}",JSONUtil.stringify(recordList));
            // Fixed to true, so here the merged file-name renaming in the Long overload always
            // runs and the view_ecode and mobile_ecode fields are always rewritten.
            boolean useAppEcode = true;
            if (Util.isNotEmpty(recordList)) {
                for (Map<String, Object> record : recordList) {
                    String eCode = Util.null2String(record.get("view_code"));
                    String ebCode = Util.null2String(record.get("view_ecode"));
                    String mobileCode = Util.null2String(record.get("mobile_code"));
                    String mobileEbCode = Util.null2String(record.get("mobile_ecode"));
                    // Holds the old view id found in the PC source, replaced by the mobile
                    // source's id if one is found there too, so the two ecode fields, which are
                    // never scanned themselves, reuse it.
                    StringBuilder oldViewId = new StringBuilder();
                    // Records with neither a PC nor a mobile source are left as they are, their
                    // ecode fields included.
                    if (!Util.isNotEmpty(eCode) && !Util.isNotEmpty(mobileCode)) {
                        continue;
                    }
                    logger.info("处理源码,componentIdMap: {}", componentIdMap);
                    logger.info("处理源码,record: {}", record);
                    // 获取新视图id
                    Long newViewId = Util.getLongValue(record.get("view_id"));
                    logger.info("处理源码,replaceContent ==> eCode: {}", eCode);
                    eCode = replaceContent(eCode, useAppEcode, "PC", newViewId, oldViewId);
                    mobileCode = replaceContent(mobileCode, useAppEcode, "MOBILE", newViewId, oldViewId);
                    if (useAppEcode) {
                        // The ecode fields get only the Long overload, so no 'props.match' id is
                        // searched in them; the id text collected above is parsed back into a
                        // Long.
                        ebCode = replaceContent(ebCode, useAppEcode, "PC", newViewId, Util.getLongValue(oldViewId.toString()));
                        mobileEbCode = replaceContent(mobileEbCode, useAppEcode, "MOBILE", newViewId, Util.getLongValue(oldViewId.toString()));
                    }
                    logger.info("处理后源码 ==> eCode: {}", eCode);
                    record.put("view_code", eCode);
                    record.put("view_ecode", ebCode);
                    record.put("mobile_code", mobileCode);
                    record.put("mobile_ecode", mobileEbCode);
                }
                logger.info("preHandleInstallCode end recordList:{}",JSONUtil.stringify(recordList));
                // Re-putting the list matters only when the key matched with different case;
                // otherwise this is the same list object that was already changed in place above.
                dataMap.put("ebdf_codeblock", recordList);
                ebPreMainInstallerServiceContext.setDataMap(dataMap);
            }
        }
    }

    @Override
    public void postFinalHandleInstallCode(PostProcessContext postProcessContext) {
        Long newAppId = postProcessContext.getNewAppId();
        Long employeeId = postProcessContext.getEmployeeId();
        String tenantKey = postProcessContext.getTenantKey();
        String traceId = postProcessContext.getTraceId();
        String publishkitGroupKey = postProcessContext.getPublishkitGroupKey();
        logger.info(" postFinalHandleInstallCode start ==> newAppId:{}, employeeId:{}, tenantKey:{} ", newAppId, employeeId, tenantKey);
        // 获取appEcodeId
        Long appEcodeId = getAppEcodeId(tenantKey, newAppId, employeeId, publishkitGroupKey);
        logger.info(" postFinalHandleInstallCode ==> appEcodeId:{} ", appEcodeId);
        // 是否需要合并ecode应用
        boolean useAppEcode = !(appEcodeId == null || appEcodeId == -1L);
        // 获取应用下所有自定义组件视图id
        List<Long> viewIds = ebCommoncodeBlockDao.getAllViewIdByAppId(newAppId, tenantKey);
        if (!Util.isNotEmpty(viewIds)) {
            return;
        }
        List<EbCommonCodeBlock> codeBlockList = ebCommoncodeBlockDao.getCodeBlockInfo(viewIds, tenantKey);
        if (!Util.isNotEmpty(codeBlockList)) {
            return;
        }
        // codeJsonArr collects the raw sources, a PC and a mobile entry for each processed block,
        // and childCodes collects the parsed JS/CSS parts; both go out in one update after the
        // loop.
        List<String> codeJsonArr = new ArrayList<>();
        List<CodeDto> childCodes = new ArrayList<>();
        // One helper instance serves every block in the loop; tasks are added per block and doAll
        // is called before that block is saved.
        CompletableFutureUtil completableFutureUtil = ebCommoncodeBlockUtil.buildCompletableFuture();
        logger.info(" postFinalHandleInstallCode ==> codeBlockList:{} ", JSONUtil.stringify(codeBlockList));
        for (EbCommonCodeBlock codeBlock : codeBlockList) {
            String eCode = Util.null2String(codeBlock.getViewCode());
            String mobileCode = Util.null2String(codeBlock.getMobileCode());
            if (!Util.isNotEmpty(eCode) && !Util.isNotEmpty(mobileCode)) {
                continue;
            }
            Long newViewId = codeBlock.getViewId();
            logger.info("解析源码开始===");
            CodeDto pcJs = ebCommoncodeBlockUtil.getJsCodeDto(eCode, newViewId, "PC");
            CodeDto pcCss = ebCommoncodeBlockUtil.getCssCodeDto(eCode, newViewId, "PC");
            CodeDto mobileJs = ebCommoncodeBlockUtil.getJsCodeDto(mobileCode, newViewId, "MOBILE");
            CodeDto mobileCss = ebCommoncodeBlockUtil.getCssCodeDto(mobileCode, newViewId, "MOBILE");
            // A flag is true when a part has source content but no compiled content. Such parts
            // are left out of childCodes in merged mode, while the per-block branch still sends
            // all four parts.
            boolean isEmptyPcJs = Util.isNotEmpty(pcJs.getContent()) && Util.isEmpty(pcJs.getCompiledContent());
            boolean isEmptyPcCss = Util.isNotEmpty(pcCss.getContent()) && Util.isEmpty(pcCss.getCompiledContent());
            boolean isEmptyMobileJs = Util.isNotEmpty(mobileJs.getContent()) && Util.isEmpty(mobileJs.getCompiledContent());
            boolean isEmptyMobileCss = Util.isNotEmpty(mobileCss.getContent()) && Util.isEmpty(mobileCss.getCompiledContent());
            if (useAppEcode) {
                // The raw source is added even when one side is empty, so the array keeps a PC,
                // mobile pair for every block that passed the check above.
                codeJsonArr.add(eCode);
                if (!isEmptyPcJs) {
                    childCodes.add(pcJs);
                }
                if (!isEmptyPcCss) {
                    childCodes.add(pcCss);
                }
                codeJsonArr.add(mobileCode);
                if (!isEmptyMobileJs) {
                    childCodes.add(mobileJs);
                }
                if (!isEmptyMobileCss) {
                    childCodes.add(mobileCss);
                }
                // In merged mode the block keeps no ecode entries of its own: both ids are
                // cleared, the block is tied to the new app and marked as version 2.
                codeBlock.setEcodeId(null);
                codeBlock.setMobileEcodeId(null);
                codeBlock.setAppId(newAppId);
                codeBlock.setCodeVersion(2);
            } else {
                // The block id as text names the folder; the PC and mobile folders share that name
                // and differ only in their source and child codes.
                FolderDto pcApp = new FolderDto(Util.null2String(codeBlock.getId()), "C", eCode);
                pcApp.setChildCodes(Arrays.asList(pcJs, pcCss));
                pcApp.setTenantKey(tenantKey);
                pcApp.setCreator(employeeId);
                pcApp.setAsyncPublishFlag("y");
                FolderDto mobileApp = new FolderDto(Util.null2String(codeBlock.getId()), "C", mobileCode);
                mobileApp.setChildCodes(Arrays.asList(mobileJs, mobileCss));
                mobileApp.setTenantKey(tenantKey);
                mobileApp.setCreator(employeeId);
                mobileApp.setAsyncPublishFlag("y");
                logger.info("解析源码结束===");
                // 生成ecodeId
                logger.info("处理源码,调用远程接口生成ecodeId开始");
                // PC and mobile creation run as two separate tasks. A failing call is logged and
                // leaves the id at -1, so the block is still saved, with -1 in that ecode field.
                completableFutureUtil.addRunnableFuture(() -> {
                    Long ecodeId = -1L;
                    try {
                       ecodeId = ecodeRPCService.create(pcApp);
                    } catch (Exception e) {
                        logger.error("err", e);
                    }
                    codeBlock.setEcodeId(ecodeId);
                    logger.info("ecodeRemoteService.create viewId:{}, pcEcodeId:{}", newViewId, ecodeId);
                });
                completableFutureUtil.addRunnableFuture(() -> {
                    Long ecodeId = -1L;
                    try {
                        ecodeId = ecodeRPCService.create(mobileApp);
                    } catch (Exception e) {
                        logger.error("err", e);
                    }
                    codeBlock.setMobileEcodeId(ecodeId);
                    logger.info("ecodeRemoteService.create viewId:{}, mobileEcodeId:{}", newViewId, ecodeId);
                });
                // Called before updateCodeBlockInfo so that the ids set inside the two tasks can
                // be written together with the block.
                completableFutureUtil.doAll();
                logger.info("处理源码,调用远程接口生成ecodeId结束");
            }
            // Runs in both modes, once for each block that had any source.
            ebCommoncodeBlockDao.updateCodeBlockInfo(codeBlock);
        }
        if (useAppEcode) {
            logger.info("合并后的ecode应用批量更新 start===>appEcodeId:{}, startTime:{}", appEcodeId, DateUtils.getCurrentTimestamp());
            try {
                // One update against the existing app ecode id carries every block's sources and
                // accepted child codes. An exception here is logged and not rethrown, so the
                // blocks already saved keep their cleared ecode ids.
                FolderDto app = new FolderDto(appEcodeId);
                app.setCodeJsonArr(JSONUtil.stringify(codeJsonArr));
                app.setChildCodes(childCodes);
                app.setTenantKey(tenantKey);
                app.setCreator(employeeId);
                app.setReleaseFlag("y");
                // The returned flag is only logged; a false result does not change anything
                // already saved.
                Boolean isSuccess = ecodeService.updateSimpleReactApp(app);
                logger.info("ecodeRemoteService.update isSuccess:{}", isSuccess);
                logger.info("ecodeRemoteService.update app:{}", JSONUtil.stringify(app));
                logger.info("ecodeRemoteService.update traceId:{}", traceId);
            } catch (Exception e) {
                logger.error("ecodeRemoteService.update exception:", e);
            }
            logger.info("合并后的ecode应用批量更新 end===>appEcodeId:{}, endTime:{}", appEcodeId, DateUtils.getCurrentTimestamp());
        }
    }

    /**
     * @param code 原源码
     * @param useAppEcode 是否开启应用模式
     * @param terminalType PC 或 MOBILE
     * @param newViewId 新视图id
     * @param records 旧源码视图id
     * @return 新/处理后的源码
     * @description 替换源码中对应的viewId等关键词
     */
    private String replaceContent(String code, boolean useAppEcode, String terminalType, Long newViewId, StringBuilder records) {
        // -1 means no id was found; it is also the value handed to the overload, which then skips
        // the old-file-name replacement.
        Long oldViewId = -1L;
        // 获取源码中原视图id
        // 形如 if ('123' == props.match)
        String pattern_1 = "if\\s*\\(\\s*\'(\\d+)\'\\s*==\\s*props\\.match\\)";
        // 形如 if ('123' == props.match.params.viewId)
        String pattern_2 = "if\\s*\\(\\s*\'(\\d+)\'\\s*==\\s*props\\.match\\.params\\.viewId\\s*\\)";
        Pattern viewPattern1 = Pattern.compile(pattern_1);
        Matcher viewMatcher1 = viewPattern1.matcher(code);
        // Each match overwrites the previous one, so the last occurrence wins; pattern 2 is
        // scanned afterwards, so any match of it wins over pattern 1.
        while (viewMatcher1.find()) {
            // The id is the captured digit group, so any whitespace the regex allows around "if"
            // and "(" is handled.
            oldViewId = Util.getLongValue(viewMatcher1.group(1));
        }
        Pattern viewPattern2 = Pattern.compile(pattern_2);
        Matcher viewMatcher2 = viewPattern2.matcher(code);
        while (viewMatcher2.find()) {
            oldViewId = Util.getLongValue(viewMatcher2.group(1));
        }
        logger.info("处理源码,oldViewId: {}", oldViewId);
        logger.info("处理源码,newViewId: {}", newViewId);
        // When an old view id is found it replaces any id already held by the caller's
        // StringBuilder, which then feeds the overload call for the ecode fields.
        if (oldViewId != -1L) {
            records.setLength(0);
            records.append(oldViewId);
        }
        // 替换源码里对应字段
        if (Util.isNotEmpty(newViewId) && oldViewId != -1L) {
            // String.replace swaps every occurrence of the old id's digits anywhere in the source,
            // not only the one inside the matched condition; with old 123 and new 456, each '123'
            // becomes '456'.
            code = code.replace(Util.null2String(oldViewId), Util.null2String(newViewId));
        }
        // 开启ecode应用合并模式，替换新的统一文件名
        code = this.replaceContent(code, useAppEcode, terminalType, newViewId, oldViewId);
        return code;
    }

    /**
     * @param code 新源码
     * @param useAppEcode 是否开启应用模式
     * @param terminalType PC 或 MOBILE
     * @param newViewId 新视图id
     * @param oldViewId 旧源码视图id
     * @return 处理后的源码
     * @description 开启ecode应用合并模式，替换新的统一文件名
     */
    private String replaceContent(String code, boolean useAppEcode, String terminalType, Long newViewId, Long oldViewId) {
        // 开启ecode应用合并模式，替换新的统一文件名
        if (useAppEcode) {
            // 新的统一文件名index-viewId-PC
            String codeMergeFileName = "index-" + newViewId + "-" + terminalType;
            // Both codeMergeFileNameReplace overloads receive the merged name, for example
            // 'index-456-MOBILE' for view 456 on mobile; the second call also gets the terminal
            // type.
            code = ebCommoncodeBlockUtil.codeMergeFileNameReplace(code, codeMergeFileName);
            code = ebCommoncodeBlockUtil.codeMergeFileNameReplace(code, codeMergeFileName, terminalType);
            // Skipped when the caller found no old id (-1) or passes null.
            if (oldViewId != null && oldViewId != -1L) {
                // 原index-viewId-PC文件名
                String oldFileName = "index-" + oldViewId + "-" + terminalType;
                code = ebCommoncodeBlockUtil.codeFileNameReplace(code, oldFileName, codeMergeFileName);
            }
        }
        return code;
    }


    /**
     * ecode应用id
     */
    private Long getAppEcodeId(String tenantKey, Long appId, Long employeeId, String publishkitGroupKey) {
        // Starts at -1, the value postFinalHandleInstallCode treats as having no ecode app.
        Long appEcodeId = -1L;
        String sql = this.getAppEcodeSql(tenantKey, appId);
        // A FAIL status throws from executeSql and nothing in this class catches it, so
        // postFinalHandleInstallCode stops before any code block is read or saved.
        Map<String, Object> appEcodeMap = this.executeSql(sql, APP_SERVICE_NAME, StringUtils.toString(appId), Collections.emptyList());
        List<Map<String, Object>> appEcodeList = (List<Map<String, Object>>) appEcodeMap.get("records");
        logger.info("postFinalHandleInstallCode => appEcodeList:{}", JSONUtil.stringify(appEcodeList));
        // Only the first record counts. The cache is asked only when the query returns no records,
        // not when the first record is empty, which keeps -1.
        if (Util.isNotEmpty(appEcodeList)) {
            Map<String, Object>  record = appEcodeList.get(0);
            if (Util.isNotEmpty(record)) {
                appEcodeId = Util.getLongValue(record.get("ecode_id"));
            }
        } else {
            // A null from the cache becomes -1.
            appEcodeId = Optional.ofNullable(ebCommonappEcodeCache.getAppEcodeIdByAppId(appId, employeeId,
                    tenantKey)).orElse(-1L);
        }
        return appEcodeId;
    }

    /**
     * 应用下ecode_id的sql语句
     */
    private String getAppEcodeSql(String tenantKey, Long appId) {
        // 转义单引号，避免拼接注入
        String safeTenantKey = tenantKey == null ? null : tenantKey.replace("'", "''");
        StringBuilder stringBuilder = new StringBuilder();
        // appId goes in as a bare number and the tenant key inside quotes. For example, appId 42
        // and tenant a'b give "id = 42 and tenant_key = 'a''b'". A null tenant key becomes the
        // literal text null inside the quotes.
        stringBuilder.append("select ecode_id from ebda_app where id = ").append(appId).append(" and tenant_key = '").append(safeTenantKey).append("'");
        return stringBuilder.toString();
    }

    protected Map<String, Object> executeSql(String sql, String serviceName, String appId, List<SqlParamEntity> params) {
        logger.info("postFinalHandleInstallCode => executeSql:{}", sql);
        // 处理sql
        String statement = Base64.encode(sql);
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(statement);
        // 数据源id
        executeSqlEntity.setGroupId(serviceName);
        executeSqlEntity.setSourceType(SourceType.LOGIC);
        executeSqlEntity.setAppId(ebRuntimeHelper.handleDataSetAppId(appId));
        executeSqlEntity.setParams(params);
        Map<String, Object> map = dataSetService.executeSql(executeSqlEntity);
        logger.info("postFinalHandleInstallCode => executeResult:{}", JSONUtil.stringify(map));
        // String.valueOf turns a missing status into "null", so only an explicit FAIL throws, with
        // the returned message appended; any other map is returned unchanged.
        String status = String.valueOf(map.get("status"));
        if (com.zalmevel.ebuilder.form.common.utils.Util.equals("FAIL",status)){
            throw new RuntimeException("数据源执行sql异常"+map.get("message"));
        }
        return map;
    }

}
