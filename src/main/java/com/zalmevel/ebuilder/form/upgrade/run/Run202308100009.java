/*
 * Upgrade step that, under a distributed lock, first backfills app ids on stored code blocks and
 * then, for each app, resolves its dedicated ecode target and asks the ecode RPC service to merge
 * each view's PC and mobile ecode into named files under that target. Views whose merge returns
 * folders have their code version updated and ecode id cleared through the DAO. Blocks without a
 * usable ecode id, blocks whose DAO update changed no rows, and every block of an app whose merge
 * returned no folders go into a failure list. That list, together with the appId-to-ecodeId map
 * built in the first phase, is passed to retryHandleHistoryCode. It rebuilds code objects from the
 * stored source and sends one ecode update per app, writing the blocks back only when that update
 * reports success.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.ecode.EcodeRemoteService;
import com.zalmevel.ebuilder.form.rpc.EcodeRPCService;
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

public class Run202308100009 implements UpgradeRun {
    private static final Logger log = LoggerFactory.getLogger(Run202308100009.class);

    /**
     * Each service is fetched with I18nContextUtil.getBean in a field initializer, so every lookup
     * happens once, when the instance is constructed.
     */
    private DistributionLockInterface distributionLock = I18nContextUtil.getBean(DistributionLockInterface.class);

    private EcodeRemoteService ecodeRemoteService =  I18nContextUtil.getBean(EcodeRemoteService.class);

    private EcodeRPCService ecodeRPCService = I18nContextUtil.getBean(EcodeRPCService.class);

    private EbCommonAppEcodeCache ebCommonappEcodeCache = I18nContextUtil.getBean(EbCommonAppEcodeCache.class);

    private EbCommonCodeBlockDao ebCommoncodeBlockDao =  I18nContextUtil.getBean(EbCommonCodeBlockDao.class);

    private EbCommonCodeBlockUtil ebCommoncodeBlockUtil =  I18nContextUtil.getBean(EbCommonCodeBlockUtil.class);

    private static final String LOCKKEY = "com.zalmevel.ebuilder.form.upgrade.run.controller.Run202308100009";

    /**
     * Entry point called by the upgrade framework; mergeEcode catches and logs its own exceptions,
     * so failures in the migration are not rethrown from here.
     */
    @Override
    public void run() {
        //代码块迁移代码合成一个文件，迁移现在脚本
        mergeEcode();
    }

    private void mergeEcode() {
        // Collects view ids whose DAO update changed at least one row; it is only logged at the
        // end.
        List<Long> viewIdList = new ArrayList<>();
        // This lock key is not LOCKKEY. The lock is released in finally only when tryLock took it.
        String lockKey = "com.zalmevel.ebuilder.list.codeblock.MergeEbcodeInitializer";
        // Starts false so that the finally block skips unLock when the lock was never taken or
        // tryLock itself threw.
        boolean locked = false;
        try {
            //加锁
            locked = distributionLock.tryLock(lockKey);
            // Another node holding the lock makes this run a no-op; finally still runs and only
            // logs, because locked is false.
            if (!locked) {
                log.info("mergeEcode skipped, lock not acquired");
                return;
            }
            log.info("updateAppIdForHistoryData start ==> startTime:{}", DateUtils.getCurrentTimestamp());
            // The appId backfill runs only when the DAO reports uninitialized blocks, so a rerun
            // after a full backfill skips the update.
            List<EbCommonCodeBlock> uninitializedCodeBlockList = ebCommoncodeBlockDao.getUninitializedCodeBlockInfo();
            if (Util.isNotEmpty(uninitializedCodeBlockList)) {
                //更新appId
                ebCommoncodeBlockDao.updateAppIdForHistoryData();
            }
            log.info("updateAppIdForHistoryData end ==> endTime:{}", DateUtils.getCurrentTimestamp());

            log.info("mergeEcode start ==> startTime:{}", DateUtils.getCurrentTimestamp());
            //获取全部的代码块信息
            List<EbCommonCodeBlock> codeBlockList = ebCommoncodeBlockDao.getAllCodeBlockInfo();
            List<EbCommonCodeBlock> faildCodeBlockList = new ArrayList<>();
            if (Util.isNotEmpty(codeBlockList)) {
                //根据appId 分组
                Map<Long, List<EbCommonCodeBlock>> appCodeBlockInfo = codeBlockList.stream().filter(c -> c.getAppId() != null).collect(Collectors.groupingBy(EbCommonCodeBlock::getAppId));
                //根据视图id 分组
                Map<Long, List<EbCommonCodeBlock>> viewIdCodeBlockInfo = codeBlockList.stream().collect(Collectors.groupingBy(EbCommonCodeBlock::getViewId));
                //最终合并出来的数据集
                Map<Long, List<AppMergeRpcDto>> appIdToMergeListDto = new HashMap<>();
                Iterator<Map.Entry<Long, List<EbCommonCodeBlock>>> iterator = appCodeBlockInfo.entrySet().iterator();
                // 所属应用Id -- (ecodeId -- 视图id)
                Map<Long, Map<Long, Long>> appIdToEcodeIdWithViewId = new HashMap<>();
                // 所属应用Id-- 对应代码应用ecodeId
                Map<Long, Long> appIdToEcodeId = new HashMap<>();
                List<Map<String, Object>> codeblockAppList = new ArrayList<>();
                while (iterator.hasNext()) {
                    Map.Entry<Long, List<EbCommonCodeBlock>> entry = iterator.next();
                    Long appId = entry.getKey();
                    List<EbCommonCodeBlock> codeBlocks = entry.getValue();
                    //拿到创建人id
                    Long employeeId = codeBlocks.stream().map(EbCommonCodeBlock::getCreator).findAny().orElseGet(() -> -1L);
                    String tenantKey = codeBlocks.stream().map(EbCommonCodeBlock::getTenantKey).findAny().orElseGet(() -> "");
                    //查询该应用下对应的专有应用Id
                    Long targetId = -1L;
                    try {
                        //拿到最终的ecodeId
                        targetId = ebCommonappEcodeCache.getAppEcodeIdByAppId(appId, employeeId, tenantKey);
                        appIdToEcodeId.put(appId, targetId);
                    } catch (Exception e) {
                        log.error("appEcodeCache.getAppEcodeIdByAppId error appId:{}", appId, e);
                    }
                    //如果没有拿到ecodeId，跳转下一个应用
                    if (Util.isEmpty(targetId)) {
                        log.error("getAppEcodeIdByAppId return null appId:{}", appId);
                        continue;
                    }
                    //合并对象集合
                    List<AppMergeRpcDto> appMergeRpcDtos = new ArrayList<>(codeBlocks.size());
                    //视图id对于key
                    List<Map<String, Object>> viewIdToKey = new ArrayList<>();
                    Map<Long, Long> eCodeIdToViewId = new HashMap<>();
                    //遍历应用下的代码块
                    for (EbCommonCodeBlock codeBlock : codeBlocks) {
                        Long viewId = codeBlock.getViewId();
                        Long ecodeId = codeBlock.getEcodeId();
                        Long mobileEcodeId = codeBlock.getMobileEcodeId();
                        // A side counts as missing when its stored source is empty; when both
                        // sides are missing the block is neither merged nor queued for retry.
                        boolean isNotExistEcode = Util.isEmpty(codeBlock.getViewCode()) || appId == null;
                        boolean isNotExistMobileEcode = Util.isEmpty(codeBlock.getMobileCode()) || appId == null;
                        //代码块没有代码或者应用ecode未创建,跳过
                        if (isNotExistEcode && isNotExistMobileEcode) {
                            log.info("ecodeId or appId is null, viewId:{}", viewId);
                            continue;
                        }
                        //校验代码块中应用的代码id和代码块专用应用代码id
                        if (hasExistTargetId(ecodeId) || hasExistTargetId(mobileEcodeId)) {
                            //中断上面的流程
                            codeBlock.setAppEcodeId(targetId);
                            faildCodeBlockList.add(codeBlock);
                            continue;
                        }
                        //生成合并代码块文件的文件名
                        String codeMergeFileNamePC = "index-" + viewId + "-" + "PC";
                        String codeMergeFileNameMOBILE = "index-" + viewId + "-" + "MOBILE";

                        AppMergeRpcDto appMergeRpcDto = new AppMergeRpcDto();
                        // A new DTO may have no merge list, so a fresh list is used; it is
                        // attached to the DTO only when at least one side added an entry.
                        List<Map<String, Object>> mergeMaps = Optional.ofNullable(appMergeRpcDto.getMergeMaps()).orElse(new ArrayList<>());
                        if (!isNotExistEcode && !hasExistTargetId(ecodeId)) {
                            Map<String, Object> ecodeFile = new HashMap<>();
                            ecodeFile.put("id", Util.null2String(ecodeId));
                            ecodeFile.put("jsName", codeMergeFileNamePC + ".js");
                            ecodeFile.put("cssName", codeMergeFileNamePC + ".css");
                            mergeMaps.add(ecodeFile);
                            // Records which view each ecode id belongs to, so the folder ids
                            // returned by the merge can be mapped back to views.
                            eCodeIdToViewId.put(ecodeId, viewId);
                        }
                        if (!isNotExistMobileEcode && !hasExistTargetId(mobileEcodeId)) {
                            Map<String, Object> mobileEcodeFile = new HashMap<>();
                            mobileEcodeFile.put("id", Util.null2String(mobileEcodeId));
                            mobileEcodeFile.put("jsName", codeMergeFileNameMOBILE + ".js");
                            mobileEcodeFile.put("cssName", codeMergeFileNameMOBILE + ".css");
                            mergeMaps.add(mobileEcodeFile);
                            eCodeIdToViewId.put(mobileEcodeId, viewId);
                        }
                        //开始合并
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
                    // The map is stored even when it is empty, so the later lookup by appId finds
                    // a map for every app that reached this point.
                    appIdToEcodeIdWithViewId.put(appId, eCodeIdToViewId);
                    // Apps with nothing to merge get no DTO list and never reach the RPC loop.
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
                //批量合并代码块的代码
                for (Long appId : appIdToMergeListDto.keySet()) {
                    List<AppMergeRpcDto> appMergeRpcDtos = appIdToMergeListDto.get(appId);
                    Long targetId = appIdToEcodeId.get(appId);

                    // One targetIdMap is shared by all DTOs of an app, so the mergeMaps and
                    // tenantKey it holds are those of the last DTO processed; it is used only for
                    // logging.
                    Map<String, Object> targetIdMap = new HashMap<>();
                    targetIdMap.put("appId", appId);
                    targetIdMap.put("targetId", targetId);

                    for (AppMergeRpcDto appMergeRpcDto : appMergeRpcDtos) {
                        if (Util.isEmpty(targetId) || targetId == -1) {
                            continue;
                        }
                        // Each DTO is merged by a separate call. An exception is logged and the
                        // loop moves on to the next DTO, and that DTO's blocks are not queued for
                        // retry.
                        appMergeRpcDto.setTargetId(targetId);
                        List<Long> viewIds = new ArrayList<>();

                        //appId -- mergeMaps 验证
                        targetIdMap.put("mergeMaps", appMergeRpcDto.getMergeMaps());
                        targetIdMap.put("tenantKey", appMergeRpcDto.getTenantKey());

                        try {
                            //批量合并app应用下代码块的源码
                            List<FolderDto> folderDtoList = ecodeRPCService.mergeAppWithNameNonTransaction(appMergeRpcDto);
                            log.info("ecodeRPCService.mergeAppWithNameNonTransaction  appMergeRpcDto:{}", JSONUtil.stringify(appMergeRpcDto));
                            log.info("ecodeRPCService.mergeAppWithNameNonTransaction  folderDtoList:{}", JSONUtil.stringify(folderDtoList));

                            // Each returned folder's id is looked up in the app's ecode-to-view
                            // map; a folder built from view 42's PC ecode id 57 yields view 42. An
                            // id missing from the map adds null to viewIds.
                            if (Util.isNotEmpty(folderDtoList)) {
                                for (FolderDto folderDto : folderDtoList) {
                                    Map<Long, Long> ecodeIdToViewId = appIdToEcodeIdWithViewId.get(appId);
                                    Long viewId = ecodeIdToViewId.get(folderDto.getId());
                                    viewIds.add(viewId);
                                }
                                //修改专有应用ecode版本，清空appEcodeId
                                if (Util.isNotEmpty(viewIds)) {
                                    //更新codeVersion版本信息，清除appEcodeId
                                    int updateDataCount = ebCommoncodeBlockDao.clearEcodeIdAndUpdateEcodeVersionNew(viewIds, appMergeRpcDto.getTenantKey(), DateUtils.getCurrentTimestamp());
                                    if (updateDataCount > 0) {
                                        viewIdList.addAll(viewIds);
                                    } else {
                                        // Every DTO comes from one block, so its folders normally
                                        // map to that block's view; the blocks of the first view
                                        // id are queued for retry.
                                        List<EbCommonCodeBlock> codeBlocks = viewIdCodeBlockInfo.get(viewIds.get(0));
                                        if (Util.isNotEmpty(codeBlocks)) {
                                            faildCodeBlockList.addAll(codeBlocks);
                                        }
                                    }
                                }
                            } else {
                                // An empty merge result queues every block of the app for retry,
                                // skipping blocks already in the list; contains relies on the
                                // entity's equals.
                                List<EbCommonCodeBlock> codeBlocks = appCodeBlockInfo.get(appId);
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
                            log.error("ecodeRemoteService.mergeAppWithNameNonTransaction appMergeRpcDto:{} ,merge ecode fail", JSONUtil.stringify(appMergeRpcDto), e);
                        }
                    }
                    targetIdList.add(targetIdMap);
                }
                log.info("result :{} ", JSONUtil.stringify(result));
                log.info("targetIdList :{} ", JSONUtil.stringify(targetIdList));
                log.info("viewIdList :{} ", JSONUtil.stringify(viewIdList));
                log.info("faildCodeBlockList.size :{} ", Util.isNotEmpty(faildCodeBlockList) ? faildCodeBlockList.size() : 0);

                //兜底补偿方案：把之前录入的源码存到ecode源码上,检查源码依赖进行合并
                boolean isSuccess = retryHandleHistoryCode(faildCodeBlockList, appIdToEcodeId);
                log.info("retryHandleHistoryCode appIdToEcodeId:{}, isSuccess:{} ", JSONUtil.stringify(appIdToEcodeId), isSuccess);
            }
        } catch (Exception e) {
            log.error("mergeEcode err", e);
        } finally {
            try {
                //去锁
                if (locked) {
                    distributionLock.unLock(lockKey);
                }
                log.info("mergeEcode end ==> endTime:{}", DateUtils.getCurrentTimestamp());
            } catch (Exception e) {
                log.error("unlock err", e);
            }
        }
    }

    /**
     * Util.isEmpty is checked first so the -1 and 0 comparisons, which unbox the Long, only run
     * after it; true means the id cannot be used as an ecode source.
     */
    private boolean hasExistTargetId(Long ecodeId) {
        return Util.isEmpty(ecodeId) || ecodeId == -1 || ecodeId == 0 ;
    }


    /**
     * 重试处理历史数据
     *
     * @param codeBlockList 代码块实体列表
     */
    private boolean retryHandleHistoryCode(List<EbCommonCodeBlock> codeBlockList, Map<Long, Long> appIdToEcodeId) {
        if (Util.isNotEmpty(codeBlockList)) {
            log.info(" retryHandleHistoryCode ==> codeBlockList:{} ",JSONUtil.stringify(codeBlockList));
            //根据appId 分组
            Map<Long, List<EbCommonCodeBlock>> appIdToCodeBlockList = codeBlockList.stream().collect(Collectors.groupingBy(EbCommonCodeBlock::getAppId));
            if (Util.isEmpty(appIdToCodeBlockList)){
                return false;
            }
            //最终更新ecode应用
            //遍历代码块列表
            Iterator<Map.Entry<Long, List<EbCommonCodeBlock>>> iterator = appIdToCodeBlockList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, List<EbCommonCodeBlock>> entry = iterator.next();
                Long appId = entry.getKey();
                //该应用的ecodeId
                Long appEcodeId = appIdToEcodeId.get(appId);
                List<EbCommonCodeBlock> codeBlocks = entry.getValue();
                //拿到创建人id
                Long employeeId = codeBlocks.stream().map(EbCommonCodeBlock::getCreator).findAny().orElseGet(() -> -1L);
                // codeJsonArr and childCodes are created per app, so each app's update carries
                // only its own code.
                List<String> codeJsonArr = new ArrayList<>();
                List<CodeDto> childCodes = new ArrayList<>();
                String tenantKey = codeBlocks.stream().map(EbCommonCodeBlock::getTenantKey).findAny().orElse("");
                //遍历应用的代码块
                for (EbCommonCodeBlock codeBlock : codeBlocks) {
                    String eCode = com.zalmevel.ebuilder.common.util.Util.null2String(codeBlock.getViewCode());
                    String mobileCode = com.zalmevel.ebuilder.common.util.Util.null2String(codeBlock.getMobileCode());
                    // A block with no source is left unchanged here but stays in codeBlocks, so
                    // the success loop below still writes it back.
                    if (!Util.isNotEmpty(eCode) && !Util.isNotEmpty(mobileCode)) {
                        continue;
                    }
                    Long newViewId=codeBlock.getViewId();
                    log.info("解析源码开始===");
                    // References in each source are rewritten to the util-generated file name for
                    // the view and platform. A PC name left in the mobile source is then swapped
                    // to the mobile name, so mobile code loads its own assets.
                    String codeFieldName = ebCommoncodeBlockUtil.getCodeMergeFileName(codeBlock.getViewId(),"PC");
                    String mobileCodeFieldName = ebCommoncodeBlockUtil.getCodeMergeFileName(codeBlock.getViewId(),"MOBILE");
                    eCode = ebCommoncodeBlockUtil.codeMergeFileNameReplace(eCode,codeFieldName);
                    mobileCode = ebCommoncodeBlockUtil.codeMergeFileNameReplace(mobileCode,mobileCodeFieldName);
                    //手机端调用PC端的静态资源
                    if(mobileCode.indexOf(codeFieldName) != -1){
                        mobileCode = mobileCode.replace(codeFieldName,mobileCodeFieldName);
                    }
                    //封装PC端代码块源码信息
                    CodeDto pcJs = ebCommoncodeBlockUtil.getJsCodeDto(eCode, newViewId, "PC");
                    CodeDto pcCss = ebCommoncodeBlockUtil.getCssCodeDto(eCode, newViewId, "PC");
                    // Only parts with compiled content are sent as child codes. A side's full
                    // source goes into codeJsonArr once if its JS or CSS compiled; PC with
                    // compiled JS only adds one child code and one source entry.
                    boolean pcIsCompiledJs = Util.isNotEmpty(pcJs.getCompiledContent());
                    boolean pcIsCompiledCss = Util.isNotEmpty(pcCss.getCompiledContent());
                    //封装手机端代码块信息信息
                    CodeDto mobileJs = ebCommoncodeBlockUtil.getJsCodeDto(mobileCode, newViewId, "MOBILE");
                    CodeDto mobileCss = ebCommoncodeBlockUtil.getCssCodeDto(mobileCode, newViewId, "MOBILE");
                    boolean mobileIsCompiledJs = Util.isNotEmpty(mobileJs.getCompiledContent());
                    boolean mobileIsCompiledCss = Util.isNotEmpty(mobileCss.getCompiledContent());

                    if (pcIsCompiledJs) {
                        childCodes.add(pcJs);
                    }
                    if (pcIsCompiledCss) {
                        childCodes.add(pcCss);
                    }
                    if (pcIsCompiledJs || pcIsCompiledCss) {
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

                    //更新codeVersion和代码块的源码
                    codeBlock.setViewCode(eCode);
                    codeBlock.setMobileCode(mobileCode);
                    codeBlock.setCodeVersion(2);
                }
                log.info("ecode应用批量更新 start===>codeBlocks:{}", codeBlocks);
                log.info("ecode应用批量更新 start===>appEcodeId:{}, startTime:{}", appEcodeId, DateUtils.getCurrentTimestamp());
                try {
                    // One update per app, built from the child codes and sources of all that app's
                    // blocks and sent with release flag "y".
                    FolderDto app = new FolderDto(appEcodeId);
                    app.setCodeJsonArr(JSONUtil.stringify(codeJsonArr));
                    app.setChildCodes(childCodes);
                    app.setTenantKey(tenantKey);
                    app.setCreator(employeeId);
                    app.setReleaseFlag("y");
                    Boolean isSuccess = ecodeRemoteService.update(app);
                    log.info("ecodeRemoteService.update isSuccess:{}", isSuccess);
                    log.info("ecodeRemoteService.update app:{}", JSONUtil.stringify(app));
                    // isSuccess is unboxed here; a null result raises an exception that the catch
                    // below logs, and the blocks are not persisted.
                    if (isSuccess) {
                        // Blocks are written one at a time; an exception partway through leaves
                        // the rest of this app's blocks unwritten and is logged by the catch.
                        for (EbCommonCodeBlock codeBlock : codeBlocks) {
                            //更新代码块信息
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
