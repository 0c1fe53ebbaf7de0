/*
 * Stores and reads file permission request logs. Lookups filter by file ID and, when a user is
 * given, by that user's tenant; without a user, the ShardingSphere route thread-local is set to
 * allDS instead. preview takes the newest matching log and reruns the permission check through the
 * external permission service, using the log's stored reference, user and parameters, then returns
 * the fresh context.
 */
package com.zalmevel.ebuilder.form.fileright;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.fileright.FileRightRequestDao;
import com.zalmevel.ebuilder.form.core.dao.fileright.po.FileRightRequestPO;
import com.zalmevel.ebuilder.form.remote.impl.matters.EbuilderPermissionExternalImpl;
import com.zalmevel.teams.security.user.User;

import java.util.List;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileRightRequestServiceImpl extends EbBaseServiceImpl<FileRightRequestDao, FileRightRequestPO> implements FileRightRequestService {
    @Autowired
    private EbuilderPermissionExternalImpl ebuilderPermissionExternal;


    @Override
    public String getCurFileRightInfo(Long fileId, User user) {
        QueryWrapper<FileRightRequestPO> queryWrapper ;
        if(Util.isEmpty(user)){
            RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
            queryWrapper = new QueryWrapper<>();
        }else {
            queryWrapper = initQueryWrapper(user.getTenantKey());
        }
        LambdaQueryWrapper<FileRightRequestPO> eq = queryWrapper.lambda()
                .eq(FileRightRequestPO::getFileId, fileId);

        List<FileRightRequestPO> list = list(initFielRequestInfo(user, fileId,null));
        return JSONObject.toJSONString(list);
    }

    @Override
    public FileRightContext preview(User user, Long fileId, Long logId) {
        LambdaQueryWrapper<FileRightRequestPO> queryWrapper = initFielRequestInfo(user, fileId, logId);
        if(Util.isNotEmpty(user)){
            queryWrapper.eq(FileRightRequestPO::getUserId, user.getEmployeeId());
        }
        queryWrapper.orderByDesc(BaseEntity::getCreateTime);
        Page<FileRightRequestPO> page = page(new Page<>(1L, 1L), queryWrapper);
        List<FileRightRequestPO> records = page.getRecords();
        if(Util.isNotEmpty(records)){
            FileRightRequestPO fileRightRequestPO = records.get(0);
            // Parses the stored otherParam JSON back into an object, so the rerun check sees the
            // original parameters.
            return  ebuilderPermissionExternal.checkFileRightForDebug(fileId,fileRightRequestPO.getRefId()
                    , fileRightRequestPO.getUserId(), JSONObject.parseObject(fileRightRequestPO.getOtherParam()));
        }
        return null;
    }

    /**
     * Applies a tenant filter when a user is given, otherwise the allDS route. Adds an ID filter
     * only when logId is non-empty, and always adds the file ID filter.
     */
    private   LambdaQueryWrapper<FileRightRequestPO> initFielRequestInfo(User user, Long fileId, Long logId) {
        QueryWrapper<FileRightRequestPO> queryWrapper = new QueryWrapper<>();
        LambdaQueryWrapper<FileRightRequestPO> lambda = queryWrapper.lambda();
        if(Util.isEmpty(user)){
            RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        }else{
            lambda.eq(BaseEntity::getTenantKey,user.getTenantKey());
        }
        if(Util.isNotEmpty(logId)){
            lambda.eq(BaseEntity::getId,logId);
        }
        return lambda.eq(FileRightRequestPO::getFileId,fileId);
    }
}
