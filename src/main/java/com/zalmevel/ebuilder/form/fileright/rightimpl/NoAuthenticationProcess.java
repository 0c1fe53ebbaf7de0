/*
 * Grants the getResult(1) rights based only on the file right level and the file's module, without
 * looking at the user.
 */
package com.zalmevel.ebuilder.form.fileright.rightimpl;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fileright.AbsFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.teams.domain.EntityType;

import org.springframework.stereotype.Component;

@Component
public class NoAuthenticationProcess extends AbsFileRightProcess {

    @Override
    public boolean process(FileRightContext context) {
        // Above 99 the rights are always put; at exactly 99 they are put only for ebuilderform
        // files. Levels above 99 also pass the second test, so the result may be put twice.
        if (context.getFileRightLevel() > 99) {
            context.putResut(getResult(1));
        }
        if (context.getFileRightLevel() > 98) {
            FileObj fileObj = getFileObjWithContent(context);
            if (Util.isNotEmpty(fileObj) && EntityType.ebuilderform == fileObj.getModule()) {
                context.putResut(getResult(1));
            }
        }
        return false;
    }
}
