/*
 * Step that acts only on newPage requests. When the configured create-layout preview setting is
 * all, or lists the request's object id, it stores the secret-key token check for that object id
 * in the context. In every other case it stores nothing. It returns false on every path.
 */
package com.zalmevel.ebuilder.form.fileright.rightimpl;

import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderFileRightConfig;
import com.zalmevel.ebuilder.form.fileright.AbsFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.ebuilder.form.fileright.FunctionTypeEnum;
import com.zalmevel.ebuilder.form.fileright.PermissionCustomParam;
import com.zalmevel.ebuilder.form.fileright.util.FileRightSecretKeyUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CreateLayoutFileRightProcess extends AbsFileRightProcess {

    private static final Logger log = LoggerFactory.getLogger(CreateLayoutFileRightProcess.class);
    @Autowired
    private FileRightSecretKeyUtil fileRightSecretKeyUtil;
    @Autowired
    private EbuilderFileRightConfig fileRightConfig;

    @Override
    public boolean process(FileRightContext context) {
        PermissionCustomParam customParam = context.getCustomParam();
        if (customParam.getFunction() != FunctionTypeEnum.newPage) {
            //不是新建布局 直接走下一个类
            return false;
        }
        Long currentEmployeeId = context.getCurrentEmployeeId();
        String secretKey = customParam.getSecretKey();
        String objId = context.getCustomParam().getObjId();
        String createLayoutPreview = fileRightConfig.getCreateLayoutPreview();
        //配置为all或包含当前对象id时才校验secretKey
        boolean canGrant = "all".equalsIgnoreCase(createLayoutPreview) || fixStr(createLayoutPreview).contains(fixStr(objId));
        if (canGrant) {
            // Here the token is checked against the object id from the custom parameters, not a
            // data id.
            context.putResut(fileRightSecretKeyUtil.validateToken(secretKey, objId, currentEmployeeId));
        }
        return false;
    }

    /**
     * String concatenation writes null as the text null, so this method never throws.
     */
    private static String fixStr(Object str) {
        return "," + str + ",";
    }


}
