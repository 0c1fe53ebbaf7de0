/*
 * Merges the stored PC and mobile code of view code blocks into one ecode project per app, and
 * records the outcome on each block. mergeEcode holds a distributed lock and backfills missing app
 * ids. It then groups all code blocks by app and resolves each app's ecode id through the cache.
 * For each block whose PC or mobile ecode id is set, it sends one merge request. The folder ids
 * that come back are mapped to view ids so those views can be cleared and re-versioned. Blocks
 * that cannot be merged this way go to retryHandleHistoryCode, which pushes their parsed source
 * into the app's ecode project and marks them code version 2.
 */
package com.zalmevel.ebuilder.list.codeblock;

import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.ecode.EcodeRemoteService;
import com.zalmevel.ebuilder.form.view.codeblock.cache.EbCommonAppEcodeCache;
import com.zalmevel.ebuilder.form.view.codeblock.dao.EbCommonCodeBlockDao;
import com.zalmevel.ebuilder.form.view.codeblock.entity.EbCommonCodeBlock;
import com.zalmevel.ebuilder.form.view.codeblock.utils.EbCommonCodeBlockUtil;
import com.zalmevel.ecode.api.dto.AppMergeRpcDto;
import com.zalmevel.ecode.api.dto.CodeDto;
import com.zalmevel.ecode.api.dto.FolderDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class MergeEbcodeInitializer implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(MergeEbcodeInitializer.class);
    /**
     * Held around the whole of mergeEcode under one fixed key and released in that method's
     * finally block.
     */
    @Autowired
    private DistributionLockInterface distributionLock;
    @Autowired
    private EcodeRemoteService ecodeRemoteService;
    @Autowired
    private EbCommonAppEcodeCache ebCommonappEcodeCache;
    @Autowired
    private EbCommonCodeBlockDao ebCommoncodeBlockDao;
    @Autowired
    private EbCommonCodeBlockUtil ebCommoncodeBlockUtil;

    @Override
    public void run(ApplicationArguments args) throws Exception {
    }

    /**
     * Works in two passes. The first builds one AppMergeRpcDto per eligible block, plus lookup
     * maps per app. The second calls the remote merge for each dto and updates the database.
     * Blocks that were diverted or rejected end in faildCodeBlockList and go to the retry. Every
     * exception is logged here, never rethrown.
     */
    private void mergeEcode() {
        // Collects the views whose rows the database update reported as changed; it is used only
        // for logging.
        List<Long> viewIdList = new ArrayList<>();
        String lockKey = "com.zalmevel.ebuilder.list.codeblock.MergeEbcodeInitializer";
        try {
            distributionLock.tryLock(lockKey);
            log.info("updateAppIdForHistoryData start ==> startTime:{}", DateUtils.getCurrentTimestamp());
            // The backfill runs only when the DAO reports uninitialized blocks, and it runs before
            // the full reload below so the grouping by app id sees the updated rows.
            List<EbCommonCodeBlock> uninitializedCodeBlockList = ebCommoncodeBlockDao.getUninitializedCodeBlockInfo();
            if (Util.isNotEmpty(uninitializedCodeBlockList)) {
                ebCommoncodeBlockDao.updateAppIdForHistoryData();
            }
            log.info("updateAppIdForHistoryData end ==> endTime:{}", DateUtils.getCurrentTimestamp());
            log.info("mergeEcode start ==> startTime:{}", DateUtils.getCurrentTimestamp());
            List<EbCommonCodeBlock> codeBlockList = ebCommoncodeBlockDao.getAllCodeBlockInfo();
            List<EbCommonCodeBlock> faildCodeBlockList = new ArrayList<>();
            if (Util.isNotEmpty(codeBlockList)) {
                log.info("codeBlockList size:{}", codeBlockList.size());
                // Two indexes of the same list: by app for the per-app loop and the all-fail
                // fallback, and by view so a failed database update can find its blocks.
                Map<Long, List<EbCommonCodeBlock>> appCodeBlockInfo = codeBlockList.stream().collect(Collectors.groupingBy(EbCommonCodeBlock::getAppId));
                Map<Long, List<EbCommonCodeBlock>> viewIdCodeBlockInfo = codeBlockList.stream().collect(Collectors.groupingBy(EbCommonCodeBlock::getViewId));
                Map<Long, List<AppMergeRpcDto>> appIdToMergeListDto = new HashMap<>();
                Iterator<Map.Entry<Long, List<EbCommonCodeBlock>>> iterator = appCodeBlockInfo.entrySet().iterator();
                // appIdToEcodeIdWithViewId maps each app to an ecode-id-to-view-id map, so every
                // folder id returned by the merge can be traced to its view; appIdToEcodeId keeps
                // the resolved target per app for the merge and the retry.
                Map<Long, Map<Long, Long>> appIdToEcodeIdWithViewId = new HashMap<>();
                Map<Long, Long> appIdToEcodeId = new HashMap<>();
                // Filled per app but read only by the log line after the loop.
                List<Map<String, Object>> codeblockAppList = new ArrayList<>();
                while (iterator.hasNext()) {
                    Map.Entry<Long, List<EbCommonCodeBlock>> entry = iterator.next();
                    Long appId = entry.getKey();
                    List<EbCommonCodeBlock> codeBlocks = entry.getValue();
                    // The creator and tenant of an arbitrary block of the app stand for the whole
                    // app in the cache lookup; -1 and the empty string are used when no value is
                    // found.
                    Long employeeId = codeBlocks.stream().map(EbCommonCodeBlock::getCreator).findAny().orElseGet(() -> -1L);
                    String tenantKey = codeBlocks.stream().map(EbCommonCodeBlock::getTenantKey).findAny().orElseGet(() -> "");
                    // If the lookup throws, targetId keeps -1 and no entry for this app is put
                    // into appIdToEcodeId.
                    Long targetId = -1L;
                    try {
                        targetId = ebCommonappEcodeCache.getAppEcodeIdByAppId(appId, employeeId, tenantKey);
                        appIdToEcodeId.put(appId, targetId);
                    } catch (Exception e) {
                        log.error("appEcodeCache.getAppEcodeIdByAppId error appId:{}", appId, e);
                    }
                    if (Util.isEmpty(targetId)) {
                        log.error("getAppEcodeIdByAppId return null appId:{}", appId);
                        continue;
                    }
                    List<AppMergeRpcDto> appMergeRpcDtos = new ArrayList<> (codeBlocks.size());
                    List<Map<String, Object>> viewIdToKey = new ArrayList<>();
                    Map<Long, Long> eCodeIdToViewId = new HashMap<>();
                    for (EbCommonCodeBlock codeBlock : codeBlocks) {
                        Long viewId = codeBlock.getViewId();
                        Long ecodeId = codeBlock.getEcodeId();
                        Long mobileEcodeId = codeBlock.getMobileEcodeId();
                        // A side counts as present only when its source text is non-empty; a block
                        // with neither side is skipped here and is not queued for the retry.
                        boolean isNotExistEcode = Util.isEmpty(codeBlock.getViewCode()) || appId == null;
                        boolean isNotExistMobileEcode = Util.isEmpty(codeBlock.getMobileCode()) || appId == null;
                        if (isNotExistEcode && isNotExistMobileEcode) {
                            log.info("ecodeId or appId is null, viewId:{}", viewId);
                            continue;
                        }
                        // hasExistTargetId is true for an empty, -1 or 0 id, so a block with
                        // either side's ecode id in that state is not merged remotely; it is
                        // stamped with the app's target id and queued for the source-based retry.
                        if (hasExistTargetId(ecodeId) || hasExistTargetId(mobileEcodeId)) {
                            codeBlock.setAppEcodeId(targetId);
                            faildCodeBlockList.add(codeBlock);
                            continue;
                        }
                        // File names derive from the view id: view 42 gives index-42-PC.js and
                        // index-42-PC.css, and index-42-MOBILE.js and index-42-MOBILE.css.
                        String codeMergeFileNamePC = "index-" + viewId + "-" + "PC";
                        String codeMergeFileNameMOBILE = "index-" + viewId + "-" + "MOBILE";
                        // Each block gets its own dto, so one app can produce several merge calls.
                        AppMergeRpcDto appMergeRpcDto = new AppMergeRpcDto();
                        // 获取合并配置参数
                        List<Map<String, Object>> mergeMaps = Optional.ofNullable(appMergeRpcDto.getMergeMaps()).orElse(new ArrayList<>());
                        // 处理pc端ecode
                        if (!isNotExistEcode && !hasExistTargetId(ecodeId)) {
                            // A merge entry carries the source ecode id as a string plus the
                            // target JS and CSS file names; the id is also mapped to the view so
                            // the returned folder id can be resolved later.
                            Map<String, Object> ecodeFile = new HashMap<>();
                            ecodeFile.put("id", Util.null2String(ecodeId));
                            ecodeFile.put("jsName", codeMergeFileNamePC + ".js");
                            ecodeFile.put("cssName", codeMergeFileNamePC + ".css");
                            mergeMaps.add(ecodeFile);
                            eCodeIdToViewId.put(ecodeId, viewId);
                        }
                        // 处理移动端ecode
                        if (!isNotExistMobileEcode && !hasExistTargetId(mobileEcodeId)) {
                            // Same shape as the PC entry; a block with both sides puts two entries
                            // in one dto, and both map back to the same view.
                            Map<String, Object> mobileEcodeFile = new HashMap<>();
                            mobileEcodeFile.put("id", Util.null2String(mobileEcodeId));
                            mobileEcodeFile.put("jsName", codeMergeFileNameMOBILE + ".js");
                            mobileEcodeFile.put("cssName", codeMergeFileNameMOBILE + ".css");
                            mergeMaps.add(mobileEcodeFile);
                            eCodeIdToViewId.put(mobileEcodeId, viewId);
                        }
                        // The dto is kept only if at least one side was added; this block's
                        // creator and tenant travel with it and are reused as the tenant of the
                        // database update.
                        if (Util.isNotEmpty(mergeMaps)) {
                            appMergeRpcDto.setMergeMaps(mergeMaps);
                            appMergeRpcDto.setEmployeeId(codeBlock.getCreator());
                            appMergeRpcDto.setTenantKey(codeBlock.getTenantKey());
                            appMergeRpcDtos.add(appMergeRpcDto);
                            Map<String, Object> viewIdToKeyMap = new HashMap<>();
                            viewIdToKeyMap.put("viewId", viewId);
                            viewIdToKeyMap.put("tenantKey", codeBlock.getTenantKey());
                            viewIdToKeyMap.put("mergeMaps", mergeMaps);
                            viewIdToKey.add(viewIdToKeyMap);
                        }
                    }
                    // The id map is stored even for an app that produced no dtos; the codeblockApp
                    // entry feeds only the log line below.
                    appIdToEcodeIdWithViewId.put(appId, eCodeIdToViewId);
                    if (Util.isNotEmpty(appMergeRpcDtos)) {
                        appIdToMergeListDto.put(appId, appMergeRpcDtos);
                    }
                    Map<String, Object> codeblockApp = new HashMap<>();
                    codeblockApp.put("appId", appId);
                    codeblockApp.put("viewIdToKey", viewIdToKey);
                    codeblockAppList.add(codeblockApp);
                }
                log.info("codeblockAppList :{} ", JSONUtil.stringify(codeblockAppList));
                log.info("eCodeIdToViewId :{} ", JSONUtil.stringify(appIdToEcodeIdWithViewId));
                List<FolderDto> result = new ArrayList<>();
                List<Map<String, Object>> targetIdList = new ArrayList<>();
                // Only apps with at least one dto are visited. targetIdMap is overwritten for each
                // dto, so it ends with the last dto's maps and is used only for logging.
                for (Long appId : appIdToMergeListDto.keySet()) {
                    List<AppMergeRpcDto> appMergeRpcDtos = appIdToMergeListDto.get(appId);
                    Long targetId = appIdToEcodeId.get(appId);
                    Map<String, Object> targetIdMap = new HashMap<>();
                    targetIdMap.put("appId", appId);
                    targetIdMap.put("targetId", targetId);
                    for (AppMergeRpcDto appMergeRpcDto : appMergeRpcDtos) {
                        // The check sits inside the dto loop, so an app without a usable target
                        // skips every dto but still appends its targetIdMap.
                        if (Util.isEmpty(targetId) || targetId == -1) {
                            continue;
                        }
                        appMergeRpcDto.setTargetId(targetId);
                        List<Long> viewIds = new ArrayList<>();
                        targetIdMap.put("mergeMaps", appMergeRpcDto.getMergeMaps());
                        targetIdMap.put("tenantKey", appMergeRpcDto.getTenantKey());
                        try {
                            List<FolderDto> folderDtoList = ecodeRemoteService.mergeAppWithNameNonTransaction(appMergeRpcDto);
                            log.info("ecodeRPCService.mergeAppWithNameNonTransaction  appMergeRpcDto:{}", JSONUtil.stringify(appMergeRpcDto));
                            log.info("ecodeRPCService.mergeAppWithNameNonTransaction  folderDtoList:{}", JSONUtil.stringify(folderDtoList));
                            if (Util.isNotEmpty(folderDtoList)) {
                                for (FolderDto folderDto : folderDtoList) {
                                    // Each returned folder id is looked up in this app's map. For
                                    // example, a folder with id 9001 that came from view 42's PC
                                    // entry yields view 42, and a block with both sides can add 42
                                    // twice.
                                    Map<Long, Long> ecodeIdToViewId = appIdToEcodeIdWithViewId.get(appId);
                                    Long viewId = ecodeIdToViewId.get(folderDto.getId());
                                    viewIds.add(viewId);
                                }
                                if (Util.isNotEmpty(viewIds)) {
                                    // The views of this dto are cleared and re-versioned under the
                                    // dto's tenant; a zero update count sends the blocks of the
                                    // first view id to the retry instead.
                                    int updateDataCount = ebCommoncodeBlockDao.clearEcodeIdAndUpdateEcodeVersionNew(viewIds, appMergeRpcDto.getTenantKey(), DateUtils.getCurrentTimestamp());
                                    if (updateDataCount > 0) {
                                        viewIdList.addAll(viewIds);
                                    } else {
                                        List<EbCommonCodeBlock> codeBlocks = viewIdCodeBlockInfo.get(viewIds.get(0));
                                        if (Util.isNotEmpty(codeBlocks)) {
                                            faildCodeBlockList.addAll(codeBlocks);
                                        }
                                    }
                                }
                            } else {
                                // 部分数据合并失败时，同一个appId下均把版本号置为2(源码)
                                List<EbCommonCodeBlock> codeBlocks = appCodeBlockInfo.get(appId);
                                // An empty merge result sends every block of the app to the retry;
                                // the contains check, which uses the entity's equals, keeps blocks
                                // already queued from being added twice.
                                if (Util.isNotEmpty(codeBlocks)) {
                                    for (EbCommonCodeBlock codeBlock : codeBlocks) {
                                        if (faildCodeBlockList.contains(codeBlock)) {
                                            continue;
                                        }
                                        faildCodeBlockList.add(codeBlock);
                                    }
                                }
                            }
                            result.addAll(folderDtoList);
                        } catch (Exception e) {
                            // A failed remote call is only logged; its blocks are not added to the
                            // retry list.
                            log.error("ecodeRemoteService.mergeAppWithNameNonTransaction appMergeRpcDto:{} ,merge ecode fail", JSONUtil.stringify(appMergeRpcDto), e);
                        }
                    }
                    targetIdList.add(targetIdMap);
                }
                log.info("result :{} ", JSONUtil.stringify(result));
                log.info("targetIdList :{} ", JSONUtil.stringify(targetIdList));
                log.info("viewIdList :{} ", JSONUtil.stringify(viewIdList));
                log.info("faildCodeBlockList.size :{} ", Util.isNotEmpty(faildCodeBlockList) ? faildCodeBlockList.size() : 0);
                // Runs once after all apps, with the diverted or rejected blocks and the resolved
                // target ids; its result is only logged.
                boolean isSuccess = retryHandleHistoryCode(faildCodeBlockList, appIdToEcodeId);
                log.info("retryHandleHistoryCode appIdToEcodeId:{}, isSuccess:{} ", JSONUtil.stringify(appIdToEcodeId), isSuccess);
            }
        } catch (Exception e) {
            log.error("mergeEcode err", e);
        }finally {
            try {
                // In finally, the lock is released whether the passes complete or throw; an unlock
                // failure is only logged.
                distributionLock.unLock(lockKey);
                log.info("mergeEcode end ==> endTime:{}", DateUtils.getCurrentTimestamp());
            } catch (Exception e) {
                log.error("unlock err", e);
            }
        }
    }

    /**
     * True when the id is empty per Util.isEmpty, -1 or 0, so true means no usable ecode id is
     * stored and the caller bypasses the remote merge.
     */
    private boolean hasExistTargetId(Long ecodeId) {
        return Util.isEmpty(ecodeId) || ecodeId == -1 || ecodeId == 0;
    }

    /**
     * Groups the given blocks by app. For each app it rewrites each block's sources and collects
     * the compiled parts into one folder update for the app's ecode id. If that update reports
     * success, it saves the blocks. It returns false for an empty list and true for any non-empty
     * list, whatever the update results were.
     */
    private boolean retryHandleHistoryCode(List<EbCommonCodeBlock> codeBlockList, Map<Long, Long> appIdToEcodeId) {
        if (Util.isNotEmpty(codeBlockList)) {
            log.info(" retryHandleHistoryCode ==> codeBlockList:{} ", JSONUtil.stringify(codeBlockList));
            Map<Long, List<EbCommonCodeBlock>> appIdToCodeBlockList = codeBlockList.stream().collect(Collectors.groupingBy(EbCommonCodeBlock::getAppId));
            if (Util.isEmpty(appIdToCodeBlockList)) {
                return false;
            }
            Iterator<Map.Entry<Long, List<EbCommonCodeBlock>>> iterator = appIdToCodeBlockList.entrySet().iterator();
            while (iterator.hasNext()) {
                // Both lists are rebuilt for each app, so each folder update carries only that
                // app's blocks.
                List<String> codeJsonArr = new ArrayList<>();
                List<CodeDto> childCodes = new ArrayList<>();
                Map.Entry<Long, List<EbCommonCodeBlock>> entry = iterator.next();
                Long appId = entry.getKey();
                // The target comes from the map filled by mergeEcode; it is null for an app that
                // has no entry there.
                Long appEcodeId = appIdToEcodeId.get(appId);
                List<EbCommonCodeBlock> codeBlocks = entry.getValue();
                Long employeeId = codeBlocks.stream().map(EbCommonCodeBlock::getCreator).findAny().orElseGet(() -> -1L);
                String tenantKey = codeBlocks.stream().map(EbCommonCodeBlock::getTenantKey).findAny().orElse("");
                for (EbCommonCodeBlock codeBlock : codeBlocks) {
                    String eCode = com.zalmevel.ebuilder.common.util.Util.null2String(codeBlock.getViewCode());
                    String mobileCode = com.zalmevel.ebuilder.common.util.Util.null2String(codeBlock.getMobileCode());
                    // A block with neither source is left unchanged here, but it is still passed
                    // to updateCodeBlockInfo below if the app update succeeds.
                    if (!Util.isNotEmpty(eCode) && !Util.isNotEmpty(mobileCode)) {
                        continue;
                    }
                    Long newViewId = codeBlock.getViewId();
                    log.info("解析源码开始===");
                    // The per-view file names replace the names inside each source; any PC file
                    // name still left in the mobile source is then renamed to the mobile one, so
                    // the mobile source refers only to the mobile file name.
                    String codeFieldName = ebCommoncodeBlockUtil.getCodeMergeFileName(codeBlock.getViewId(), "PC");
                    String mobileCodeFieldName = ebCommoncodeBlockUtil.getCodeMergeFileName(codeBlock.getViewId(), "MOBILE");
                    eCode = ebCommoncodeBlockUtil.codeMergeFileNameReplace(eCode, codeFieldName);
                    mobileCode = ebCommoncodeBlockUtil.codeMergeFileNameReplace(mobileCode, mobileCodeFieldName);
                    if (mobileCode.indexOf(codeFieldName) != -1) {
                        mobileCode = mobileCode.replace(codeFieldName, mobileCodeFieldName);
                    }
                    // PC解析信息
                    CodeDto pcJs = ebCommoncodeBlockUtil.getJsCodeDto(eCode, newViewId, "PC");
                    CodeDto pcCss = ebCommoncodeBlockUtil.getCssCodeDto(eCode, newViewId, "PC");
                    // A JS or CSS part counts only when parsing produced compiled content, and
                    // only such parts become child codes.
                    boolean pcIsCompiledJs = Util.isNotEmpty(pcJs.getCompiledContent());
                    boolean pcIsCompiledCss = Util.isNotEmpty(pcCss.getCompiledContent());
                    // 移动端解析信息
                    CodeDto mobileJs = ebCommoncodeBlockUtil.getJsCodeDto(mobileCode, newViewId, "MOBILE");
                    CodeDto mobileCss = ebCommoncodeBlockUtil.getCssCodeDto(mobileCode, newViewId, "MOBILE");
                    boolean mobileIsCompiledJs = Util.isNotEmpty(mobileJs.getCompiledContent());
                    boolean mobileIsCompiledCss = Util.isNotEmpty(mobileCss.getCompiledContent());
                    // ecode数据
                    if (pcIsCompiledJs) {
                        childCodes.add(pcJs);
                    }
                    if (pcIsCompiledCss) {
                        childCodes.add(pcCss);
                    }
                    if (pcIsCompiledJs || pcIsCompiledCss) {
                        // The whole source string is added once for each side with at least one
                        // compiled part, so codeJsonArr can hold up to two entries per block.
                        codeJsonArr.add(eCode);
                    }
                    if (mobileIsCompiledJs) {
                        childCodes.add(mobileJs);
                    }
                    if (mobileIsCompiledCss) {
                        childCodes.add(mobileCss);
                    }
                    if (mobileIsCompiledJs || mobileIsCompiledCss) {
                        codeJsonArr.add(mobileCode);
                    }
                    // 历史数据
                    codeBlock.setViewCode(eCode);
                    codeBlock.setMobileCode(mobileCode);
                    codeBlock.setCodeVersion(2);
                }
                log.info("ecode应用批量更新 start===>codeBlocks:{}", codeBlocks);
                log.info("ecode应用批量更新 start===>appEcodeId:{}, startTime:{}", appEcodeId, DateUtils.getCurrentTimestamp());
                try {
                    // 更新ecode应用最新代码
                    FolderDto app = new FolderDto(appEcodeId);
                    // The folder update sends the sources as a JSON array string, the compiled
                    // children, the tenant and creator of an arbitrary block of the app, and
                    // releaseFlag y.
                    app.setCodeJsonArr(JSONUtil.stringify(codeJsonArr));
                    app.setChildCodes(childCodes);
                    app.setTenantKey(tenantKey);
                    app.setCreator(employeeId);
                    app.setReleaseFlag("y");
                    Boolean isSuccess = ecodeRemoteService.update(app);
                    log.info("ecodeRemoteService.update isSuccess:{}", isSuccess);
                    log.info("ecodeRemoteService.update app:{}", JSONUtil.stringify(app));
                    // Block rows are updated one at a time, and only after the remote update
                    // returns true; an exception anywhere in this try is logged and the loop moves
                    // on to the next app.
                    if (isSuccess) {
                        // 批量更新代码块信息
                        for (EbCommonCodeBlock codeBlock : codeBlocks) {
                            ebCommoncodeBlockDao.updateCodeBlockInfo(codeBlock);
                        }
                    }
                } catch (Exception e) {
                    log.error("ecodeRemoteService.update exception:", e);
                }
                log.info("ecode应用批量更新 end===>appEcodeId:{}, endTime:{}", appEcodeId, DateUtils.getCurrentTimestamp());
            }
            return true;
        }
        return false;
    }
}
