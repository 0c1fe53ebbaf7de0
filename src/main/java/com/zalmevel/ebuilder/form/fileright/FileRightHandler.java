/*
 * Runs file permission checks for a FileRightContext and can record each request. On first use it
 * fetches the process beans and builds both an ordered chain and a lookup by function name. handle
 * either runs the no-auth process followed by the single process mapped to the request's function,
 * or walks the whole chain until a process returns true; each process writes its findings into the
 * context. Exceptions are caught per process and kept in the context's error buffer.
 * saveRequestInfo later uses that buffer to decide whether to persist the request through
 * FileRightRequestService, and what to store.
 */
package com.zalmevel.ebuilder.form.fileright;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.fileright.po.FileRightRequestPO;
import com.zalmevel.ebuilder.form.fileright.rightimpl.AssociatedAuthorizationFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.rightimpl.CreateLayoutFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.rightimpl.DistriButeFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.rightimpl.EbDataRefFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.rightimpl.FileCreatorFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.rightimpl.FileUploadRightProcess;
import com.zalmevel.ebuilder.form.fileright.rightimpl.MonitorRightProcess;
import com.zalmevel.ebuilder.form.fileright.rightimpl.NoAuthenticationProcess;
import com.zalmevel.ebuilder.form.fileright.rightimpl.OpenPapiFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.rightimpl.PapiFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.rightimpl.PublicFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.rightimpl.SecretKeyRightProcess;
import com.zalmevel.ebuilder.form.fileright.rightimpl.WPSFileRightProcess;
import com.zalmevel.eteams.file.client.constant.FileOpType;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FileRightHandler {
    private static final Logger log = LoggerFactory.getLogger(FileRightHandler.class);
    @Autowired
    private FileRightRequestService fileRightRequestService;
    /**
     * Fixed order of the chain. Earlier processes get to grant first, and any process returning
     * true stops the rest.
     */
    private List<FileRightProcess> processList;

    /**
     * Maps a function name to its process; it holds only the secretKey and noAuth entries.
     */
    private Map<String, FileRightProcess> functionTypeEnumAbsFileRightProcessMap;

    /**
     * Read and written only inside the synchronized buildHandle.
     */
    private boolean initFinish = false;

    /**
     * Returns a copy of the context's merged result after the chosen processes have run.
     */
    public Map<FileOpType, Boolean> handle(FileRightContext context) {
        buildHandle();
        final FunctionTypeEnum typeEnum = context.getCustomParam().getFunction();
        // A missing function becomes the empty string, which has no entry, so such requests take
        // the full chain.
        final String function = Util.isEmpty(typeEnum) ? "" : typeEnum.name();
        final FileRightProcess functionProcess = functionTypeEnumAbsFileRightProcessMap.get(function);

        // Only the secretKey function can match, since no FunctionTypeEnum value is named noAuth.
        // The two processes here both run, whatever they return.
        if (Util.isNotEmpty(functionProcess)) {
            final FileRightProcess noAuth = functionTypeEnumAbsFileRightProcessMap.get("noAuth");
            processWithExceptionCatch(context, noAuth);
            processWithExceptionCatch(context, functionProcess);

        } else {
            // Stops at the first process that returns true. A process that throws counts as false,
            // so the walk continues.
            for (FileRightProcess fileRightProcess : processList) {
                final boolean breakFlag = processWithExceptionCatch(context, fileRightProcess);
                if (breakFlag) {
                    break;
                }
            }
        }

        return context.getResult();
    }

    /**
     * Wraps one process. Any exception is logged, its full stack trace is appended to the
     * context's error buffer with a separator line, and false is returned.
     */
    private boolean processWithExceptionCatch(FileRightContext context, FileRightProcess fileRightProcess) {
        boolean breakFlag = false;
        try {
            breakFlag = fileRightProcess.process(context);
        } catch (Exception e) {
            log.error("eb附件鉴权异常：", e);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            context.getErrorContext().append(sw).append("\n -----------------------------\n");
        }
        return breakFlag;
    }

    @Deprecated
    public void saveRequestInfo(FileRightContext context, String exceptionStack, LogLevel logLevel, boolean logTemp) {
    }

    /**
     * Persists a FileRightRequestPO unless the log level filters it out: none skips, error needs a
     * recorded exception, and noright skips when any operation was granted. Test mode forces info,
     * which saves every request. Any failure while saving is logged and swallowed, so logging
     * never changes the permission answer.
     */
    public void saveRequestInfo(FileRightContext context, LogLevel logLevel, boolean logTemp) {
        String exceptionStack = context.getErrorContext().toString();
        try {
            // Written before the level checks, so the full context reaches the application log
            // even with the level none.
            log.info("right detail:{}", JSONObject.toJSONString(context));
            if (logLevel == LogLevel.none) {
                return;
            }
            if (Util.equals(context.getCustomParam().getTest(), "test")) {
                logLevel = LogLevel.info;
            }
            if (logLevel == LogLevel.error && Util.isEmpty(exceptionStack)) {
                return;
            }
            // For example, a result with preview true returns here, while an all-false result is
            // saved.
            if (logLevel == LogLevel.noright) {
                Map<FileOpType, Boolean> result = context.getResult();
                if (Util.isEmpty(result)) {
                    if (Util.isEmpty(exceptionStack)) {
                        return;
                    }
                } else {
                    for (Map.Entry<FileOpType, Boolean> fileOpTypeBooleanEntry : result.entrySet()) {
                        if (fileOpTypeBooleanEntry.getValue()) {
                            return;
                        }
                    }
                }

            }


            FileRightRequestPO fileRightRequestPO = new FileRightRequestPO();
            fileRightRequestPO.setFileId(context.getFileId());
            fileRightRequestPO.setRefId(context.getRefId());
            // Marks temporary logs with delete type 3.
            if (logTemp) {
                fileRightRequestPO.setDeleteType(3);
            }
            fileRightRequestPO.setUserId(context.getCurrentEmployeeId());
            fileRightRequestPO.setOtherParam(JSONObject.toJSONString(context.getOtherParam()));
            // Stores the error text when any process threw, otherwise the result map as JSON.
            fileRightRequestPO.setRightResult(
                    Util.isEmpty(exceptionStack) ? JSONObject.toJSONString(context.getResult()) : exceptionStack);
            fileRightRequestPO.setTenantKey(context.getTenantKey());
            fileRightRequestPO.setCreator(context.getCurrentEmployeeId());
            fileRightRequestService.save(fileRightRequestPO);
        } catch (Exception e) {
            log.error("附件鉴权请求日志记录异常", e);
        }

    }


    // 首次鉴权时延迟初始化处理器链
    private synchronized void buildHandle() {
        // The method is synchronized, so concurrent first calls build the chain once; later calls
        // only take the lock and pass this check.
        if (initFinish) {
            return;
        }
        WPSFileRightProcess wpsFileRightProcess = I18nContextUtil.getBean(WPSFileRightProcess.class);
        NoAuthenticationProcess noAuthenticationProcess = I18nContextUtil.getBean(NoAuthenticationProcess.class);
        DistriButeFileRightProcess distriButeFileRightProcess = I18nContextUtil.getBean(DistriButeFileRightProcess.class);
        PapiFileRightProcess papiFileRightProcess = I18nContextUtil.getBean(PapiFileRightProcess.class);
        FileUploadRightProcess fileUploadRightProcess = I18nContextUtil.getBean(FileUploadRightProcess.class);
        PublicFileRightProcess publicFileRightProcess = I18nContextUtil.getBean(PublicFileRightProcess.class);
        EbDataRefFileRightProcess ebDataRefFileRightProcess = I18nContextUtil.getBean(EbDataRefFileRightProcess.class);
        AssociatedAuthorizationFileRightProcess associatedAuthorizationFileRightProcess = I18nContextUtil.getBean(AssociatedAuthorizationFileRightProcess.class);
        CreateLayoutFileRightProcess createLayoutFileRightProcess = I18nContextUtil.getBean(CreateLayoutFileRightProcess.class);
        SecretKeyRightProcess secretKeyRightProcess
                = I18nContextUtil.getBean(SecretKeyRightProcess.class);
        MonitorRightProcess monitorRightProcess = I18nContextUtil.getBean(MonitorRightProcess.class);
        FileCreatorFileRightProcess fileCreatorFileRightProcess = I18nContextUtil.getBean(FileCreatorFileRightProcess.class);
        OpenPapiFileRightProcess openPapiFileRightProcess = I18nContextUtil.getBean(OpenPapiFileRightProcess.class);

        this.functionTypeEnumAbsFileRightProcessMap = new HashMap<>();
        functionTypeEnumAbsFileRightProcessMap.put(FunctionTypeEnum.secretKey.name(), secretKeyRightProcess);
        functionTypeEnumAbsFileRightProcessMap.put("noAuth", noAuthenticationProcess);

        // Arrays.asList gives a fixed-size list, and the order below is the priority order of the
        // checks.
        this.processList = Arrays.asList(
                noAuthenticationProcess,
                secretKeyRightProcess,
                fileUploadRightProcess,
                distriButeFileRightProcess,
                openPapiFileRightProcess,
                papiFileRightProcess,
                publicFileRightProcess,
                wpsFileRightProcess,
                associatedAuthorizationFileRightProcess,
                createLayoutFileRightProcess,
                ebDataRefFileRightProcess,
                monitorRightProcess,
                fileCreatorFileRightProcess
        );

        //鉴权实现类包名检查
        this.processList.forEach(fileRightProcess -> {
            // Every process class must sit directly in the rightimpl package. Otherwise
            // initialization throws before initFinish is set, so the next call repeats the build
            // and throws again.
            String handlerPackageName = "com.zalmevel.ebuilder.form.fileright.rightimpl";
            String name = fileRightProcess.getClass().getPackage().getName();
            if (!handlerPackageName.equals(name)) {
                throw new RuntimeException("file right impl not in '" + handlerPackageName + "' error");
            }
        });
        // Set last, so a build that failed is never marked finished.
        this.initFinish = true;
    }
}
