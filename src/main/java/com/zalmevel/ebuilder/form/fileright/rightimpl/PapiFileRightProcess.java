/*
 * Decides whether an attachment may be downloaded and previewed without a login, and only when the
 * inherited checkPapi check accepts the request context. Both operations are granted for system
 * calls. Otherwise they are granted when an external-share authorization passes and the file
 * belongs to the shared data. The resulting map is stored in the context.
 */
package com.zalmevel.ebuilder.form.fileright.rightimpl;

import com.zalmevel.ebuilder.form.base.dao.distribute.DataDistributeDao;
import com.zalmevel.ebuilder.form.common.entity.data.DataDistribute;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShare;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.externalShare.ExternalShareDao;
import com.zalmevel.ebuilder.form.externalShare.ExternalShareUtil;
import com.zalmevel.ebuilder.form.fileright.AbsFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.ebuilder.form.fileright.FunctionTypeEnum;
import com.zalmevel.ebuilder.form.fileright.PermissionCustomParam;
import com.zalmevel.ebuilder.form.fileright.util.FileRightUtil;
import com.zalmevel.eteams.file.client.constant.FileOpType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PapiFileRightProcess extends AbsFileRightProcess {
    private static final Logger log = LoggerFactory.getLogger(PapiFileRightProcess.class);

    @Autowired
    private ExternalShareUtil externalShareUtil;
    @Autowired
    private DataDistributeDao dataDistributeDao;
    @Autowired
    private ExternalShareDao externalShareDao;
    @Autowired
    private FileRightUtil fileRightUtil;

    @Override
    public boolean process(FileRightContext context) {
        if (checkPapi(context)) {
            Map<FileOpType, Boolean> fileOpTypeBooleanMap = checkNoLoginRequired(context.getFileId(), context.getRefId(), context.getCustomParam(), context.getOtherParam());
            context.putResut(fileOpTypeBooleanMap);
            return true;
        }
        return false;
    }
    /**
     * 检查附件是否不需要登录，是否可以查看。
     * 判断条件：
     * 1.系统调用；
     * 2.外部分享授权校验通过，且附件属于分享的数据（分享未指定数据时为请求的数据，须是分享表单的数据）；
     */
    private Map<FileOpType, Boolean> checkNoLoginRequired(Long fileId, Long refId, PermissionCustomParam customParams, Map<String, Object> otherParam) {
        HashMap<FileOpType, Boolean> fileOpTypeHashMap = new HashMap<>();
        // A system function grants both operations at once, with no share or data lookup.
        boolean haveRight = FunctionTypeEnum.system == customParams.getFunction();
        if (haveRight) {
            fileOpTypeHashMap.put(FileOpType.download, true);
            fileOpTypeHashMap.put(FileOpType.preview, true);
            return fileOpTypeHashMap;
        }
        try {
            if (Util.isNotEmpty(customParams) && !haveRight)  {
                String externalShareId = Util.null2String(customParams.getExternalShareId());
                String authId = Util.null2String(customParams.getAuthId());
                boolean isExtShare = Util.getBooleanValue(Util.null2String(customParams.getIsExtShare()));
                // The share path needs two things: isExtShare must read as true, and the authId
                // must check out for the share id. If either fails, haveRight stays false and an
                // empty map is returned.
                if (isExtShare && externalShareUtil.checkAuthId(externalShareId, authId)) {
                    EbExternalShare externalShare = externalShareDao.getExternalShareConfigById(Util.getLongValue(externalShareId), null);
                    // The share's own data id wins. Only if the share has none is the request's
                    // dataId used, with refId passed as the fallback value.
                    Long dataId = Util.isNotEmpty(externalShare.getDataId()) ? externalShare.getDataId() : Util.getLongValue(customParams.getDataId(), refId);
                    // Whether the file belongs to that data is checked against the share's objId,
                    // as a user built from the share's tenant key.
                    haveRight = fileRightUtil.isDataRefFile(fileId, otherParam, externalShareUtil.constructUser(externalShare.getTenantKey()),
                            customParams, dataId, externalShare.getObjId());
                }
            }
            // A denial is an empty map, not entries set to false.
            if (!haveRight) {
                return fileOpTypeHashMap;
            }
            fileOpTypeHashMap.put(FileOpType.download, true);
            fileOpTypeHashMap.put(FileOpType.preview, true);

            return fileOpTypeHashMap;
        } catch (Exception e) {
            log.error("papi附件权限校验异常：", e);
        }
        return fileOpTypeHashMap;
    }

    /**
     * Returns true when refId is positive and has at least one distribute record. When that fails
     * but a distributeId is present, it still grants preview and download in the given map while
     * returning false.
     */
    private boolean checkDistributeRight(Long refId, HashMap<FileOpType, Boolean> fileOpTypeHashMap,
                                         PermissionCustomParam customParams) {
        boolean haveRight = false;

        if (Util.isNotEmpty(refId) && refId > 0) {
            List<DataDistribute> distribute = dataDistributeDao.getDistributeByDataId(refId);
            if (Util.isNotEmpty(distribute)) {
                haveRight = true;
            }
        }

        if (!haveRight && customParams.getDistributeId() != null) {
            fileOpTypeHashMap.put(FileOpType.preview, true);
            fileOpTypeHashMap.put(FileOpType.download, true);
        }
        return haveRight;
    }

}
