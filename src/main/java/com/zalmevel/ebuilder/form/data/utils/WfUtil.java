/*
 * Builds the map a form data page needs to decide whether the viewer may see or edit one record
 * and which buttons to show. The single public entry point first chooses between two paths by the
 * monitor flag. The normal path takes rights from permission terms, the linked workflow request
 * and the follow state, and fetches and filters buttons for type "0" or "2". The monitor path
 * takes rights and allowed custom button ids from a monitor-rights check. Both paths put hasRight,
 * buttons, isExist and objId into the map.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.cmd.monitorlist.CheckMonitorRightCmd;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.entity.monitorlist.MonitorRightEntity;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.app.AppUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.enums.ModuleEnum;
import com.zalmevel.ebuilder.form.common.utils.ModuleUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.sdk.dto.GetButtonDto;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Spring singleton whose per-call state lives only in local variables, so one instance can serve
 * concurrent requests.
 */
@Component
public class WfUtil {

    private static final Logger logger = LoggerFactory.getLogger(WfUtil.class);

    @Autowired
    private PermissionUtils permissionUtils;
    @Autowired
    private EmployeeUtil employeeUtil;
    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private AppUtil appUtil;
    @Autowired
    private DataUtil dataUtil;
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;
    /**
     * Used only on the monitor path, where it replaces permission terms as the source of rights
     * and allowed custom button ids.
     */
    @Autowired
    private CheckMonitorRightCmd checkMonitorRightCmd;

    /**
     * Passes an empty data map to the full overload, so layoutId resolves to null there.
     */
    public Map<String, Object> getWfInfo(Obj obj, Long dataId, SimpleEmployee user, String type, boolean bigtable_rights, String from_notice, boolean quickEdit, boolean isMobile, boolean monitor) {
        return this.getWfInfo(obj, dataId, user, type, bigtable_rights, from_notice, quickEdit, isMobile, monitor, new HashMap());
    }

    /**
     * Both type and from_notice are dereferenced with equals, so type must be non-null.
     * from_notice must be non-null whenever a non-monitor call ends without a right. A type other
     * than "0" or "2" returns hasRight false and an empty button list.
     */
    public Map<String, Object> getWfInfo(Obj obj, Long dataId, SimpleEmployee user, String type, boolean bigtable_rights, String from_notice, boolean quickEdit, boolean isMobile, boolean monitor, Map<String, Object> data) {
        Map<String, Object> result = new HashMap();
        Long objId = obj.getId();
        String objCode = "ebuilderform";
        // Only a matterSingle value of 1 adds matterModule. For example, obj id 42 yields
        // "ebuilderform_42". Otherwise the key is absent from the map.
        if (Objects.nonNull(obj.getMatterSingle()) && obj.getMatterSingle() == 1) {
            objCode = objCode + "_" + objId;
            result.put("matterModule", objCode);
        }

        obj.getEnableComment();
        result.put("enableComment", obj.getEnableComment());
        result.put("viewType", obj.getTableType());
        if (!monitor) {
            logger.info("getWfInfo>>objId={},dataId={},TenantKey={}", new Object[]{objId, dataId, user.getTenantKey()});
            // The returned term list is changed in place below, so it must accept add.
            List<String> terms = this.permissionUtils.getWFRights(objId, dataId, user);
            // The bigtable_rights flag grants read even when the permission check did not.
            if (!terms.contains("wf_read") && bigtable_rights) {
                terms.add("wf_read");
            }

            boolean isQuickEdit = false;
            // Quick edit applies only to the show page ("0"), and only when both the caller asked
            // for it and the user holds wf_update.
            if (type.equals("0") && quickEdit && terms.contains("wf_update")) {
                isQuickEdit = true;
            }

            result.put("isQuickEdit", isQuickEdit);
            logger.info("getWfInfo>>rights={}", StringUtils.join(terms.toArray(), ","));
            boolean hasRight = false;
            List<ButtonWithAction> hasInChange = new ArrayList();
            boolean flowCanView = false;

            // Any failure while looking up or checking the workflow request is logged and leaves
            // flowCanView false, so workflow visibility can only widen access, never block it.
            // View authority is checked for employeeUtil's current user, with isCreate "0" and the
            // request id taken from the lookup.
            try {
                Map<String, String> flow = this.ebuilderFlowForFormService.getFlowIdAndFlowStatusByDataId(obj.getAppId(), user.getTenantKey(), dataId);
                if (Objects.nonNull(flow)) {
                    Map<String, Object> p = new HashMap();
                    p.put("requestId", Util.null2String(flow.get("requestId")));
                    p.put("isCreate", "0");
                    flowCanView = this.ebuilderFlowForFormService.verifyRequestViewAuthority(obj.getAppId(), this.employeeUtil.getCurrentUser(), p);
                }
            } catch (Exception e) {
                logger.error("error", e);
            }

            logger.info("getWfInfo>>flowCanView={}", flowCanView);
            // The layout id comes from the optional data map; without it the button lookup
            // receives null.
            Long layoutId = data.get("layoutId") == null ? null : Util.getLongValue(data.get("layoutId"));
            TerminalType terminalType = isMobile ? TerminalType.MOBILE : TerminalType.PC;
            GetButtonDto getButtonDto = new GetButtonDto(false, false, false, false, layoutId, terminalType);
            if (type.equals("0")) {
                // On the show page, either read permission or workflow view authority is enough.
                if (terms.contains("wf_read") || flowCanView) {
                    hasRight = true;
                }

                ButtonType[] buttonTypes;
                if (hasRight) {
                    buttonTypes = new ButtonType[]{ButtonType.FORM_SHOW, ButtonType.CUSTOM, ButtonType.GOVERN, ButtonType.FOLLOW, ButtonType.MATTERFORWARD, ButtonType.EXTERNALSHARE, ButtonType.EXPORTPDF, ButtonType.VIEWWORKFLOW, ButtonType.GROUPCHAT};
                    hasInChange = this.buttonService.getButtonWithActions(buttonTypes, objId, Util.null2String(dataId), "show_form", user, getButtonDto);
                    boolean isCurrentFollow = this.dataDao.existsFollowData(user.getEmployeeId(), Util.null2String(dataId), user.getTenantKey()) > 0L;
                    boolean isUseMyModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.watch, user.getTenantKey());
                    Iterator<ButtonWithAction> buttonIterator = hasInChange.iterator();

                    ButtonWithAction item;
                    // Hide follow/unfollow depending on the current follow state and whether the watch module is enabled
                    while (buttonIterator.hasNext()) {
                        item = buttonIterator.next();
                        boolean hideFollow = isCurrentFollow && item.getButtonKey().equals("follow") || !isCurrentFollow && item.getButtonKey().equals("unfollow") || !isUseMyModule && ButtonUtils.isFollowButton(item.getButtonKey());
                        item.setHidden(hideFollow);
                    }

                    hasInChange = hasInChange.stream().filter((buttonWithAction) -> {
                        // Drops buttons without an id as well as copy and cancel. Edit is dropped
                        // without wf_update and delete without wf_delete. Print bypasses all of
                        // these rules and survives exactly when the request is not mobile.
                        boolean show = buttonWithAction.getId() != null && !buttonWithAction.getButtonKey().equals("copy") && !buttonWithAction.getButtonKey().equals("cancel") && (terms.contains("wf_update") || !buttonWithAction.getButtonKey().equals("edit")) && (terms.contains("wf_delete") || !buttonWithAction.getButtonKey().equals("delete"));
                        if (buttonWithAction.getButtonKey().equals("print")) {
                            return !isMobile ? true : false;
                        } else {
                            return show;
                        }
                    }).collect(Collectors.toList());
                    // In quick edit the show page's edit button is replaced by the edit page's own
                    // buttons merged into the same list.
                    if (isQuickEdit) {
                        hasInChange = hasInChange.stream().filter((buttonWithAction) -> {
                            return !Util.null2String(buttonWithAction.getButtonKey()).equals("edit");
                        }).collect(Collectors.toList());
                        buttonTypes = new ButtonType[]{ButtonType.FORM_EDIT, ButtonType.CUSTOM, ButtonType.GOVERN, ButtonType.MATTERFORWARD, ButtonType.EXTERNALSHARE, ButtonType.EXPORTPDF};
                        List<ButtonWithAction> newEditBtnList = this.buttonService.getButtonWithActions(buttonTypes, objId, Util.null2String(dataId), "edit_form", user, getButtonDto);
                        newEditBtnList = newEditBtnList.stream().filter((buttonWithAction) -> {
                            // editSave needs wf_update. isQuickEdit already implies it, so here
                            // this only removes buttons lacking an id.
                            return buttonWithAction.getId() != null && (terms.contains("wf_update") || !buttonWithAction.getButtonKey().equals("editSave"));
                        }).collect(Collectors.toList());
                        List<String> showBtnIds = hasInChange.stream().map(ButtonWithAction::getId).collect(Collectors.toList());
                        newEditBtnList = newEditBtnList.stream().filter((buttonWithAction) -> {
                            // Buttons whose id already appears in the show list are skipped so
                            // merged entries are not duplicated, and goBack is excluded.
                            return !showBtnIds.contains(buttonWithAction.getId()) && !Util.null2String(buttonWithAction.getButtonKey()).equals("goBack");
                        }).collect(Collectors.toList());
                        hasInChange.addAll(newEditBtnList);
                    }

                    // Buttons with a null showOrder come first, then ascending order. For example,
                    // orders 3, null, 1 become null, 1, 3.
                    hasInChange = hasInChange.stream().sorted(Comparator.comparing(ButtonWithAction::getShowOrder, Comparator.nullsFirst(Integer::compareTo))).collect(Collectors.toList());
                }
            } else if (type.equals("2")) {
                // The edit page requires wf_update; workflow view authority does not count here.
                if (terms.contains("wf_update")) {
                    hasRight = true;
                }

                ButtonType[] buttonTypes;
                if (hasRight) {
                    // Unlike the show page, FORM_SHOW and FORM_EDIT buttons are fetched together
                    // for the edit_form page, and VIEWWORKFLOW is not requested.
                    buttonTypes = new ButtonType[]{ButtonType.FORM_SHOW, ButtonType.FORM_EDIT, ButtonType.CUSTOM, ButtonType.GOVERN, ButtonType.MATTERFORWARD, ButtonType.EXTERNALSHARE, ButtonType.EXPORTPDF, ButtonType.FOLLOW, ButtonType.GROUPCHAT};
                    hasInChange = this.buttonService.getButtonWithActions(buttonTypes, objId, Util.null2String(dataId), "edit_form", user, getButtonDto);
                    boolean isCurrentFollow = this.dataDao.existsFollowData(user.getEmployeeId(), Util.null2String(dataId), user.getTenantKey()) > 0L;
                    boolean isUseMyModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.watch, user.getTenantKey());
                    Iterator<ButtonWithAction> buttonIterator = hasInChange.iterator();

                    ButtonWithAction item;

                    while (buttonIterator.hasNext()) {
                        item = buttonIterator.next();
                        boolean hideFollow = isCurrentFollow && item.getButtonKey().equals("follow") || !isCurrentFollow && item.getButtonKey().equals("unfollow") || !isUseMyModule && ButtonUtils.isFollowButton(item.getButtonKey());
                        item.setHidden(hideFollow);
                    }

                    hasInChange = hasInChange.stream().filter((buttonWithAction) -> {
                        // Unlike the show page, cancel is kept and edit is not filtered. editSave
                        // needs wf_update, which hasRight already guarantees. Print again depends
                        // only on the mobile flag.
                        boolean show = buttonWithAction.getId() != null && !buttonWithAction.getButtonKey().equals("copy") && (terms.contains("wf_update") || !buttonWithAction.getButtonKey().equals("editSave")) && (terms.contains("wf_delete") || !buttonWithAction.getButtonKey().equals("delete"));
                        if (buttonWithAction.getButtonKey().equals("print")) {
                            return !isMobile ? true : false;
                        } else {
                            return show;
                        }
                    }).collect(Collectors.toList());
                }
            }

            // On mobile, share buttons are removed after every other filter, on either page type.
            if (isMobile) {
                hasInChange = hasInChange.stream().filter((b) -> {
                    return !Util.null2String(b.getButtonKey()).equals("share");
                }).collect(Collectors.toList());
            }

            result.put("hasRight", hasRight);
            // Only a notice-originated show-page request that lacks a right gets the apply prompt
            // data (showApply, objId, dataId, title).
            if (!hasRight && from_notice.equals("1") && type.equals("0")) {
                result.put("showApply", true);
                result.put("objId", Util.null2String(objId));
                result.put("dataId", Util.null2String(dataId));
                result.put("title", obj.getName());
            }

            result.put("buttons", hasInChange);
            result.put("isExist", "true");
            result.put("objId", Util.null2String(obj.getId()));
        } else {
            MonitorRightEntity monitorRightEntity = this.checkMonitorRightCmd.getMonitorRightResult(dataId, obj, type, user);
            // Update right governs the edit page and read right every other type.
            boolean hasRight = Util.equals("2", type) ? monitorRightEntity.isDataUpdate() : monitorRightEntity.isDataRead();
            List<Long> buttonIds = monitorRightEntity.getButtonIds();
            List<ButtonWithAction> hasInChange = new ArrayList();
            if (hasRight) {
                GetButtonDto getButtonDto = new GetButtonDto(false, true, false, false);
                ButtonType[] buttonTypes;
                if (type.equals("0")) {
                    buttonTypes = new ButtonType[]{ButtonType.FORM_SHOW, ButtonType.CUSTOM};
                    hasInChange = this.buttonService.getButtonWithActions(buttonTypes, objId, Util.null2String(dataId), "show_form", user, getButtonDto);
                    hasInChange = hasInChange.stream().filter((buttonWithAction) -> {
                        // On the show page, keyless (custom) buttons survive only if their id is
                        // in the allowed list. Delete survives only with the delete right, and
                        // edit only with the update right. For example, with buttonIds [7], a
                        // custom button "7" stays and custom button "8" is dropped.
                        return Util.isEmpty(buttonWithAction.getButtonKey()) && buttonIds.contains(Util.getLongValue(buttonWithAction.getId())) || monitorRightEntity.isDataDelete() && Util.null2String(buttonWithAction.getButtonKey()).equals("delete") || monitorRightEntity.isDataUpdate() && Util.null2String(buttonWithAction.getButtonKey()).equals("edit");
                    }).collect(Collectors.toList());
                } else if (type.equals("2")) {
                    buttonTypes = new ButtonType[]{ButtonType.FORM_EDIT, ButtonType.CUSTOM};
                    hasInChange = this.buttonService.getButtonWithActions(buttonTypes, objId, Util.null2String(dataId), "edit_form", user, getButtonDto);
                    hasInChange = hasInChange.stream().filter((buttonWithAction) -> {
                        // On the edit page, editSave and cancel always survive, and custom buttons
                        // survive only if their ids are allowed. No sorting or mobile filtering is
                        // applied on this path.
                        return Util.isEmpty(buttonWithAction.getButtonKey()) && buttonIds.contains(Util.getLongValue(buttonWithAction.getId())) || Util.null2String(buttonWithAction.getButtonKey()).equals("editSave") || Util.null2String(buttonWithAction.getButtonKey()).equals("cancel");
                    }).collect(Collectors.toList());
                }
            }

            result.put("hasRight", hasRight);
            result.put("buttons", hasInChange);
            result.put("isExist", "true");
            result.put("objId", Util.null2String(obj.getId()));
        }

        return result;
    }
}
