/*
 * Checks a JWT carried in the request's custom parameters. The check runs only when secret-key
 * checking is enabled, the function type is secretKey and the key is non-null. It then puts the
 * decoded permission map into the context and returns true; otherwise it returns false and leaves
 * the context alone.
 */
package com.zalmevel.ebuilder.form.fileright.rightimpl;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fileright.AbsFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.ebuilder.form.fileright.FunctionTypeEnum;
import com.zalmevel.ebuilder.form.fileright.PermissionCustomParam;
import com.zalmevel.ebuilder.form.fileright.util.FileRightSecretKeyUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * jwt 秘钥验证
 */
@Component
public class SecretKeyRightProcess extends AbsFileRightProcess {

    @Autowired
    private FileRightSecretKeyUtil fileRightSecretKeyUtil;

    @Override
    public boolean process(FileRightContext context) {
        PermissionCustomParam customParam = context.getCustomParam();
        //开启秘钥验证并且是秘钥功能类型并且密钥内容不为空则进行验证
        if (context.getEnableSecretKey() && customParam.getFunction() == FunctionTypeEnum.secretKey
                && customParam.getSecretKey() != null) {
            // The file id as text is the refKey, so only a token signed for this file and employee
            // verifies; a failed check still stores an empty map.
            context.putResut(fileRightSecretKeyUtil.validateToken(context.getCustomParam().getSecretKey(), Util.null2String(context.getFileId()), context.getCurrentEmployeeId()));
            return true;
        }
        return false;
    }

}
