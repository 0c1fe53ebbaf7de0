/*
 * Decides WPS editor access to cloud-document templates at form or record level. process handles
 * only the wpsDesign, wpsEdit and wpsAdd function types and returns false for any other. For those
 * types it builds a permission map, puts it into the context and returns true. The map is the
 * parent's getResult(1) map with edit forced to true when the check passes, and stays empty
 * otherwise.
 */
package com.zalmevel.ebuilder.form.fileright.rightimpl;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fileright.AbsFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.ebuilder.form.fileright.FunctionTypeEnum;
import com.zalmevel.ebuilder.form.fileright.PermissionCustomParam;
import com.zalmevel.ebuilder.form.rpc.RemoteEditorTemplateRPCService;
import com.zalmevel.eteams.file.client.constant.FileOpType;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 兼容对接wps
 * EB权限校验仅校验到模板或单据级别
 */
@Component
public class WPSFileRightProcess extends AbsFileRightProcess {

    private final static Logger log = LoggerFactory.getLogger(WPSFileRightProcess.class);

    @Autowired
    private RemoteEditorTemplateRPCService remoteEditorTemplateRPCService;

    @Override
    public boolean process(FileRightContext context) {
        FunctionTypeEnum function = context.getCustomParam().getFunction();
        if (FunctionTypeEnum.wpsDesign != function && FunctionTypeEnum.wpsEdit != function && FunctionTypeEnum.wpsAdd != function) {
            return false;
        }
        // Whatever the check yields, an empty map included, is stored and ends this process with
        // true.
        HashMap<FileOpType, Boolean> curResult = checkWPSEditorFileRight(context.getFileId(), context.getRefId(), context.getCustomParam(), context.getCurrentEmployeeId(), context.getTenantKey());
        context.putResut(curResult);
        return true;
    }

    /**
     * WPS鉴权
     */
    private HashMap<FileOpType, Boolean> checkWPSEditorFileRight(Long fileId, Long refId, PermissionCustomParam customParam, Long currentEmployeeId, String tenantKey) {
        HashMap<FileOpType, Boolean> fileOpTypeHashMap = new HashMap<>();
        // Any exception, such as a failing RPC lookup, is logged, and the map built so far is
        // returned, so errors end as no rights.
        try {
            Long formId = Util.getLongValue(customParam.getFormId(), null);
            FunctionTypeEnum function = customParam.getFunction();
            //点击附件上传（在单据外，无refId/DataId）
            if (FunctionTypeEnum.wpsAdd == function) {
                // wpsAdd grants edit with no lookup, since there is no data id to check against.
                fileOpTypeHashMap.putAll(getResult(1));
                fileOpTypeHashMap.put(FileOpType.edit, true);
            }
            //点击附件编辑。在单据内 根据dataId查询云文档模板id集合，判断是否包含
            if (FunctionTypeEnum.wpsEdit == function) {
                // Template file ids are fetched by the record's data id; the file gets rights only
                // if it is among them.
                List<Long> fileIds = remoteEditorTemplateRPCService.getFileIds(Util.getLongValue(customParam.getDataId()));
                if (fileIds.contains(fileId)) {
                    fileOpTypeHashMap.putAll(getResult(1));
                    fileOpTypeHashMap.put(FileOpType.edit, true);
                }
            }
            //表单设计器左侧模板可编辑，先拿到表单id 再拿模板id集合
            if (FunctionTypeEnum.wpsDesign == function) {
                // Without a form id the design check is skipped and the map stays empty.
                if (Util.isNotEmpty(formId)) {
                    List<Long> fileIds = remoteEditorTemplateRPCService.getFileIds(formId);
                    if (fileIds.contains(fileId)) {
                        fileOpTypeHashMap.putAll(getResult(1));
                        fileOpTypeHashMap.put(FileOpType.edit, true);
                    }
                }
            }
        } catch (Exception e) {
            log.error("WPS附件鉴权逻辑异常：", e);
        }
        return fileOpTypeHashMap;
    }
}
