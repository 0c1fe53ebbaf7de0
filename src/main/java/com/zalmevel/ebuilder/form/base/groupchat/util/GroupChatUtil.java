/*
 * Collects what a group chat needs for one form data record: the employees named by the creator
 * and updater system fields, the employees picked in employee-type form fields (main-form or
 * sub-form details), and a group name taken from a chosen system field. It also checks whether a
 * user is in the IM group tied to an entity. It builds a default "create group chat" button action
 * whose payload is a JSON group-chat configuration. getFormFieldSimpleEmployees relies on
 * getFormDataDetails to choose the fields first. The instance methods share only the injected
 * services, and the static builders use no bean state.
 */
package com.zalmevel.ebuilder.form.base.groupchat.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupChatFieldDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupRespDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.IssueGroupChatDTO;
import com.zalmevel.ebuilder.form.base.groupchat.enums.GroupChatTypeEnum;
import com.zalmevel.ebuilder.form.base.groupchat.facade.EbuilderGroupChatHandle;
import com.zalmevel.ebuilder.form.base.groupchat.facade.GroupChatHandleHolder;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.rpc.MsgPermissionRestRpcService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GroupChatUtil {
    public static final Logger logger = LoggerFactory.getLogger(GroupChatUtil.class);
    public static final String LOCK_KEY = "groupChat";

    @Autowired
    DataDao dataDao;
    @Autowired
    FormAPIService formAPIService;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private MsgPermissionRestRpcService msgPermissionRestRpcService;
    @Autowired
    private GroupChatHandleHolder groupChatHandleHolder;

    /**
     * 返回 creatorId : creator
     *
     * @param tenantKey
     * @param dataId
     * @param systemFieldSet
     * @return
     */
    @NotNull
    public Map<Long, List<SimpleEmployee>> getSystemEmpoyees(String tenantKey, Long dataId, Set<Long> systemFieldSet) {
        //存放返回的结果
        Map<Long, List<SimpleEmployee>> systemFieldId2EmployeeListMap = new HashMap<>();
        // 获取系统字段
        List<EbdfData> systemFieldValueByFormDataIds = dataDao.getSystemFieldValueByFormDataIds(Collections.singletonList(dataId), tenantKey);
        EbdfData systemData;

        if (Util.isEmpty(systemFieldValueByFormDataIds)) {
            // When no row exists for the id, an empty EbdfData stands in, so the creator and
            // updater checks below run on an object instead of null and simply add nothing.
            systemData = new EbdfData();
        } else {
            systemData = systemFieldValueByFormDataIds.get(0);
        }
        List<Long> systemEmployeeIdList = new ArrayList<>();
        // 获取创建人
        Long creatorFieldId = SystemFieldEnum.creator.getFieldId();
        Long updaterFieldId = SystemFieldEnum.updater.getFieldId();
        // An id is collected only when its system field was requested and the record has a value,
        // e.g. a request for the creator only, on a record with creator 7 and updater 9, yields
        // [7].
        if (systemFieldSet.contains(creatorFieldId) && Util.isNotEmpty(systemData.getCreator())) {
            systemEmployeeIdList.add(systemData.getCreator());
        }
        if (systemFieldSet.contains(updaterFieldId) && Util.isNotEmpty(systemData.getUpdater())) {
            systemEmployeeIdList.add(systemData.getUpdater());
        }

        if (!systemEmployeeIdList.isEmpty()) {
            // Creator and updater are often the same person, so duplicates are removed before the
            // single batch lookup.
            List<Long> disEmployeeIdList = systemEmployeeIdList.stream().distinct().collect(Collectors.toList());
            List<SimpleEmployee> employees = hrmCommonEmployeeService.getEmployeeByIds(disEmployeeIdList, tenantKey);
            // Collectors.toMap throws IllegalStateException if the service returns two employees
            // with the same id, and an id the service does not return makes the later get yield
            // null.
            Map<Long, SimpleEmployee> simpleEmployeeMap = employees.stream().collect(Collectors.toMap(SimpleEmployee::getEmployeeId, Function.identity()));

            //有创建人系统字段
            if (systemFieldSet.contains(creatorFieldId) && Util.isNotEmpty(systemData.getCreator())) {

                // The same condition as above is repeated so each requested field maps to a
                // one-element list. When creator and updater are one person, both keys hold that
                // same employee.
                systemFieldId2EmployeeListMap.put(creatorFieldId, Collections.singletonList(simpleEmployeeMap.get(systemData.getCreator())));
            }
            //有更新人系统字段
            if (systemFieldSet.contains(updaterFieldId) && Util.isNotEmpty(systemData.getUpdater())) {
                systemFieldId2EmployeeListMap.put(updaterFieldId, Collections.singletonList(simpleEmployeeMap.get(systemData.getUpdater())));

            }
        }

        return systemFieldId2EmployeeListMap;
    }

    /**
     * 封装数据明细和常规明细
     *
     * @param user
     * @param obj
     * @param formDataId
     * @param hasSubFormField
     * @param memberFieldIds
     * @return
     */
    @NotNull
    public List<FormDataDetail> getFormDataDetails(SimpleEmployee user, Obj obj, Long formDataId, boolean hasSubFormField, List<Long> memberFieldIds) {
        // With no member fields chosen there is nothing to look up, so no details and in turn no
        // employees result.
        if (Util.isEmpty(memberFieldIds)) {
            return Collections.emptyList();
        }
        //取出所有的明细字段
        List<FormDataDetail> formDataDetailList = new ArrayList<>();
        if (hasSubFormField) {
            // With sub-form fields in play, the whole record is loaded with all its details,
            // because the field-filtered call in the else branch is used only when there are no
            // sub-form fields.
            List<FormData> formDataList = formAPIService.listFormDataContainsDataDetailsByIds(Collections.singletonList(formDataId),
                    Util.getLongValue(obj.getFormId()), user);
            if (Util.isNotEmpty(formDataList)) {
                FormData formData = Optional.ofNullable(formDataList.get(0)).orElse(new FormData());
                List<FormDataDetail> allFieldDetailList = Optional.ofNullable(formData.getDataDetails()).orElse(new ArrayList<>());
                // Only details whose field is an Employee component are kept, since only those
                // carry employee ids in their options.
                List<FormDataDetail> employeeFieldDetail = allFieldDetailList.stream().filter(s -> ComponentKeyAndDesc.Employee.getComponentKey().equals(s.getFormField().getComponentKey())).collect(Collectors.toList());
                formDataDetailList.addAll(employeeFieldDetail);
            }
            // 获取用户所用的明细字段
            HashSet<Long> fieldSet = new HashSet<>(memberFieldIds);
            // The employee details are then narrowed to the requested field ids. A detail lacking
            // a form field is tested as an empty FormField instead of failing.
            formDataDetailList = formDataDetailList.stream().filter(s -> {
                FormField formField = Optional.ofNullable(s.getFormField()).orElse(new FormField());
                return fieldSet.contains(formField.getId());
            }).collect(Collectors.toList());
        } else {
            // Without sub-form fields, the service filters by field id itself, and a null result
            // is treated as an empty list.
            formDataDetailList.addAll(Optional.ofNullable(formAPIService.listFormDataDetailByFormDataIdAndFieldIds(formDataId, memberFieldIds, user)).orElse(new ArrayList<>()));
        }
        return formDataDetailList;
    }

    /**
     * 返回全局符合条件的FormEmployee
     *
     * @param user
     * @param tenantKey
     * @param obj
     * @param formDataId
     * @param hasSubFormField
     * @param memberFieldIds
     * @return
     */
    public List<SimpleEmployee> getFormFieldSimpleEmployees(SimpleEmployee user, String tenantKey, Obj obj, Long formDataId, boolean hasSubFormField, List<Long> memberFieldIds) {
        List<FormDataDetail> formDataDetailList = getFormDataDetails(user, obj, formDataId, hasSubFormField, memberFieldIds);

        //提取具体的人员，对应的是dataOption里的数据
        List<Long> formEmployeeIds = formDataDetailList.stream()
                .flatMap(s -> Optional.ofNullable(s.getDataOptions()).orElse(new ArrayList<>()).stream())
                .map(s -> Util.getLongValue(s.getOptionId(), null)).filter(Util::isNotEmpty).distinct()
                .collect(Collectors.toList());
        // A null result from the employee service becomes an empty list, so callers never receive
        // null.
        List<SimpleEmployee> employeeByIds = Optional.ofNullable(hrmCommonEmployeeService.getEmployeeByIds(formEmployeeIds, tenantKey)).orElse(Collections.emptyList());
        return employeeByIds;
    }

    /**
     * 取群组名称
     *
     * @param data
     * @param fieldId
     * @param tenantKey
     * @return
     */
    public String getGroupName(EbdfData data, String fieldId, String tenantKey) {
        // The field id is translated to a system field key. Any key other than the five handled
        // below falls through to default, leaving an empty name.
        String fidName = FieldsUtil.getSystemKeyById(fieldId);
        String groupName = "";
        switch (fidName) {
            case "name":
                groupName = Util.null2String(data.getName());
                break;
            case "creator":
                // Creator and updater names need an employee lookup; if the employee is not found,
                // the group name stays empty.
                SimpleEmployee creator = hrmCommonEmployeeService.getEmployeeById(data.getCreator(), tenantKey);
                if (Util.isNotEmpty(creator)) {
                    groupName = Util.null2String(creator.getUsername());
                }
                break;
            case "create_time":
                // Times are rendered to minute precision in the pattern yyyy-MM-dd HH:mm.
                groupName = DateUtil.getDate(data.getCreateTime(), "yyyy-MM-dd HH:mm");
                break;
            case "update_time":
                groupName = DateUtil.getDate(data.getUpdateTime(), "yyyy-MM-dd HH:mm");
                break;
            case "updater":
                SimpleEmployee updater = hrmCommonEmployeeService.getEmployeeById(data.getUpdater(), tenantKey);
                if (Util.isNotEmpty(updater)) {
                    groupName = Util.null2String(updater.getUsername());
                }
                break;
            default:
                break;
        }
        return groupName;
    }

    /**
     * 鉴权逻辑
     *
     * @param entityId
     * @param weappAuthStr 前端权限
     * @param user
     * @return
     */
    public boolean checkImGroupAuth(String entityId, String weappAuthStr, SimpleEmployee user) {
        // An empty front-end permission string denies access before any group lookup is made.
        if (Util.isEmpty(weappAuthStr)) {
            return false;
        }
        // The IM handler is always used here, whatever other chat types the entity may have.
        EbuilderGroupChatHandle handile = groupChatHandleHolder.getHandile(GroupChatTypeEnum.IM);
        // 获取当前数据对应的群聊信息
        GroupRespDTO currentGroupChatIfExists = handile.getCurrentGroupChatIfExists(entityId, user);
        Map<GroupChatTypeEnum, String> groupChatMap = currentGroupChatIfExists.getGroupChatMap();
        // An entity with no group chat of any type cannot grant access.
        if (Util.isEmpty(groupChatMap)) {
            return false;
        }
        // 获取imGroupId
        String groupId = groupChatMap.get(GroupChatTypeEnum.IM);
        // The result is whether the user is a member of the entity's IM group as reported by the
        // handler.
        return handile.checkEmployeeInGroupChat(groupId, user);
    }


    /**
     * 创建事项群聊的按钮
     *
     * @param tenantKey
     * @param buttonId
     * @param obj
     * @return
     */
    @Deprecated
    public static ButtonAction getDefaultButtonAction(String tenantKey, Long buttonId, Obj obj) {
        // Delegates to the id-based overload, using the object's creator as the action's creator.
        return getDefaultButtonAction(tenantKey, buttonId, obj.getCreator());
    }

    /**
     * 创建事项群聊的按钮
     *
     * @param tenantKey
     * @param buttonId
     * @param userId
     * @return
     */
    @NotNull
    public static ButtonAction getDefaultButtonAction(String tenantKey, Long buttonId, Long userId) {
        Timestamp createTime = DateUtils.getCurrentTimestamp();

        // The display name comes from the label with id 256511, with the Chinese text used as its
        // fallback.
        String buttonActionName = SystemEnv.getHtmlLabelName(256511L, "创建事项群聊");
        ButtonAction buttonAction = new ButtonAction();
        // A new id is generated on every call, so repeated calls yield separate actions, each
        // stamped with the current time.
        buttonAction.setId(IdGenerator.generate());
        buttonAction.setCreator(userId);
        buttonAction.setCreateTime(createTime);
        buttonAction.setName(buttonActionName);
        buttonAction.setTenantKey(tenantKey);
        buttonAction.setButtonId(buttonId);
        // The action is a system action that is enabled, shown first, opened with type "0" and has
        // a window size of 60.
        buttonAction.setActionType("system");
        buttonAction.setEnable(1);
        buttonAction.setShowOrder(0);
        buttonAction.setOpenType("0");
        buttonAction.setWindowSize(60.0F);
        IssueGroupChatDTO issueGroupChatDTO = getDefaultIssueGroupChatData();
        // The url field carries the JSON form of the default group-chat configuration rather than
        // an address.
        buttonAction.setUrl(JSONObject.toJSONString(issueGroupChatDTO));
        return buttonAction;
    }

    /**
     * 返回默认的数据
     *
     * @return IssueGroupChatDTO
     */
    public static IssueGroupChatDTO getDefaultIssueGroupChatData() {
        IssueGroupChatDTO dto = new IssueGroupChatDTO();
        List<GroupChatFieldDTO> memberDTOS = new ArrayList<>();
        // The creator is offered as a member source that is displayed and selected by default.
        GroupChatFieldDTO creatorMember = GroupChatFieldDTO.build().fieldId(SystemFieldEnum.creator.getFieldId().toString()).fieldName(SystemFieldEnum.creator.getI18ShowName()).isDisplay(1).defaultSelected(1).get();
        memberDTOS.add(creatorMember);
        // The updater is displayed as an option but has no default selection set, so only the
        // creator's members are preselected.
        GroupChatFieldDTO updaterMember = GroupChatFieldDTO.build().fieldId(SystemFieldEnum.updater.getFieldId().toString()).fieldName(SystemFieldEnum.updater.getI18ShowName()).isDisplay(1).get();
        memberDTOS.add(updaterMember);
        dto.setGroupChatMemberRange(memberDTOS);
        // The default chat type is IM, and the group is named from the system name field unless
        // changed.
        dto.setGroupChatType(GroupChatTypeEnum.IM);
        dto.setDefaultGroupFieldId(SystemFieldEnum.name.getFieldId().toString());
        dto.setDefaultGroupFieldName(SystemFieldEnum.name.getI18ShowName());
        return dto;
    }
}
