/*
 * Gives the uploader of a file the getResult(1) rights unless the request is an Open API call or
 * download is already granted.
 */
package com.zalmevel.ebuilder.form.fileright.rightimpl;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fileright.AbsFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.eteams.file.client.constant.FileOpType;
import com.zalmevel.eteams.file.client.file.FileObj;

import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * @description: 附件创建人拥有下载、预览权限
 **/
@Component
public class FileCreatorFileRightProcess extends AbsFileRightProcess {
    @Override
    public boolean process(FileRightContext context) {
        if (this.checkPapi(context)) {
            return false;
        }
        Map<FileOpType, Boolean> contextResult = context.getResult();
        Boolean download = contextResult.get(FileOpType.download);
        // Objects.equals treats a missing download entry as not granted, so only an explicit true
        // stops the check.
        if (Objects.equals(download, true)) {
            return false;
        }

        FileObj fileObj = this.getFileObjWithContent(context);
        if (Util.isEmpty(fileObj)) {
            return false;
        }
        // The current employee id must equal the file's uploadEmployeeId. A file object that
        // cannot be loaded has already returned without any change.
        if (Objects.equals(context.getCurrentEmployeeId(), fileObj.getUploadEmployeeId())) {
            context.putResut(this.getResult(1));
        }
        return false;
    }
}
