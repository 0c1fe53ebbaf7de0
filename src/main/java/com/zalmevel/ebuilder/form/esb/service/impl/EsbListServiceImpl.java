/*
 * Saves, reads and removes the ESB call entries attached to form button actions, scoped by tenant
 * key and removed by setting deleteType to 1 instead of deleting the row. saveOrUpdateBatch turns
 * DTOs into persistence objects and stores the input form of custom-type entries through
 * OutFormService. It then gives new rows generated ids, marks the actions' rows that were not
 * resubmitted as deleted, and writes the batch. getListByActionIds loads the actions' entries and
 * fills in scene names from EsbDao, application ids from the ESB RPC service, input form details
 * and a localized type name. removeEsbBySceneId marks entries of one scene as deleted.
 */
package com.zalmevel.ebuilder.form.esb.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.form.client.entity.button.EsbScene;
import com.zalmevel.ebuilder.form.common.entity.esb.ButtonEsbList;
import com.zalmevel.ebuilder.form.common.entity.esb.enums.ApplicationTypeEnum;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.esb.dao.EsbDao;
import com.zalmevel.ebuilder.form.esb.dao.EsbListDao;
import com.zalmevel.ebuilder.form.esb.dao.po.ButtonEsbListPO;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import com.zalmevel.ebuilder.form.esb.service.EsbListService;
import com.zalmevel.ebuilder.form.rpc.EsbApiRPCService;
import com.zalmevel.esb.common.sdk.businessForm.dto.setting.OutFormDto;
import com.zalmevel.esb.common.sdk.businessForm.service.OutFormService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EsbListServiceImpl extends EbBaseServiceImpl<EsbListDao, ButtonEsbListPO> implements EsbListService {
    @Autowired
    private OutFormService outFormService;
    @Autowired
    private EsbApiRPCService esbApi;
    @Autowired
    private EsbDao esbDao;
    @Autowired
    private EsbListDao esbListDao;

    @Override
    public List<Long> saveOrUpdateBatch(List<ButtonEsbListDto> buttonEsbListDtoList, List<Long> actionIds, SimpleEmployee user) {
        List<ButtonEsbListPO> buttonEsbLists = new ArrayList<>();
        List<Long> updateList = new ArrayList<>();
        for (int i = 0; i < buttonEsbListDtoList.size(); i++) {
            ButtonEsbListDto buttonEsbListDto = buttonEsbListDtoList.get(i);
            ButtonEsbListPO buttonEsbList = new ButtonEsbListPO();
            BeanUtils.copyProperties(buttonEsbListDto, buttonEsbList);
            String id = buttonEsbListDto.getId();
            // The DTO id is a string, so it is set on the row only when it is numeric; otherwise
            // the row stays without an id and is treated as new below.
            if (NumberUtil.isNumber(id)) {
                buttonEsbList.setId(Util.getLongValue(id));
            }

            String application = buttonEsbListDto.getApplication();
            buttonEsbList.setApplicationName(application);

            // For custom entries the scene id is cleared, so getListByActionIds later leaves these
            // rows out of its scene and application lookups, which keep only rows with a scene id.
            if (ApplicationTypeEnum.CUSTOM.getId().equals(buttonEsbListDto.getApplicationType())) {
                //如果是自定义场景
                OutFormDto outFormDto = buttonEsbListDto.getInputParamInfo();
                Long inputParamId = buttonEsbListDto.getInputParamId();
                // The existing input form id goes in, and the id returned by saveOutForm replaces
                // it on the row.
                inputParamId = outFormService.saveOutForm(inputParamId, outFormDto, user);
                buttonEsbList.setInputParamId(inputParamId);
                buttonEsbList.setSceneId(null);
            }

            // The tenant key always comes from the user, overwriting anything copied from the DTO.
            buttonEsbList.setTenantKey(user.getTenantKey());
            // Rows that already have an id are collected in updateList so the soft delete below
            // spares them; only new rows get a creator and a create time.
            if (Util.isNotEmpty(buttonEsbList.getId())) {
                buttonEsbList.setUpdateTime(DateUtils.getCurrentTimestamp());
                updateList.add(buttonEsbList.getId());
            } else {
                buttonEsbList.setId(IdGenerator.generate());
                buttonEsbList.setCreateTime(DateUtils.getCurrentTimestamp());
                buttonEsbList.setCreator(user.getEmployeeId());
            }
            buttonEsbLists.add(buttonEsbList);
        }
        // 将这些动作下未在本次保存中的记录标记为删除
        if (Util.isNotEmpty(actionIds)) {
            // This runs before the batch save, so rows with newly generated ids are not yet stored
            // and cannot be caught by the notIn filter. The notIn condition is applied only when
            // updateList is non-empty; with no existing ids, every live row of the given actions
            // is marked deleted.
            UpdateWrapper<ButtonEsbListPO> uw = new UpdateWrapper<>();
            uw.lambda().eq(ButtonEsbListPO::getTenantKey, user.getTenantKey())
                .eq(ButtonEsbListPO::getDeleteType, 0)
                .in(ButtonEsbListPO::getActionId, actionIds)
                .notIn(Util.isNotEmpty(updateList), ButtonEsbListPO::getId, updateList)
                .set(ButtonEsbListPO::getDeleteType, 1)
                .set(ButtonEsbListPO::getUpdateTime,DateUtils.getCurrentTimestamp());
            this.update(uw);
        }
        // Runs after the soft delete, so rows that are resubmitted stay live even though the same
        // actions were swept.
        this.saveOrUpdateBatch(buttonEsbLists);
        List<Long> idList = buttonEsbLists.stream().map(ButtonEsbListPO::getId).collect(Collectors.toList());
        return idList;
    }

    @Override
    public List<ButtonEsbListDto> getListByActionIds(List<Long> actionIds, SimpleEmployee user) {
        List<ButtonEsbListDto> buttonEsbListDtoList = new ArrayList<>();
        if (Util.isEmpty(actionIds)) return buttonEsbListDtoList;
        List<ButtonEsbList> list = this.esbListDao.getEsbListByActionShowOrder(actionIds, user.getTenantKey());
        // 过滤后，得到场景applicationId
        // 过滤掉没有场景id的，也就是过滤掉自定义
        List<ButtonEsbList> applicationList = list.stream().filter(e -> Util.isNotEmpty(e.getSceneId())).collect(Collectors.toList());
        List<Long> sceneIds = applicationList.stream().map(e -> e.getSceneId()).collect(Collectors.toList());
        Map<String, String> applicationIdMap = new HashMap<>();
        // An RPC failure is only logged, so the listing still returns and affected rows just lack
        // a looked-up application id.
        try {
            applicationIdMap = esbApi.getApplicationByIds(sceneIds, user.getEmployeeId(), user.getTenantKey());
        } catch (Exception e) {
            log.error("getApplicationByIds==<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e));
        }
        // Also covers the RPC returning null or an empty map, so the later get calls always run on
        // a map.
        if (Util.isEmpty(applicationIdMap)) {
            applicationIdMap = new HashMap<>();
        }

        String[] ids = sceneIds.stream().map(e -> Util.null2String(e)).toArray(String[]::new);
        List<EsbScene> esbSceneList = new ArrayList<>();
        // The scene query is skipped when no row has a scene id.
        if (ids.length > 0) {
            esbSceneList = this.esbDao.getEsbSceneByIds(ids, user.getTenantKey());
        }

        // Keys are string forms of the scene ids, matching the null2String lookup in the loop.
        // Collectors.toMap throws IllegalStateException if two returned scenes share an id.
        final Map<String, String> sceneIdToName = esbSceneList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getId()), e -> Util.null2String(e.getSceneName())));

        for (int i = 0; i < list.size(); i++) {
            ButtonEsbList buttonEsbList = list.get(i);
            ButtonEsbListDto buttonEsbListDto = new ButtonEsbListDto();
            BeanUtils.copyProperties(buttonEsbList, buttonEsbListDto);
            buttonEsbListDto.setId(Util.null2String(buttonEsbList.getId()));
            String applicationName = buttonEsbList.getApplicationName();
            // When any scene names were loaded, the name is looked up by this row's scene id,
            // which may find nothing for rows without a scene. A stored empty name takes the
            // looked-up one; otherwise Util.emptyOr chooses between the two.
            if (Util.isNotEmpty(sceneIdToName)) {
                applicationName = Util.null2String(sceneIdToName.get(Util.null2String(buttonEsbList.getSceneId())));
            }
            if (Util.isEmpty(buttonEsbList.getApplicationName())) {
                buttonEsbListDto.setApplication(applicationName);
            } else {
                buttonEsbListDto.setApplication(Util.emptyOr(applicationName, buttonEsbList.getApplicationName()));
            }
            // 如果applicationId为空，从esb接口获取applicationId
            if (Util.isEmpty(buttonEsbList.getApplicationId())) {
                // Only EVENT-type rows get an application id from the RPC map, keyed by the scene
                // id string; other types keep whatever was copied.
                if (ApplicationTypeEnum.EVENT.getId().equals(buttonEsbList.getApplicationType())) {
                    Long applicationId = Util.getLongValue(Util.null2String(applicationIdMap.get(Util.null2String(buttonEsbList.getSceneId()))));
                    buttonEsbListDto.setApplicationId(applicationId);
                }
            }
            // One getOutForm call per row, so the number of calls grows with the list size.
            OutFormDto outForm = this.outFormService.getOutForm(buttonEsbList.getInputParamId(), user);
            buttonEsbListDto.setInputParamInfo(outForm);

            for (ApplicationTypeEnum applicationTypeEnum : ApplicationTypeEnum.values()) {
                // A type id that matches no enum constant leaves applicationTypeName unset.
                if (applicationTypeEnum.getId().equals(buttonEsbList.getApplicationType())) {
                    buttonEsbListDto.setApplicationTypeName(SystemEnv.getHtmlLabelName(applicationTypeEnum.getLabelId().longValue(), applicationTypeEnum.getTypeName()));
                }
            }

            buttonEsbListDtoList.add(buttonEsbListDto);
        }
        return buttonEsbListDtoList;
    }

    @Override
    public boolean removeEsbBySceneId(Long sceneId,Long actionId, String tenantKey) {
        UpdateWrapper<ButtonEsbListPO> uw = new UpdateWrapper<>();
        uw.lambda().eq(ButtonEsbListPO::getTenantKey, tenantKey)
                .eq(ButtonEsbListPO::getSceneId, sceneId)
                .eq(Util.isNotEmpty(actionId),ButtonEsbListPO::getActionId,actionId)
                .set(ButtonEsbListPO::getDeleteType, 1)
                .set(ButtonEsbListPO::getUpdateTime,DateUtils.getCurrentTimestamp());
        return this.update(uw);
    }
}
