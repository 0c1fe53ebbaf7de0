/*
 * Treats a request with no real file id as an upload and grants it the getResult(1) rights.
 */
package com.zalmevel.ebuilder.form.fileright.rightimpl;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fileright.AbsFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;

import org.springframework.stereotype.Component;

/** 文件上传权限校验
 *@ClassName FileUploadRightProcess
 */
@Component
public class FileUploadRightProcess extends AbsFileRightProcess {


    @Override
    public boolean process(FileRightContext context) {
        Long fileId = context.getFileId();
        // A null or non-positive fileId, such as 0 or -1, is the only case where process returns
        // true.
        if (Util.isEmpty(fileId) || fileId <= 0) {
            context.putResut(this.getResult(1));
            return true;
        }
        return false;
    }

}
