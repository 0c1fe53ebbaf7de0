/*
 * Opens files that belong to no record. When no data id can be resolved from the context, the file
 * is loaded with its content, and a file from the e-Builder form module gets the parent's
 * getResult(1) result put into the context. process returns false in every case, even after
 * putting a result.
 */
package com.zalmevel.ebuilder.form.fileright.rightimpl;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fileright.AbsFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.teams.domain.EntityType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 下载页面内部下载请求
 *
 */
@Component
public class PublicFileRightProcess extends AbsFileRightProcess {

    private final static Logger log = LoggerFactory.getLogger(PublicFileRightProcess.class);

    @Override
    public boolean process(FileRightContext context) {
        Long fileId = context.getFileId();
        Long dataId = getDataId(context);

        //没有dataId则为公开文件
        if(Util.isEmpty(dataId)){
            // A null file object, or one from any other module, leaves the context untouched.
            FileObj fileObjWithContent = getFileObjWithContent(context);
            //ebuilder下文件进行放开
            if (Util.isNotEmpty(fileObjWithContent) && EntityType.ebuilderform == fileObjWithContent.getModule()) {
                context.putResut(getResult(1));
            }
        }
        return false;
    }


}
