package com.zalmevel.ebuilder.form.sdk.service.impl.button;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.zalmevel.ebuilder.form.base.dto.permission.PermissionCheckDto;
import com.zalmevel.ebuilder.form.base.dto.permission.PermissionParamDto;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.ReadStateHelper;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionCommonUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableFieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.enums.ModuleEnum;
import com.zalmevel.ebuilder.form.common.utils.ModuleUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonPermissionDao;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
import com.zalmevel.ebuilder.form.sdk.utils.button.TodoEntityUtil;
import com.zalmevel.ebuilder.form.sdk.vo.ButtonHideVo;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class ButtonServiceImpl implements ButtonService, MultilangSetService {

    @Autowired
    private ButtonDao buttonDao;

    @Autowired
    private ButtonPermissionDao buttonPermissionDao;

    @Autowired
    private PhysicalTableFieldsUtil physicalTableFieldsUtil;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private BaseRightUtil baseRightUtil;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private ReadStateHelper readStateHelper;

    @Autowired
    private PermissionCommonUtil permissionCommonUtil;

    @Autowired
    private TodoEntityUtil todoEntityUtil;

    @Autowired
    private DataSqlUtil dataSqlUtil;

    private static final Logger log = LoggerFactory.getLogger(ButtonServiceImpl.class);

    @Override
    public Map<Long, Map<Long, Boolean>> isShowButton(Long[] idsArr, List<ButtonWithAction> buttonWithActions, SimpleEmployee user, Obj obj,
                                                      Map<String, Map<String, Object>> flowInfo, Map<Long, Map<Long, ButtonHideVo>> hasRightbutNeedHide) {
        // Result maps button id to a map of data id to visibility. An empty button list returns
        // this empty map before the thread-local cache is set, so no cleanup is needed on that
        // path.
        Map<Long, Map<Long, Boolean>> allShowButton = new HashMap<>();
        if(Util.isEmpty(buttonWithActions)){
            return allShowButton;
        }

        Map<String, ModuleField> moduleFields = physicalTableFieldsUtil.getModuleFieldByObjId(obj.getId(),user);
        Map<String,Map<String, ModuleField>> moduleFieldsObj = new HashMap<>();
        moduleFieldsObj.put(Util.null2String(obj.getId()),moduleFields);
        // The field map is published on a thread-local for the permission and condition helpers
        // called below. The finally block removes it, so a pooled thread never carries this
        // object's fields into a later request.
        PhysicalTableFieldsUtil.MODULE_FIELDS_CACHE.set(moduleFieldsObj);
        // Button ids are collected before the try, so an id that cannot be converted fails outside
        // the catch and propagates instead of yielding a partial result.
        List<Long> buttonIdList = buttonWithActions.stream().map(e -> Util.getLongValue(e.getId())).collect(Collectors.toList());
        try {
            List<Button> buttons = buttonDao.getButtonsByIds(buttonIdList, user.getTenantKey());
            List<ButtonPermission> permissionList = new ArrayList<>();
            // Skips the permission query when no ids were collected; the empty list keeps the
            // grouping loop below harmless.
            if(Util.isNotEmpty(buttonIdList)) {
                permissionList = buttonPermissionDao.getListByButtonIds(buttonIdList, user.getTenantKey(), new TPSearchDto(OpenEnum.OPEN));
            }
            // Groups the opened permission rows by button. A button with no rows maps to null,
            // which the checks below read as "no permission configured".
            Map<Long, List<ButtonPermission>> buttonPermissionMap = new HashMap<>();
            for (ButtonPermission buttonPermission : permissionList) {
                if (buttonPermissionMap.containsKey(buttonPermission.getButtonId())) {
                    buttonPermissionMap.get(buttonPermission.getButtonId()).add(buttonPermission);
                } else {
                    List<ButtonPermission> pl = new ArrayList<>();
                    pl.add(buttonPermission);
                    buttonPermissionMap.put(buttonPermission.getButtonId(), pl);
                }
            }
            // 关注
            boolean hasFollowButton = buttons.stream().anyMatch(e -> ButtonType.FOLLOW.toString().equals(e.getButtonType()));
            // 设置置顶
            boolean hasSetTopButton = buttons.stream().anyMatch(e -> ButtonType.SETTOP.toString().equals(e.getButtonType()));
            // 标记已读
            boolean hasMarkReadButton = buttons.stream().anyMatch(e -> ButtonType.READ_STATE.toString().equals(e.getButtonType()));
            // 待办
            boolean hasTodoButton = buttons.stream().anyMatch(e -> ButtonType.TODOBTN.getName().equals(e.getButtonType()));

            // 是否物理表
            boolean isPhysical = "physical".equals(obj.getTableType());
            //已关注
            List<Long> followIds = new ArrayList<>();
            List<Long> setTopDataIds = new ArrayList<>();
            List<Long> unReadDataIds = new ArrayList<>();
            List<Long> todoIds = new ArrayList<>();

            // 只校验数据的，判断是否关注了
            if (!VformUtil.checkVformByObj(obj) && hasFollowButton) {
                followIds = dataDao.getFollowIdsByDatasAndUserId(Arrays.asList(idsArr), user.getEmployeeId(), user.getTenantKey());
            }
            /**
             * 查已经是待办的数据id
             */
            if (hasTodoButton) {
                // Each lookup below runs only when a matching button type is present, so a list
                // without those buttons costs no extra queries.
                todoIds = todoEntityUtil.getTodoListEntity(Arrays.asList(idsArr), obj.getAppId(), user);
            }

            if (hasSetTopButton) {
                boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(obj.getId());
                if (isPhysicalTable) {
                    List<PhysicalData> mapList = physicalTableDataDao.getPhysicalDataByFormTableIds(Arrays.asList(idsArr));
                    if (!CollectionUtils.isEmpty(mapList)) {
                        // A row counts as pinned when its top flag parses to a number above zero.
                        // For example, "2" is pinned, while "0", null or unparsable text is not.
                        setTopDataIds = mapList.stream().filter(data -> Util.getLongValue(Util.null2String(data.getIsTop())) > 0L).mapToLong(data -> Util.getLongValue(Util.null2String(data.getFormTableId()))).boxed().collect(Collectors.toList());
                    }
                } else {
                    List<Map<String,Object>> mapList = dataDao.getObjIdByDataIds(Arrays.asList(idsArr),user.getTenantKey());
                    if (!CollectionUtils.isEmpty(mapList)) {
                        setTopDataIds = mapList.stream().filter(data -> Util.getLongValue(Util.null2String(data.get("is_top"))) > 0L).mapToLong(data -> Util.getLongValue(Util.null2String(data.get("id")))).boxed().collect(Collectors.toList());
                    }
                    mapList.size();
                }
            }

            if (hasMarkReadButton) {
                Map<String, Object> readStateMap = new HashMap<>();
                readStateMap.put("objId", obj.getId());
                Map<String, String> dataReadMap = readStateHelper.getDataReadMap(Arrays.asList(idsArr), user, readStateMap);
                if (CollectionUtils.isNotEmpty(dataReadMap)) {
                    unReadDataIds = dataReadMap.entrySet().stream().filter(data -> {
                        String dataValue = data.getValue();
                        // Only a read-state value of exactly "1" puts the id in the unread list,
                        // and only unread rows get the mark-read button.
                        return "1".equals(dataValue);
                    }).mapToLong(result -> Util.getLongValue(result.getKey())).boxed().collect(Collectors.toList());
                }
                log.info("数据的读取状态: {}", dataReadMap);
            }

            boolean enableMyModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.watch, user.getTenantKey());

            // 编辑 复制 删除
            List<PermissionCheckDto> editPermissions = new ArrayList<>(idsArr.length);
            List<PermissionCheckDto> copyPermissions = new ArrayList<>(idsArr.length);
            List<PermissionCheckDto> deletePermissions = new ArrayList<>(idsArr.length);
            // 编辑、复制、流程表单、删除
            List<Button> systemButtonForLine = buttons.stream().filter(button -> ButtonType.FORM_SHOW.toString().equals(button.getButtonType())
                    || ButtonType.COPY.toString().equals(button.getButtonType())).collect(Collectors.toList());

            if (Util.isNotEmpty(systemButtonForLine)) {
                PermissionParamDto permissionParamDto = new PermissionParamDto();
                permissionParamDto.setUser(user);
                permissionParamDto.setObj(obj);
                permissionParamDto.setDataIds(Arrays.asList(idsArr));
                // The alias names the data table the permission SQL runs against: physical objects
                // use form_table_data, others use ebdf_data.
                if (isPhysical) {
                    permissionParamDto.setTabeleAlias("form_table_data");
                } else {
                    permissionParamDto.setTabeleAlias("ebdf_data");
                }

                // 编辑
                boolean isContainsEditButton = systemButtonForLine.stream().anyMatch(button -> "edit".equalsIgnoreCase(button.getButtonKey()));
                if (isContainsEditButton) {
                    permissionParamDto.setDataPermissionType(DataPermissionTypeEnum.data_update);
                    permissionParamDto.setFlowPermissionType(DataPermissionTypeEnum.data_archived_update);
                    editPermissions = permissionCommonUtil.checkDataPermission(permissionParamDto);
                }

                // 复制
                boolean isContainsCopyButton = systemButtonForLine.stream().anyMatch(button -> "copy".equalsIgnoreCase(button.getButtonKey()));
                if (isContainsCopyButton) {
                    permissionParamDto.setDataPermissionType(DataPermissionTypeEnum.data_read);
                    permissionParamDto.setFlowPermissionType(DataPermissionTypeEnum.data_archived_read);
                    copyPermissions = permissionCommonUtil.checkDataPermission(permissionParamDto);
                }

                // 删除
                boolean isContainsDeleteButton = systemButtonForLine.stream().anyMatch(button -> "delete".equalsIgnoreCase(button.getButtonKey()));
                if (isContainsDeleteButton) {
                    permissionParamDto.setDataPermissionType(DataPermissionTypeEnum.data_delete);
                    permissionParamDto.setFlowPermissionType(DataPermissionTypeEnum.data_archived_delete);
                    deletePermissions = permissionCommonUtil.checkDataPermission(permissionParamDto);
                }
            }

            for (Button button : buttons) {
                // A missing permission-control flag counts as 0 (off). The exportPDF key is the
                // exception: when its flag is unset, it defaults to 1 (on).
                Integer openPermissionControl = Util.emptyOr(button.getOpenPermissionControl(), 0);
                if(Util.isEmpty(button.getOpenPermissionControl()) && ButtonKeyEnum.exportPDF.name().equals(button.getButtonKey())){
                    openPermissionControl = 1;
                }
                Map<Long,Boolean> sysHideFlag = new HashMap<>();
                List<ButtonPermission> pList = buttonPermissionMap.get(button.getId());
                List<ButtonPermission> buttonMatrixPermissions = new ArrayList<>();
                List<Map<String, Object>> allMaps = new ArrayList<>();
                // These per-id maps are built on every button iteration.
                for (Long value : idsArr) {
                    Map<String, Object> allMap = new HashMap<>();
                    allMap.put("id", value);
                    allMaps.add(allMap);
                }
                //关注
                if (ButtonType.FOLLOW.toString().equals(button.getButtonType()) && enableMyModule) {
                    Map<Long, Boolean> showButtonMap = new HashMap<>();
                    Map<Long, ButtonHideVo> buttonHideVoMap = new HashMap<>();
                    for (Long aLong : idsArr) {
                        // Ids absent from flowInfo get an empty map, so a virtual form without
                        // flow data reads as not followed.
                        Map<String, Object> flowMap = Optional.ofNullable(flowInfo.get(Util.null2String(aLong))).orElse(new HashMap<>());
                        boolean isFollow = false;
                        if (VformUtil.checkVformByObj(obj)) {
                            String followStr = Util.null2String(flowMap.get("isFollow"));
                            if ("1".equals(followStr)) {
                                isFollow = true;
                            }
                        } else {
                            isFollow = followIds.contains(aLong);
                        }

                        ButtonHideVo buttonHideVo = new ButtonHideVo();
                        // Follow is offered only on rows not yet followed, and unfollow only on
                        // followed rows. sysHideFlag keeps that same value, so permission grants
                        // later cannot show a state-hidden button.
                        if ("follow".equals(button.getButtonKey())) {
                            showButtonMap.put(aLong, !isFollow);
                            sysHideFlag.put(aLong, !isFollow);
                            buttonHideVo.setNeedHide(!isFollow);
                            buttonHideVoMap.put(aLong,buttonHideVo);
                        } else if ("unfollow".equals(button.getButtonKey())) {
                            showButtonMap.put(aLong, isFollow);
                            sysHideFlag.put(aLong, isFollow);
                            buttonHideVo.setNeedHide(isFollow);
                            buttonHideVoMap.put(aLong,buttonHideVo);
                        }
                    }
                    allShowButton.put(button.getId(), showButtonMap);
                    hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                }
                //点赞
                if (ButtonType.LIKEBTN.toString().equals(button.getButtonType()) || ButtonType.EXPORTPDF.getName().equalsIgnoreCase(button.getButtonType())) {
                    Map<Long, Boolean> showButtonMap = new HashMap<>();
                    for (Long aLong : idsArr) {
                        showButtonMap.put(aLong, true);
                    }
                    allShowButton.put(button.getId(), showButtonMap);
                }
                //群聊
                if (ButtonType.GROUPCHAT.toString().equals(button.getButtonType())) {
                    Map<Long, Boolean> showButtonMap = new HashMap<>();
                    for (Long aLong : idsArr) {
                        showButtonMap.put(aLong, true);
                    }
                    allShowButton.put(button.getId(), showButtonMap);
                }
                //置顶
                if (ButtonType.SETTOP.toString().equals(button.getButtonType())) {
                    Map<Long, Boolean> showButtonMap = new HashMap<>();
                    Map<Long, ButtonHideVo> buttonHideVoMap = new HashMap<>();
                    for (Long aLong : idsArr) {
                        Map<String, Object> flowMap = Optional.ofNullable(flowInfo.get(Util.null2String(aLong))).orElse(new HashMap<>());
                        boolean isTop = false;
                        if (VformUtil.checkVformByObj(obj)) {
                            String isTopStr = Util.null2String(flowMap.get("isTop"));
                            Long isTopl = Util.getLongValue(isTopStr, 0L);
                            if (isTopl > 0L) {
                                isTop = true;
                            }
                        } else {
                            // Non-virtual forms use the pinned ids queried earlier. Virtual forms
                            // read isTop from flowInfo, defaulting to 0.
                            isTop = setTopDataIds.contains(aLong);
                        }
                        ButtonHideVo buttonHideVo = new ButtonHideVo();
                        if ("setTop".equals(button.getButtonKey())) {
                            showButtonMap.put(aLong, !isTop);
                            // sysHideFlag is always taken from setTopDataIds, even for virtual
                            // forms, while showButtonMap uses isTop.
                            sysHideFlag.put(aLong, !setTopDataIds.contains(aLong));
                            buttonHideVo.setNeedHide(!isTop);
                            buttonHideVoMap.put(aLong,buttonHideVo);
                        } else if ("cancelSetTop".equals(button.getButtonKey())) {
                            showButtonMap.put(aLong, isTop);
                            sysHideFlag.put(aLong, setTopDataIds.contains(aLong));
                            buttonHideVo.setNeedHide(isTop);
                            buttonHideVoMap.put(aLong,buttonHideVo);
                        }
                    }
                    allShowButton.put(button.getId(), showButtonMap);
                    hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                }
                // Only the markReadState key fills rows. Any other read-state key stores an empty
                // map, which shows the button on no rows.
                if (ButtonType.READ_STATE.toString().equals(button.getButtonType())) {
                    Map<Long, Boolean> showButtonMap = new HashMap<>();
                    if ("markReadState".equals(button.getButtonKey())) {
                        for (Long aLong : idsArr) {
                            showButtonMap.put(aLong, unReadDataIds.contains(aLong));
                        }
                    }
                    allShowButton.put(button.getId(), showButtonMap);
                }
                //编辑、复制、流程图 、系统打印 、单个分享
                else if (ButtonType.FORM_SHOW.toString().equals(button.getButtonType()) || ButtonType.COPY.toString().equals(button.getButtonType())) {
                    Map<Long, Boolean> showButtonMap = new HashMap<>();
                    String buttonKey = Util.null2String(button.getButtonKey());
                    // Print and share need no data permission and show on every row.
                    if ("print".equalsIgnoreCase(buttonKey) || "share".equalsIgnoreCase(buttonKey)) {
                        for (Long dataId : idsArr) {
                            showButtonMap.put(dataId, true);
                        }
                    } else {
                        List<PermissionCheckDto> permissionCheckDtos = new ArrayList<>();
                        // 编辑
                        if ("edit".equalsIgnoreCase(buttonKey)) {
                            permissionCheckDtos.addAll(editPermissions);
                        } else if ("copy".equalsIgnoreCase(buttonKey)) {
                            permissionCheckDtos.addAll(copyPermissions);
                        } else if ("delete".equalsIgnoreCase(buttonKey)) {
                            permissionCheckDtos.addAll(deletePermissions);
                        }

                        // Only rows with the right are added. Rows without it stay absent from the
                        // map rather than being set to false.
                        if (Util.isNotEmpty(permissionCheckDtos)) {
                            for (PermissionCheckDto permissionCheckRes : permissionCheckDtos) {
                                //有数据权限
                                if (permissionCheckRes.getHasRight()){
                                    showButtonMap.put(permissionCheckRes.getDataId(), true);
                                }
                            }

                        }
                    }
                    allShowButton.put(button.getId(), showButtonMap);
                } else if (ButtonType.TODOBTN.getName().equalsIgnoreCase(button.getButtonType())) {
                    Map<Long, Boolean> showButtonMap = new HashMap<>();
                    Map<Long, ButtonHideVo> buttonHideVoMap = new HashMap<>();

                    if ("todoListBtn".equals(button.getButtonKey())) {
                        for (Long aLong : idsArr) {
                            showButtonMap.put(aLong, !todoIds.contains(aLong));
                            sysHideFlag.put(aLong, !todoIds.contains(aLong));
                            ButtonHideVo buttonHideVo = new ButtonHideVo();
                            buttonHideVo.setNeedHide(!todoIds.contains(aLong));
                            buttonHideVoMap.put(aLong,buttonHideVo);
                        }
                    } else if ("todoBtn".equals(button.getButtonKey())) {
                        for (Long aLong : idsArr) {
                            showButtonMap.put(aLong, todoIds.contains(aLong));
                            sysHideFlag.put(aLong, todoIds.contains(aLong));
                            ButtonHideVo buttonHideVo = new ButtonHideVo();
                            buttonHideVo.setNeedHide(todoIds.contains(aLong));
                            buttonHideVoMap.put(aLong,buttonHideVo);
                        }

                    }
                    allShowButton.put(button.getId(), showButtonMap);
                    hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                }

                // Permission control on with no permission rows hides a non-custom button on every
                // row. This overrides any visibility set above, and any existing hide entries are
                // marked as having no right.
                if (!button.getButtonType().equals(ButtonType.CUSTOM.toString())
                        && openPermissionControl == 1 && Util.isEmpty(pList)) {
                    Map<Long,Boolean> showButtonMap = new HashMap<>();
                    Map<Long,ButtonHideVo>  buttonHideVoMap = hasRightbutNeedHide.get(button.getId());
                    for (Long aLong : idsArr) {
                        showButtonMap.put(aLong,false);
                        if(Util.isNotEmpty(buttonHideVoMap)){
                            ButtonHideVo buttonHideVo = Util.emptyOr(buttonHideVoMap.get(aLong),new ButtonHideVo());
                            buttonHideVo.setHasRight(false);
                            buttonHideVoMap.put(aLong,buttonHideVo);
                        }
                    }
                    allShowButton.put(button.getId(),showButtonMap);
                    if(Util.isNotEmpty(buttonHideVoMap)){
                        hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                    }
                }
                // With permission control off, a system button keeps its type-based visibility,
                // and every existing hide entry is marked as having the right. The final filtering
                // is done by checkSystemButtonFilter.
                boolean isSysButtonCheckRight = !button.getButtonType().equals(ButtonType.CUSTOM.toString())
                        && openPermissionControl == 0;
                if (isSysButtonCheckRight) {
                    Map<Long, ButtonHideVo> buttonHideVoMap = hasRightbutNeedHide.get(button.getId());
                    for (Long aLong : idsArr) {
                        if (Util.isNotEmpty(buttonHideVoMap)) {
                            ButtonHideVo buttonHideVo = Util.emptyOr(buttonHideVoMap.get(aLong), new ButtonHideVo());
                            buttonHideVo.setHasRight(true);
                            buttonHideVoMap.put(aLong, buttonHideVo);
                        }
                    }
                    if (Util.isNotEmpty(buttonHideVoMap)) {
                        hasRightbutNeedHide.put(button.getId(), buttonHideVoMap);
                    }

                    checkSystemButtonFilter(idsArr, user, obj, button, allShowButton, sysHideFlag);
                }

                // Runs for custom buttons and for system buttons with control on. A null
                // permission list skips it, so the visibility set above is kept.
                if (!isSysButtonCheckRight && pList != null) {
                    // Starts from the map already stored for this button, so state-based entries
                    // written above survive unless overwritten here.
                    Map<Long, Boolean> showButtonMap = Util.emptyOr(allShowButton.get(button.getId()), new HashMap());
                    Map<Long, ButtonHideVo> buttonHideVoMap = hasRightbutNeedHide.get(button.getId());

                    // Form-field and matrix permissions are moved out of pList. They are resolved
                    // per row by SQL further down, not by checking the user's organisation.
                    buttonMatrixPermissions = pList.stream()
                            .filter(bp -> ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()) == OrgType.ebuilder_form
                                    || ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()) == OrgType.matrix)
                            .collect(Collectors.toList());
                    pList = pList.stream()
                            .filter(bp -> ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()) != OrgType.ebuilder_form
                                    && ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()) != OrgType.matrix)
                            .collect(Collectors.toList());

                    String dataIds = Arrays.stream(idsArr).map(id -> StringUtils.toString(id)).collect(Collectors.joining(","));
                    // A button condition applies only when it is enabled ("1") and has either a
                    // positive condition id or condition data.
                    boolean buttonCondition = Util.null2String(button.getConditionEnable()).equals("1")
                            && ((!Objects.isNull(button.getConditionId()) && button.getConditionId() > 0L) || !Util.isEmpty(button.getConditionData()));
                    List<Map<String, Object>> condToIds = new ArrayList<>();
                    if (buttonCondition) {
                        condToIds = Optional.ofNullable(condToIds(button, dataIds, obj, user)).orElse(new ArrayList<>());
                    }
                    List<ButtonPermission> inheritUpdateList = pList.stream().filter(p -> "inheritUpdate".equals(p.getPermissionType())).collect(Collectors.toList());

                    List<ButtonPermission> condList = pList.stream()
                            .filter(p -> (Objects.nonNull(p.getConditionId()) && p.getConditionId() > 0L) || !Util.isEmpty(p.getConditionData()))
                            .collect(Collectors.toList());
                    List<ButtonPermission> noCondList = pList.stream()
                            .filter(p -> (p.getConditionId() == null || p.getConditionId() == 0L)
                                    && Util.isEmpty(p.getConditionData()) && !"inheritUpdate".equals(p.getPermissionType()))
                            .collect(Collectors.toList());
                    Map<Long, List<Map<String, Object>>> condPermissionToIds = condPermissionToIds(condList, dataIds, user, obj);
                    List<Long> conformConditionIds = new ArrayList<>(idsArr.length);
                    List<Long> disContentIds = new ArrayList<>();
                    if (buttonCondition) {
                        List<Long> meetCondIds = condToIds.stream()
                                .map(condToId -> Util.getLongValue(Util.null2String(condToId.get("id"))))
                                .collect(Collectors.toList());

                        if (!CollectionUtils.isEmpty(meetCondIds)) {
                            conformConditionIds = Arrays.stream(idsArr).filter(id -> meetCondIds.contains(id)).collect(Collectors.toList());
                        }

                        // Rows that fail the button condition are forced to false later, whatever
                        // permissions the user holds. If no row meets the condition,
                        // conformConditionIds stays empty and every row falls here.
                        disContentIds = Arrays.stream(idsArr).filter(id -> !meetCondIds.contains(id)).collect(Collectors.toList());
                    } else {
                        // Without a button condition, every row is a candidate.
                        conformConditionIds = new ArrayList<>(Arrays.asList(idsArr));
                    }

                    boolean conformNoCondRight = false;

                    // 无条件权限，任一满足即可
                    for (ButtonPermission bp : noCondList) {
                        // A content that cannot be parsed becomes -1. The data id argument is null
                        // because these rights do not depend on a row.
                        SimpleBaseRight simpleBaseRight = new SimpleBaseRight(bp.getRelation(),
                                ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()),
                                Long.valueOf(Util.getLongValue(bp.getContent(), -1L)), user,
                                bp.getContainExtra(), null, bp.getMaxShowlevel(),
                                bp.getMinShowlevel() , bp.getJobLevel(),bp.getJobLevelText(),
                                bp.getOrgVirtualType(),bp.getOrgVirtualTypeSpan(),bp.getRoleLevel());
                        if (baseRightUtil.checkSimpleBaseRight(simpleBaseRight)) {
                            conformNoCondRight = true;
                            break;
                        }
                    }
                    // 如果无条件权限已控制 则这里直接赋
                    if (conformNoCondRight) {
                        conformConditionIds.forEach(aLong -> {
                            Boolean isshow = Util.emptyOr(sysHideFlag.get(aLong),true);
                            if(isshow){
                                showButtonMap.put(aLong, true);
                            }
                            allShowButton.put(button.getId(), showButtonMap);
                            if (Util.isNotEmpty(buttonHideVoMap)) {
                                ButtonHideVo buttonHideVo = Util.emptyOr(buttonHideVoMap.get(aLong), new ButtonHideVo());
                                buttonHideVo.setHasRight(true);
                                buttonHideVoMap.put(aLong, buttonHideVo);
                                hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                            }
                        });

                        // 不满足的
                        disContentIds.forEach(id -> {
                            showButtonMap.put(id, false);
                            allShowButton.put(button.getId(), showButtonMap);
                        });
                    } else {
                        // With no unconditional grant, rows are gathered from conditional
                        // permissions the user satisfies, limited to the rows each permission's
                        // condition matched.
                        List<Long> hasRightIds = new ArrayList<>();
                        // 带条件的权限
                        for (ButtonPermission bp : condList) {
                            // 继承更新的权限后面单独校验
                            if ("inheritUpdate".equals(bp.getPermissionType())) {
                                continue;
                            }
                            SimpleBaseRight simpleBaseRight = new SimpleBaseRight(bp.getRelation(),
                                    ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()),
                                    Long.valueOf(Util.getLongValue(bp.getContent(), -1L)), user,
                                    bp.getContainExtra(), null, bp.getMaxShowlevel(),
                                    bp.getMinShowlevel() , bp.getJobLevel(),bp.getJobLevelText(),
                                    bp.getOrgVirtualType(),bp.getOrgVirtualTypeSpan(),bp.getRoleLevel());
                            if (baseRightUtil.checkSimpleBaseRight(simpleBaseRight)) {
                                List<Map<String, Object>> hasRightMaps = Optional.ofNullable(condPermissionToIds.get(bp.getId())).orElse(new ArrayList<>());

                                hasRightIds.addAll(hasRightMaps.stream()
                                        .map(hasRightMap -> Util.getLongValue(Util.null2String(hasRightMap.get("id"))))
                                        .collect(Collectors.toList()));
                            }
                        }


                        // The matrix and form-field SQL runs only while some rows still lack a
                        // right, and only if such permissions exist. The ids it returns are added
                        // without duplicates.
                        if (hasRightIds.size()<idsArr.length && !CollectionUtils.isEmpty(buttonMatrixPermissions)) {
                            List<Permission> matrixPermissions = new ArrayList<>(buttonMatrixPermissions.size());
                            buttonMatrixPermissions.forEach(bp -> {
                                Permission permission = new Permission();
                                permission.setId(bp.getId());
                                permission.setOrgType(ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()));
                                // An unparsable content becomes org id -1, the same default used
                                // for the other permission types.
                                permission.setOrgId(Util.getLongValue(bp.getContent(),-1l));
                                permission.setConditionData(bp.getConditionData());
                                permission.setMatrixConditionData(bp.getMatrixConditionData());
                                permission.setMatrixValueRelation(bp.getMatrixValueRelation());
                                permission.setBelongId(obj.getId());
                                matrixPermissions.add(permission);
                            });
                            List<Long> idList = Arrays.stream(idsArr).collect(Collectors.toList());
                            List<Long> conformMatrixDatas = dataSqlUtil.conformMatrixDatas(obj.getId(),idList,matrixPermissions,user);
                            conformMatrixDatas.forEach( confId -> {
                                if(!hasRightIds.contains(confId)){
                                    hasRightIds.add(confId);
                                }
                            });
                        }

                        // 就是因为可能都是继承更新的 所以在遍历一下
                        List<Long> needCheckInheritUpdate = new ArrayList<>();
                        // Rows meeting the condition but without a right are set to false first.
                        // They are then given a second chance through inheritUpdate.
                        for (Long aLong : conformConditionIds) {
                            if (hasRightIds.contains(aLong)) {
                                Boolean isshow = Util.emptyOr(sysHideFlag.get(aLong),true);
                                if(isshow){
                                    showButtonMap.put(aLong, true);
                                }
                                allShowButton.put(button.getId(), showButtonMap);
                                if (Util.isNotEmpty(buttonHideVoMap)) {
                                    ButtonHideVo buttonHideVo = Util.emptyOr(buttonHideVoMap.get(aLong), new ButtonHideVo());
                                    buttonHideVo.setHasRight(true);
                                    buttonHideVoMap.put(aLong, buttonHideVo);
                                    hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                                }
                            } else {
                                // 将无权限的设置为false
                                showButtonMap.put(aLong, false);
                                allShowButton.put(button.getId(), showButtonMap);

                                needCheckInheritUpdate.add(aLong);
                            }
                        }

                        disContentIds.forEach(id -> {
                            showButtonMap.put(id, false);
                            allShowButton.put(button.getId(), showButtonMap);
                        });

                        // Each row left without a right is checked against every inheritUpdate
                        // permission, with the row id passed so the right can depend on that row's
                        // data.
                        if (!CollectionUtils.isEmpty(needCheckInheritUpdate) && !CollectionUtils.isEmpty(inheritUpdateList)) {
                            needCheckInheritUpdate.forEach(aLong -> {
                                inheritUpdateList.forEach(bp -> {
                                    SimpleBaseRight simpleBaseRight = new SimpleBaseRight(bp.getRelation(),
                                            ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()),
                                            Long.valueOf(Util.getLongValue(bp.getContent(), -1L)), user,
                                            bp.getContainExtra(), aLong, bp.getMaxShowlevel(),
                                            bp.getMinShowlevel() , bp.getJobLevel(),bp.getJobLevelText(),
                                            bp.getOrgVirtualType(),bp.getOrgVirtualTypeSpan(),bp.getRoleLevel());

                                    if (baseRightUtil.checkSimpleBaseRight(simpleBaseRight)) {
                                        // An inheritUpdate permission that also carries a
                                        // condition grants the row only if that same permission's
                                        // condition matched the row.
                                        if (!(bp.getConditionId() == null || bp.getConditionId() == 0L) || !Util.isEmpty(bp.getConditionData())) {
                                            // 判断相同的权限配置id
                                            List<Map<String, Object>> hasRightMaps = Optional.ofNullable(condPermissionToIds.get(bp.getId())).orElse(new ArrayList<>());

                                            List<Long> tempHasRightIds = hasRightMaps.stream()
                                                    .map(hasRightMap -> Util.getLongValue(Util.null2String(hasRightMap.get("id"))))
                                                    .collect(Collectors.toList());

                                            if (tempHasRightIds.contains(aLong)) {
                                                Boolean isshow = Util.emptyOr(sysHideFlag.get(aLong),true);
                                                if (isshow) {
                                                    showButtonMap.put(aLong, true);
                                                }
                                                allShowButton.put(button.getId(), showButtonMap);
                                                if (Util.isNotEmpty(buttonHideVoMap)) {
                                                    ButtonHideVo buttonHideVo = Util.emptyOr(buttonHideVoMap.get(aLong), new ButtonHideVo());
                                                    buttonHideVo.setHasRight(true);
                                                    buttonHideVoMap.put(aLong, buttonHideVo);
                                                    hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                                                }
                                            } else {
                                                showButtonMap.put(aLong, false);
                                                allShowButton.put(button.getId(), showButtonMap);
                                            }
                                        } else {
                                            Boolean isshow = Util.emptyOr(sysHideFlag.get(aLong),true);
                                            if (isshow) {
                                                showButtonMap.put(aLong, true);
                                            }
                                            allShowButton.put(button.getId(), showButtonMap);
                                            if (Util.isNotEmpty(buttonHideVoMap)) {
                                                ButtonHideVo buttonHideVo = Util.emptyOr(buttonHideVoMap.get(aLong), new ButtonHideVo());
                                                buttonHideVo.setHasRight(true);
                                                buttonHideVoMap.put(aLong, buttonHideVo);
                                                hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                                            }
                                        }
                                    } else {
                                        // A failed inheritUpdate check writes false. Because every
                                        // inheritUpdate permission runs in turn, the last one
                                        // checked for a row decides its final value.
                                        showButtonMap.put(aLong, false);
                                        allShowButton.put(button.getId(), showButtonMap);
                                    }
                                });
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and whatever was built before it is returned, so buttons not
            // yet processed are simply absent.
            log.error("isShowButton报错", e);
            return allShowButton;
        }finally {
            PhysicalTableFieldsUtil.MODULE_FIELDS_CACHE.remove();
        }
        return allShowButton;
    }

}
