/*
 * Works out a user's rights on a file from the form data the file is attached to. process takes
 * the local answer from getFileRightByData, which resolves the data and object ids and then checks
 * form permissions or the flow state. When broadcasting is on and this app does not hold the data,
 * handleRuntimeResult asks each published runtime app in parallel and keeps the first answer that
 * owns the data.
 */
package com.zalmevel.ebuilder.form.fileright.rightimpl;

import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderFileRightConfig;
import com.zalmevel.ebuilder.form.base.entity.permission.FileRight;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.fileright.RuntimeFileRightResult;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.fileright.AbsFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.ebuilder.form.fileright.PermissionCustomParam;
import com.zalmevel.ebuilder.form.fileright.util.FileRightUtil;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.eteams.file.client.constant.FileOpType;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;
import com.zalmevel.publishkit.entity.PublishkitBaseConfig;
import com.zalmevel.publishkit.util.RuntimeHelper;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/** 查看引用了表单数据的权限
 *@ClassName EbDataRefFileRightProcess
 */
@Component
public class EbDataRefFileRightProcess extends AbsFileRightProcess {
    private static final Logger log = LoggerFactory.getLogger(EbDataRefFileRightProcess.class);

    @Autowired
    private DataDao dataDao;

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private FileRightUtil fileRightUtil;

    @Autowired
    private RuntimeHelper runtimeHelper;

    @Autowired
    private PublishkitBaseConfigService publishkitBaseConfigService;

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeRPCService;
    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;
    @Autowired
    private EbuilderFileRightConfig fileRightConfig;

    @Override
    public boolean process(FileRightContext context) {
        // Open API requests are skipped here: the method returns without putting any result.
        boolean checkPapi = checkPapi(context);
        if (checkPapi) {
            return false;
        }
        RuntimeFileRightResult defaultRuntimeRightResult = getFileRightByData(context);
        Map<FileOpType, Boolean> defaultResult = defaultRuntimeRightResult.getRightResult();
        // getFileRightByData sets dataInCur to true once an object id is found, so false means
        // this app does not hold the data.
        Boolean dataInCur = defaultRuntimeRightResult.getDataInCur();

        List<String> publishRuntimeAppIds = new ArrayList<>();
        boolean needBroadcast = false;
        boolean hasOpenBroadcast = Objects.equals(fileRightConfig.getRuntimeBroadcast(), "true");
        // Broadcasting needs four things: the runtimeBroadcast setting must be exactly the string
        // "true", the local data must be missing, the app id list must not be empty, and this
        // service must not itself be a runtime service. Otherwise the default result is put
        // directly.
        if(hasOpenBroadcast && Objects.equals(dataInCur, false)) {
            PublishkitBaseConfig publishkitBaseConfig = publishkitBaseConfigService.getPublishkitBaseConfig();
            publishRuntimeAppIds.addAll(publishkitBaseConfig.getPublishRuntimeAppIds());
            boolean runtimeService = runtimeHelper.isRuntimeService();
            needBroadcast = Util.isNotEmpty(publishRuntimeAppIds) && Objects.equals(runtimeService, false);
        }

        if(needBroadcast) {
//            需要广播
            handleRuntimeResult(context, publishRuntimeAppIds, defaultResult);
        } else {
            context.putResut(defaultResult);
        }
        return false;
    }

    /**
     * Puts the first result whose dataInCur is TRUE, in the order of publishRuntimeAppIds, and
     * otherwise puts defaultResult. If any call or the wait fails, the error is logged and nothing
     * is put into the context.
     */
    private void handleRuntimeResult(FileRightContext context, List<String> publishRuntimeAppIds, Map<FileOpType, Boolean> defaultResult) {
        if(Util.isEmpty(publishRuntimeAppIds)) {
            return;
        }
        try {
            // The pool is sized from the list but capped: 3 app ids give 3 threads, 25 give 10.
            int threadSize = Math.min(publishRuntimeAppIds.size(), 10);
            Executor runtimeFileRightHander = EbuilderFormThreadPoolConfig.getThreadPool("runtimeFileRightHander", threadSize, threadSize, publishRuntimeAppIds.size());
            List<CompletableFuture<RuntimeFileRightResult>> collect = publishRuntimeAppIds.stream()
                    .map(s -> CompletableFuture.supplyAsync(
                            () -> ebFormRuntimeRPCService.getRuntimeFileRightResult(context.getFileId(), context.getRefId(), context.getCurrentEmployeeId(), context.getOtherParam(), context.getTenantKey(), Util.getLongValue(s)), runtimeFileRightHander)
                    ).collect(Collectors.toList());
            // allOf finishes only when every call has finished; one failed call makes it fail, so
            // get below throws into the catch block.
            CompletableFuture<Void> voidCompletableFuture = CompletableFuture.allOf(collect.toArray(new CompletableFuture[0]));
            // These joins don't block, since all futures are done, and they keep the app id order
            // that findFirst relies on.
            CompletableFuture<List<RuntimeFileRightResult>> allResults = voidCompletableFuture.thenApply(v -> collect.stream()
                    .map(CompletableFuture::join)
                    .collect(Collectors.toList())
            );

            List<RuntimeFileRightResult> runtimeFileRightResults = allResults.get();
            Optional<RuntimeFileRightResult> resultOptional = runtimeFileRightResults.stream()
                    .filter(s -> Objects.equals(Boolean.TRUE, s.getDataInCur()))
                    .findFirst();

            if(resultOptional.isPresent()) {
                context.putResut(resultOptional.get().getRightResult());
            } else {
                context.putResut(defaultResult);
            }
        } catch (Exception e) {
            log.error("runtime fileright get error:", e);
        }
    }

    /**
     * dataInCur starts false with an empty right map and becomes true only once an object id is
     * resolved, so every early return still carries a non-null map.
     */
    public RuntimeFileRightResult getFileRightByData(FileRightContext context) {
        PermissionCustomParam customParam = context.getCustomParam();
        Integer fileRightLevel = context.getFileRightLevel();
        Map<String, Object> otherParam = context.getOtherParam();
        Long fileId = context.getFileId();

    	//当前操作人
        SimpleEmployee user = context.getCurUser();
        Map<FileOpType, Boolean> result = new HashMap<>();
        RuntimeFileRightResult runtimeFileRightResult = new RuntimeFileRightResult();
        runtimeFileRightResult.setDataInCur(false);
        runtimeFileRightResult.setRightResult(result);

        Long dataId = this.getDataId(context);
        // With no data id the rights stay empty and dataInCur stays false.
        if (Util.isEmpty(dataId)) {
            return runtimeFileRightResult;
        }

        Long objId = Util.getLongValue(customParam.getObjId(), null);
        if (Util.isEmpty(objId)) {
            objId = dataDao.getObjIdByDataId(dataId, user.getTenantKey());
        }
        // As a last resort, when the file's own refId differs from dataId it is looked up too. On
        // a match, dataId switches to it so the flow and permission checks below use that record.
        if (Util.isEmpty(objId)) {
            FileObj fileObj = this.getFileObjWithContent(context);
            Long originalRefId = fileObj.getRefId();
            if (!Objects.equals(originalRefId, dataId)) {
                objId = dataDao.getObjIdByDataId(originalRefId, user.getTenantKey());
                if (Util.isNotEmpty(objId)) {
                    dataId = originalRefId;
                }
            }
        }
        // 判断是否是当前应用的数据
        if (Util.isEmpty(objId)) {
            // If there is still no object, an ebuilderform file gets the getResult(1) map and any
            // other file an empty one. dataInCur stays false in both cases, which lets process ask
            // runtime apps.
            FileObj fileObj = this.getFileObjWithContent(context);
            if (Objects.equals(fileObj.getModule(), EntityType.ebuilderform)) {
//              运行态 可修改 为空
                runtimeFileRightResult.setRightResult(this.getResult(1));
                return runtimeFileRightResult;
            }
            return runtimeFileRightResult;
        }
        runtimeFileRightResult.setDataInCur(true);

        Assert.notNull(objId, "file not ref eb module;objId:" + objId);

    	// 判断是否数据关联的文件。
        if (fileRightLevel <= 0) {
            boolean dataRefFile = fileRightUtil.isDataRefFile(fileId, otherParam, user, customParam, dataId, objId);
            if (!dataRefFile) {
                return runtimeFileRightResult;
            }
        }

        // 是否为流程
        EbdfData datainfo = dataDao.getSystemFieldValueById(dataId, user.getTenantKey());
        // Assert.notNull throws IllegalArgumentException when no system field values exist for the
        // data.
        Assert.notNull(datainfo, "datainfo is null;dataId:" + dataId);

        // 非流程数据，或流程状态为3/4时，按表单权限校验
        String flowStatus = Util.null2String(datainfo.getFlowStatus());
        String flowId = Util.null2String(datainfo.getFlowId());
        // Form permissions apply when there is no flow or when the flow status is "3" or "4".
        // Example: an empty flowId calls checkFileRight with isFlow false; flowId "12" with status
        // "3" calls it with isFlow true; flowId "12" with status "1" skips the permission service
        // and uses getResult(1).
        boolean needCheckFileRight = Util.isEmpty(flowId) || (!Util.isEmpty(flowId) && (flowStatus.equals("3") || flowStatus.equals("4")));
        if (needCheckFileRight) {
            boolean isFlow = !Util.isEmpty(flowId);
            FileRight fileRight = permissionService.checkFileRight(objId, isFlow, dataId, user, otherParam);
            result = getFileRightResult(fileRight);
        } else {
//          运行态 可修改
            result = getResult(1);
        }

        runtimeFileRightResult.setRightResult(result);
        return runtimeFileRightResult;
    }

    /**
     * Does the same three lookups as getFileRightByData but returns only the object id, and dataId
     * is not switched when the file's refId is the one that matches.
     */
    private Long getObjId(FileRightContext context, SimpleEmployee user, Long dataId) {
        PermissionCustomParam customParam = context.getCustomParam();
        Long objId = Util.getLongValue(customParam.getObjId(), null);
        if (Util.isEmpty(objId)) {
            objId = dataDao.getObjIdByDataId(dataId, user.getTenantKey());
        }
        if (Util.isEmpty(objId)) {
            FileObj fileObj = this.getFileObjWithContent(context);
            Long originalRefId = fileObj.getRefId();
            if (!Objects.equals(originalRefId, dataId)) {
                objId = dataDao.getObjIdByDataId(originalRefId, user.getTenantKey());
            }
        }
        return objId;
    }
}
