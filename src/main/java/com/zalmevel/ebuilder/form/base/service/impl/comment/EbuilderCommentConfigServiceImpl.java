/*
 * Keeps each object's comment settings in two places: the enableComment flag on the Obj row, and
 * one CommentConfigPO row found by tenant and obj_id. The two read methods start from fixed
 * defaults when no config row exists, and getCommentSetting also writes missing reminder entries
 * back into a stored row. The single save writes the flag first, then clears the object's cached
 * config, then updates or inserts the row. The batch save sets the flag for all given objects in
 * one call, splits the objects into insert and update lists, and reports progress while it
 * updates. initCommentReminds builds the default reminder list from EBCommentMessageEvent.
 */
package com.zalmevel.ebuilder.form.base.service.impl.comment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.comment.EbuilderCommentConfigService;
import com.zalmevel.ebuilder.form.base.utils.batchsetting.BatchSettingUtils;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.comment.entity.request.CommentConfigRequest;
import com.zalmevel.ebuilder.form.comment.entity.response.CommentConfigResponse;
import com.zalmevel.ebuilder.form.comment.util.EBCommentMessageEvent;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.comment.CommentConfigDao;
import com.zalmevel.ebuilder.form.core.dao.comment.po.CommentConfigPO;
import com.zalmevel.ebuilder.form.entity.comment.CommentAtScope;
import com.zalmevel.ebuilder.form.entity.comment.CommentConfigDTO;
import com.zalmevel.ebuilder.form.entity.comment.CommentRemindDTO;
import com.zalmevel.ebuilder.form.entity.comment.UploadDirectoryDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * 表单评论配置 服务实现类
 */
@Service
public class EbuilderCommentConfigServiceImpl extends EbBaseServiceImpl<CommentConfigDao, CommentConfigPO> implements EbuilderCommentConfigService {

    /**
     * Reads and updates the Obj rows that hold the enableComment flag, always scoped by tenant key
     * on reads.
     */
    @Autowired
    private ObjDao objDao;
    /**
     * Used to drop the cached comment config of an object, under the "EBUILDER_FORM" region,
     * before its settings are rewritten.
     */
    @Autowired
    private BaseCache baseCache;

    /**
     * Returns false without writing when the object is not found for the user's tenant. The update
     * object carries only id and enableComment, so the selective update touches that flag. The
     * method returns true when at least one row was updated, and it publishes an update event with
     * the new and old states.
     */
    @Override
    public boolean saveEnableCommit(Long objId, int enable, SimpleEmployee user) {
        Obj oldObj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (oldObj == null) {
            return false;
        }
        Obj obj = new Obj();
        obj.setEnableComment(enable);
        obj.setId(objId);
        int i = objDao.updateByPrimaryKeySelective(obj);
        // copyProperties overwrites every matching property of obj with the old values,
        // enableComment included, so the event payload starts as a full copy of the old object.
        BeanUtils.copyProperties(oldObj, obj);
        // Puts the new flag back after the copy; without this line the published new state would
        // equal the old one.
        obj.setEnableComment(enable);
        ObjUtil.publish(obj, oldObj, user, EventBusMessageType.update);
        return i > 0;
    }

    /**
     * Builds the settings screen response, with the flag defaulting to 0 when empty. With no
     * config row, it returns fixed defaults and the full default reminder list without saving
     * anything. With a stored row, it repairs the reminders first and persists the repair, then
     * converts the row.
     */
    @Override
    public CommentConfigResponse getCommentSetting(Long objId, SimpleEmployee user) {
        CommentConfigResponse commentConfigResponse = new CommentConfigResponse();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        Integer enableComment = obj.getEnableComment();
        enableComment = Util.isEmpty(enableComment) ? 0 : enableComment;
        commentConfigResponse.setEnableComment(enableComment);
        QueryWrapper<CommentConfigPO> matterScopeQueryWrapper = initQueryWrapper(user.getTenantKey());
        List<CommentConfigPO> commentConfigPOList = list(matterScopeQueryWrapper.eq("obj_id", objId));
        if (commentConfigPOList.isEmpty()) {
            fullingDefaultResponse(commentConfigResponse);
            // The default DTO list is serialized and parsed again so the response holds a plain
            // JSONArray, matching the untyped arrays that convertPo2Response sets.
            commentConfigResponse.setCommentReminds(JSONArray.parseArray(JSONArray.toJSONString(initCommentReminds())));

        } else {
            // Only the first matching row is used if several exist for the object.
            CommentConfigPO commentConfigPO = commentConfigPOList.get(0);
            List<CommentRemindDTO> commentRemindDTOS = JSONArray.parseArray(commentConfigPO.getCommentReminds(), CommentRemindDTO.class);
            //提醒为空时，初始化
            if (Util.isEmpty(commentRemindDTOS)) {
                final String remindStr = JSONArray.toJSONString(initCommentReminds());
                // The in-memory PO is updated too, so convertPo2Response below returns the
                // repaired reminders without a second query.
                commentConfigPO.setCommentReminds(remindStr);
                Long configId = commentConfigPO.getId();
                // The update targets the row by id and sets only the commentReminds column,
                // leaving the other settings as stored.
                LambdaUpdateWrapper<CommentConfigPO> updateWrapper = new UpdateWrapper<CommentConfigPO>().lambda();
                updateWrapper.eq(BaseEntity::getId, configId);
                updateWrapper.set(CommentConfigPO::getCommentReminds, remindStr);
                update(updateWrapper);
                
            } else if (commentRemindDTOS.size() < 5) {
                // 旧配置缺少反馈相关提醒时补齐
                commentRemindDTOS.add(0, new CommentRemindDTO(EBCommentMessageEvent.FEEDBACK.getCode(), 0));
                // Each add at index 0 pushes earlier entries right, so stored reminders [A, B, C]
                // become [EDIT_FEEDBACK, FEEDBACK, A, B, C], each with remind type 0 and no share
                // flag.
                commentRemindDTOS.add(0, new CommentRemindDTO(EBCommentMessageEvent.EDIT_FEEDBACK.getCode(), 0));
                final String remindStr = JSONObject.toJSONString(commentRemindDTOS);
                commentConfigPO.setCommentReminds(remindStr);
                Long configId = commentConfigPO.getId();
                LambdaUpdateWrapper<CommentConfigPO> updateWrapper = new UpdateWrapper<CommentConfigPO>().lambda();
                updateWrapper.eq(BaseEntity::getId, configId);
                updateWrapper.set(CommentConfigPO::getCommentReminds, remindStr);
                update(updateWrapper);
            }
            convertPo2Response(commentConfigResponse, commentConfigPO);
        }
        return commentConfigResponse;
    }

    /**
     * Typed, read-only variant of getCommentSetting: it starts from
     * CommentConfigDTO.buildWithDefaultData and overrides each scalar setting only when the stored
     * value is non-null. It never writes, so empty or short reminder lists come back as stored.
     */
    @Override
    public CommentConfigDTO getCommentSettingDTO(Long objId, SimpleEmployee user) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        Integer enableComment = obj.getEnableComment();
        enableComment = Util.isEmpty(enableComment) ? 0 : enableComment;
        QueryWrapper<CommentConfigPO> matterScopeQueryWrapper = initQueryWrapper(user.getTenantKey());
        List<CommentConfigPO> commentConfigPOList = list(matterScopeQueryWrapper.eq("obj_id", objId));

        CommentConfigDTO dto = CommentConfigDTO.buildWithDefaultData();
        dto.setEnableComment(enableComment);
        if (Util.isEmpty(commentConfigPOList)) {
            return dto;
        }
        CommentConfigPO po = commentConfigPOList.get(0);
        dto.setCommentConfigId(po.getId());
        if (po.getAtType() != null) {
            dto.setAtType(po.getAtType());
        }
        if (po.getRelateMatterType() != null) {
            dto.setRelateMatterType(po.getRelateMatterType());
        }
        if (po.getWidth() != null) {
            dto.setWidth(po.getWidth());
        }
        if (po.getDisplayCondition() != null) {
            dto.setDisplayCondition(po.getDisplayCondition());
        }
        if (po.getDisplayType() != null) {
            dto.setDisplayType(po.getDisplayType());
        }
        if (po.getDisplayLocation() != null) {
            dto.setDisplayLocation(po.getDisplayLocation());
        }
        if (po.getRemember() != null) {
            dto.setRemember(po.getRemember());
        }

        // The JSON columns are parsed straight into typed lists, with no default applied here.
        dto.setAtScopes(JSONObject.parseArray(po.getAtScopes(), CommentAtScope.class));
        dto.setCommentReminds(JSONObject.parseArray(po.getCommentReminds(), CommentRemindDTO.class));
        dto.setUploadDirectory(JSONObject.parseArray(po.getUploadDirectory(), UploadDirectoryDTO.class));

        return dto;
    }

    /**
     * Saves one object's settings. The flag is written only when the request carries one, so a
     * null flag keeps the current value. The returned response is copied from the request, so it
     * echoes the input, not the stored row.
     */
    @Override
    public CommentConfigResponse saveOrUpdateCommentSetting(CommentConfigRequest request, SimpleEmployee user) {
        String tenantKey = user.getTenantKey();
        Long objId = request.getObjId();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        Integer enableComment = request.getEnableComment();

        if (Util.isNotEmpty(enableComment)) {
            saveEnableCommit(objId, enableComment, user);
        }
        //删除缓存
        baseCache.del("EBUILDER_FORM", CacheKeyPrefixEnum.commentConfig.getKey(objId));

        CommentConfigResponse response = new CommentConfigResponse();
        BeanUtils.copyProperties(request, response);
        // The object was read before saveEnableCommit ran; a missing object fails here with
        // IllegalArgumentException, after the cache has already been cleared.
        Assert.notNull(obj, "obj isempty");
        CommentConfigPO configPO = buildPOWithRequest(request, objId);
        // 查询已存在的配置 有就update 没有就insert
        LambdaQueryWrapper<CommentConfigPO> eq = initQueryWrapper(tenantKey).lambda().eq(CommentConfigPO::getObjId, objId);
        List<CommentConfigPO> list = list(eq);

        if (Util.isNotEmpty(list)) {
            CommentConfigPO oldConfig = list.get(0);
            final String oldConfigCommentReminds = oldConfig.getCommentReminds();

            // The stored row's id replaces the commentConfigId from the request, so updateById
            // always hits the existing row for this object.
            configPO.setId(oldConfig.getId());
            // Incoming reminders keep their own values, except initRemindType and containShare,
            // which are copied from the stored entry with the same remindEvent. Events with no
            // stored entry keep the request's values, and a missing request list keeps the stored
            // text as is.
            if (Util.isNotEmpty(request.getCommentReminds())) {
                final List<CommentRemindDTO> newCommentRemindDTOS = JSONArray.parseArray(JSONObject.toJSONString(request.getCommentReminds()),
                        CommentRemindDTO.class);
                // Collectors.toMap throws IllegalStateException if the stored list holds two
                // entries with the same remindEvent.
                Map<Integer, CommentRemindDTO> oldRemindDTOMap = Optional.ofNullable(JSONArray.parseArray(oldConfigCommentReminds, CommentRemindDTO.class))
                        .orElse(Collections.emptyList())
                        .stream().collect(Collectors.toMap(CommentRemindDTO::getRemindEvent, Function.identity()));
                for (CommentRemindDTO newCommentRemindDTO : newCommentRemindDTOS) {
                    CommentRemindDTO oldCommentRemind = oldRemindDTOMap.get(newCommentRemindDTO.getRemindEvent());
                    if (oldCommentRemind == null) {
                        continue;
                    }
                    //更新字段
                    newCommentRemindDTO.setInitRemindType(oldCommentRemind.getInitRemindType());
                    newCommentRemindDTO.setContainShare(oldCommentRemind.getContainShare());
                }
                configPO.setCommentReminds(JSONObject.toJSONString(newCommentRemindDTOS));
            } else {
                configPO.setCommentReminds(oldConfigCommentReminds);
            }

            updateById(configPO);
        } else {
            // Insert path: a new generated id, the tenant and the creator are set here because
            // buildPOWithRequest leaves them empty.
            configPO.setId(IdGenerator.generate());
            configPO.setTenantKey(tenantKey);
            configPO.setCreator(user.getEmployeeId());
            save(configPO);
        }
        return response;
    }

    /**
     * Applies one request to many objects and returns true even when the list is empty, in which
     * case nothing is written. Unlike the single save, a null flag is stored as 0 for all objects.
     * No cache entries are cleared here, and the stored commentReminds of existing rows are left
     * unchanged.
     */
    @Override
    public boolean batchSaveCommentConfig(CommentConfigRequest request, List<Long> objIds, SimpleEmployee user) {
        if(Util.isEmpty(objIds)){
            return true;
        }
        String tenantKey = user.getTenantKey();
        //1.更新是否开启评论
        Integer enableComment = Optional.ofNullable(request.getEnableComment()).orElse(0);
        objDao.batchUpdateEnableComment(enableComment, objIds, tenantKey);

        //2.根据tenantKey、objId 查询评论配置,区分更新列表和新增列表
        LambdaQueryWrapper<CommentConfigPO> eq = initQueryWrapper(tenantKey).lambda();
        eq.in(CommentConfigPO::getObjId,objIds);
        List<CommentConfigPO> configPOList = list(eq);

        //转换k-objId v-CommentConfigPO 的map
        Map<Long,CommentConfigPO> configPOMap = Optional.ofNullable(configPOList).orElse(Collections.emptyList()).stream()
                .collect(Collectors.toMap(CommentConfigPO::getObjId,Function.identity(),(pre,cur)->cur));
        //区分更新与新增数据列表
        Map<Boolean, List<Long>> updateOrAddMap = objIds.stream().collect(Collectors.groupingBy(configPOMap::containsKey));
        List<Long> updateObjList = Optional.ofNullable(updateOrAddMap.get(true)).orElse(Collections.emptyList());
        List<Long> addObjList = Optional.ofNullable(updateOrAddMap.get(false)).orElse(Collections.emptyList());

        //新增列表构造po保存
        List<CommentConfigPO> configPO = buildPOWithBatchAddRequest(request, addObjList, user);
        if(Util.isNotEmpty(configPO)){
            saveBatch(configPO);
        }
        //更新列表
        int i = 0;
        for(Long objId:updateObjList){
            CommentConfigPO updatePO = configPOMap.get(objId);
            com.alibaba.fastjson.JSONArray uploadDirectory = request.getUploadDirectory();
            // Here empty JSON arrays are stored as null, while the insert path stores any non-null
            // array, even an empty one, as JSON text.
            updatePO.setUploadDirectory(Util.isEmpty(uploadDirectory) ? null:uploadDirectory.toJSONString());
            updatePO.setRelateMatterType(request.getRelateMatterType());
            updatePO.setAtType(request.getAtType());

            com.alibaba.fastjson.JSONArray atScopes = request.getAtScopes();
            updatePO.setAtScopes(Util.isEmpty(request.getAtScopes()) ? null:atScopes.toJSONString());

            com.alibaba.fastjson.JSONArray relateMatterScopes = request.getRelateMatterScopes();
            updatePO.setRelateMatterScopes(Util.isEmpty(request.getRelateMatterScopes()) ? null: relateMatterScopes.toJSONString());

            updatePO.setRemember(request.getRemember());
            updatePO.setDisplayLocation(request.getDisplayLocation());
            updatePO.setWidth(request.getWidth());
            updatePO.setDisplayType(request.getDisplayType());
            updatePO.setDisplayCondition(request.getDisplayCondition());
            // Each row is updated by id in its own statement, after all inserts are saved in one
            // batch.
            updateById(updatePO);
            //设置进度
            BatchSettingUtils.setProgress(Util.getIntValue(Math.round((double) (i++) / (double)updateObjList.size() * 100)));
        }
        return true;
    }

    //构造新增的po
    private List<CommentConfigPO> buildPOWithBatchAddRequest(CommentConfigRequest request,List<Long> addObjList,SimpleEmployee user) {
        // New rows get the request's display, scope and upload settings but no commentReminds;
        // getCommentSetting fills these with the defaults the first time it reads such a row.
        List<CommentConfigPO> result = new ArrayList<>(addObjList.size());
        for(Long objId:addObjList){
            CommentConfigPO configPO = new CommentConfigPO();
            configPO.setId(IdGenerator.generate());
            configPO.setTenantKey(user.getTenantKey());
            configPO.setCreator(user.getEmployeeId());

            configPO.setRemember(request.getRemember());
            configPO.setWidth(request.getWidth());
            configPO.setDisplayType(request.getDisplayType());
            configPO.setDisplayLocation(request.getDisplayLocation());
            configPO.setDisplayCondition(request.getDisplayCondition());
            configPO.setObjId(objId);
            if (request.getUploadDirectory() != null) {
                configPO.setUploadDirectory(request.getUploadDirectory().toJSONString());
            }
            configPO.setRelateMatterType(request.getRelateMatterType());
            if (request.getRelateMatterScopes() != null) {
                configPO.setRelateMatterScopes(JSONObject.toJSONString(request.getRelateMatterScopes()));
            }
            configPO.setAtType(request.getAtType());
            if (request.getAtScopes() != null) {
                configPO.setAtScopes(JSONObject.toJSONString(request.getAtScopes()));
            }
            result.add(configPO);
        }
        return result;
    }

    @NotNull
    private static CommentConfigPO buildPOWithRequest(CommentConfigRequest request, Long objId) {
        // The id comes from the request's commentConfigId, but both save paths replace it before
        // writing. Tenant and creator stay unset, and a null JSON input leaves its column field
        // null.
        CommentConfigPO configPO = new CommentConfigPO();
        configPO.setId(request.getCommentConfigId());
        configPO.setRemember(request.getRemember());
        configPO.setWidth(request.getWidth());
        configPO.setDisplayType(request.getDisplayType());
        configPO.setDisplayLocation(request.getDisplayLocation());
        configPO.setDisplayCondition(request.getDisplayCondition());
        configPO.setObjId(objId);
        if (request.getUploadDirectory() != null) {
            configPO.setUploadDirectory(request.getUploadDirectory().toJSONString());
        }
        configPO.setRelateMatterType(request.getRelateMatterType());
        if (request.getRelateMatterScopes() != null) {
            configPO.setRelateMatterScopes(JSONObject.toJSONString(request.getRelateMatterScopes()));
        }
        configPO.setAtType(request.getAtType());
        if (request.getAtScopes() != null) {
            configPO.setAtScopes(JSONObject.toJSONString(request.getAtScopes()));
        }
        if (request.getCommentReminds() != null) {
            configPO.setCommentReminds(JSONObject.toJSONString(request.getCommentReminds()));
        }
        return configPO;
    }


    @Override
    @Deprecated
    public List<CommentRemindDTO> getCommentMessageConfig(Long objId, String tenantKey) {
        // Always throws NotImplementedException.
        throw new NotImplementedException();
    }

    @Override
    public List<CommentRemindDTO> initCommentReminds() {
        // Produces one entry per enum constant, in declaration order, each created with code and
        // 0. Only AT, EDIT_AT and REPLY have containShare set to 1.
        List<EBCommentMessageEvent> events = Arrays.asList(EBCommentMessageEvent.values());
        return events.stream()
                .map(s -> {
                    //分享字段
                    CommentRemindDTO commentRemindDTO = new CommentRemindDTO(s.getCode(), 0);
                    if (EBCommentMessageEvent.AT.equals(s) || EBCommentMessageEvent.EDIT_AT.equals(s) || EBCommentMessageEvent.REPLY.equals(s)) {
                        commentRemindDTO.setContainShare(1);
                    }
                    return commentRemindDTO;
                })
                .collect(Collectors.toList());
    }

    /**
     * Fills defaults for null stored values: 0 for atType, relateMatterType and remember, "30%"
     * for width, "0" for displayType and displayLocation, and "1440px" for displayCondition. These
     * match fullingDefaultResponse, so a row with empty fields looks the same as no row. JSON
     * columns are parsed into untyped JSONArrays.
     */
    private static void convertPo2Response(CommentConfigResponse commentConfigResponse, CommentConfigPO commentConfigPO) {
        commentConfigResponse.setCommentConfigId(commentConfigPO.getId());
        commentConfigResponse.setAtType(Util.isEmpty(commentConfigPO.getAtType()) ? 0 : commentConfigPO.getAtType());
        commentConfigResponse.setRelateMatterType(Util.isEmpty(commentConfigPO.getRelateMatterType()) ? 0 : commentConfigPO.getRelateMatterType());
        commentConfigResponse.setAtScopes(JSONObject.parseArray(commentConfigPO.getAtScopes()));
        commentConfigResponse.setCommentReminds(JSONObject.parseArray(commentConfigPO.getCommentReminds()));
        commentConfigResponse.setUploadDirectory(JSONObject.parseArray(commentConfigPO.getUploadDirectory()));
        commentConfigResponse.setRelateMatterScopes(JSONObject.parseArray(commentConfigPO.getRelateMatterScopes()));
        commentConfigResponse.setRemember(commentConfigPO.getRemember() == null ? 0 : commentConfigPO.getRemember());

        commentConfigResponse.setWidth((commentConfigPO.getWidth() == null) ? "30%" :commentConfigPO.getWidth());
        commentConfigResponse.setDisplayType((commentConfigPO.getDisplayType() == null) ? "0" : commentConfigPO.getDisplayType());
        commentConfigResponse.setDisplayLocation((commentConfigPO.getDisplayLocation() == null) ? "0" :commentConfigPO.getDisplayLocation());
        commentConfigResponse.setDisplayCondition((commentConfigPO.getDisplayCondition() == null) ? "1440px" :commentConfigPO.getDisplayCondition());

    }

    /**
     * Sets the same scalar defaults that convertPo2Response uses for null fields; change both
     * together. The list fields other than reminders are not set here, and the caller supplies the
     * reminders.
     */
    private void fullingDefaultResponse(final CommentConfigResponse commentConfigResponse) {
        commentConfigResponse.setAtType(0);
        commentConfigResponse.setRelateMatterType(0);
        commentConfigResponse.setWidth("30%");
        commentConfigResponse.setDisplayCondition("1440px");
        commentConfigResponse.setDisplayType("0");
        commentConfigResponse.setDisplayLocation("0");
        commentConfigResponse.setRemember(0);
    }




}
