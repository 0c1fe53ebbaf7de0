/*
 * Step of the file-right checks that acts only on requests whose function is assoAuth. It resolves
 * the data id, falling back to the context's reference id, and resolves the object id. When the
 * context's file right level is zero or below, it first requires the data to be related to the
 * file. It then stores the secret-key token check in the context. It returns false on every path,
 * so by its own comments the next step still runs after a result is stored.
 */
package com.zalmevel.ebuilder.form.fileright.rightimpl;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.fileright.AbsFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.ebuilder.form.fileright.FunctionTypeEnum;
import com.zalmevel.ebuilder.form.fileright.PermissionCustomParam;
import com.zalmevel.ebuilder.form.fileright.util.FileRightSecretKeyUtil;
import com.zalmevel.ebuilder.form.fileright.util.FileRightUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 关联授权附件鉴权 支持密钥校验
 */
@Component
public class AssociatedAuthorizationFileRightProcess extends AbsFileRightProcess {

    private static final Logger log = LoggerFactory.getLogger(AssociatedAuthorizationFileRightProcess.class);
    /**
     * 密钥校验
     */
    @Autowired
    private FileRightSecretKeyUtil fileRightSecretKeyUtil;

    @Autowired
    private FileRightUtil fileRightUtil;
    @Autowired
    private DataService dataService;

    @Override
    public boolean process(FileRightContext context) {
        PermissionCustomParam customParam = context.getCustomParam();
        if (customParam.getFunction() != FunctionTypeEnum.assoAuth) {
            //不是关联授权 直接走下一个类
            return false;
        }
        SimpleEmployee user = context.getCurUser();
        Integer fileRightLevel = context.getFileRightLevel();
        Long currentEmployeeId = context.getCurrentEmployeeId();
        String secretKey = customParam.getSecretKey();
        String dataIdStr = customParam.getDataId();
        //未传数据id时取引用id
        if (Util.isEmpty(dataIdStr)) {
            dataIdStr = Util.null2String(context.getRefId());
        }
        Long dataId = Util.getLongValue(dataIdStr);
        // The two-argument call passes null as the fallback value, so the null test below can tell
        // whether an object id was supplied.
        Long objId = Util.getLongValue(customParam.getObjId(), null);
        // The object id is looked up from the data only when it was not sent and the level is zero
        // or below. Only the relation check in that branch uses it.
        if (Objects.isNull(objId) && fileRightLevel.intValue() <= 0) {
            objId = dataService.getObjIdByDataId(dataId, context.getTenantKey());
        }
        if (fileRightLevel.intValue() <= 0) {
            //不大于0 需要判断文件与数据是否关联
            boolean dataRefFile = fileRightUtil.isDataRefFile(context.getFileId(), context.getOtherParam(), user, customParam, dataId, objId);
            if (!dataRefFile) {
                // If the data is unrelated to the file, this step ends without storing any result.
                return false;
            }
        }
        // The token is checked against the data id string as resolved above. When no data id was
        // sent, the reference id is used.
        context.putResut(fileRightSecretKeyUtil.validateToken(secretKey, dataIdStr, currentEmployeeId));
        //如果满足 仍旧向下走
        return false;
    }
}
