/*
 * Backs the form group-chat buttons. It reads the chat settings stored as JSON on a button action
 * and picks the matching chat-type handler from the holder. It either builds the data for the
 * create dialog itself or hands existence checks, creation and invitations to that handler.
 * getCreateGroupInfo is the heavy path: it filters the configured member fields against the
 * object's current employee fields, loads form field details and system-field employees, and
 * merges them into one entry per employee, with every field id recorded as a role and a headcount
 * per field. The private helpers fill the maps built in that method in place, and create and join
 * fall back to the IM type when none is given.
 */
package com.zalmevel.ebuilder.form.base.groupchat.service.impl;

import com.alibaba.druid.util.Utils;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.groupchat.dto.CreateGroupChatDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupChatFieldDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupChatQueryDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupEmpDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupRespDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.IssueGroupChatDTO;
import com.zalmevel.ebuilder.form.base.groupchat.enums.GroupChatTypeEnum;
import com.zalmevel.ebuilder.form.base.groupchat.facade.EbuilderGroupChatHandle;
import com.zalmevel.ebuilder.form.base.groupchat.facade.GroupChatHandleHolder;
import com.zalmevel.ebuilder.form.base.groupchat.service.GroupChatService;
import com.zalmevel.ebuilder.form.base.groupchat.util.GroupChatUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GroupChatServiceImpl implements GroupChatService {

    private static final Logger log = LoggerFactory.getLogger(GroupChatServiceImpl.class);

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private ButtonActionDao buttonActionDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private GroupChatUtil chatUtil;

    @Autowired
    private DataDao dataDao;

    /**
     * Maps each GroupChatTypeEnum to the handler for that chat backend; every public method gets
     * its handler here.
     */
    @Autowired
    private GroupChatHandleHolder groupChatHandleHolder;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * 判断群聊是否存在
     *
     * @param groupChatQueryDTO
     * @param user
     * @return 创建信息是否有值 有值表示已经存在
     */
    @Override
    public CreateGroupChatDTO checkGroupExist(GroupChatQueryDTO groupChatQueryDTO, SimpleEmployee user) {
        String tenantKey = user.getTenantKey();
        String dataIdStr = groupChatQueryDTO.getDataId();
        Long buttonId = groupChatQueryDTO.getButtonId();
        Long actionId = groupChatQueryDTO.getActionId();
        Long dataId = Util.getLongValue(dataIdStr);
        // The chat type comes from the settings stored on the button action, not from the request,
        // so the handler asked is the one the button is configured for.
        IssueGroupChatDTO groupChatDTO = getIssueGroupChatDTO(tenantKey, buttonId, actionId);
        GroupChatTypeEnum groupChatType = groupChatDTO.getGroupChatType();
        EbuilderGroupChatHandle handile = groupChatHandleHolder.getHandile(groupChatType);
        // The handler is queried with the raw data id string; a chat only counts as existing when
        // the returned map holds a non-empty value under this exact type.
        GroupRespDTO groupRespDTO = handile.getCurrentGroupChatIfExists(groupChatQueryDTO.getDataId(), user);
        Map<GroupChatTypeEnum, String> groupChatMap = groupRespDTO.getGroupChatMap();
        CreateGroupChatDTO result = new CreateGroupChatDTO();
        // When no chat exists, the returned DTO has neither map set, which is how callers see that
        // the chat has not been created yet.
        if (Util.isNotEmpty(groupChatMap) && Util.isNotEmpty(groupChatMap.get(groupChatType))) {
            result.setGroupChatMap(groupChatMap);
            // 判断我是否在群聊中
            boolean inGroupChat = handile.checkEmployeeInGroupChat(groupChatMap.get(groupChatType), user);
            // curUserInMap is only filled for a member; a non-member gets the chat map but a null
            // membership map, not a false entry.
            if (inGroupChat) {
                HashMap<GroupChatTypeEnum, Boolean> inMap = new HashMap<>();
                inMap.put(groupChatType, true);
                result.setCurUserInMap(inMap);
            }
        }
        return result;
    }

    /**
     * <p>
     * 获取创建IM群聊信息
     * </p>
     *
     * @param groupChatQueryDTO 生成的实体信息
     * @param user              当前用户
     * @return com.zalmevel.ebuilder.form.base.groupchat.dto.CreateGroupChatDTO
     */
    @Override
    public CreateGroupChatDTO getCreateGroupInfo(GroupChatQueryDTO groupChatQueryDTO, SimpleEmployee user) {
        String tenantKey = user.getTenantKey();
        Long objId = groupChatQueryDTO.getObjId();
        String dataIdStr = groupChatQueryDTO.getDataId();
        Long buttonId = groupChatQueryDTO.getButtonId();
        Long actionId = groupChatQueryDTO.getActionId();
        Long dataId = Util.getLongValue(dataIdStr);
        // Callers may leave objId out; it is then looked up from the data id so the object and its
        // fields can be loaded.
        if (objId == null) {
            objId = objDao.getObjIdByDataId(tenantKey, dataId);
        }
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        IssueGroupChatDTO groupChatDTO = getIssueGroupChatDTO(tenantKey, buttonId, actionId);
        String defaultGroupFieldId = groupChatDTO.getDefaultGroupFieldId();
        // An empty name field id means no default group name. A system field id is read from the
        // data row below; any other id is read later from the form field details.
        boolean isNameNotNull = Util.isNotEmpty(defaultGroupFieldId);
        boolean isNameFieldSystem = SystemFieldEnum.checkSystemField(defaultGroupFieldId);
        String groupName = null;
        CreateGroupChatDTO result = new CreateGroupChatDTO();
        if (isNameFieldSystem) {
            EbdfData systemFieldValueById = dataDao.getSystemFieldValueById(dataId, tenantKey);
            SystemFieldEnum fieldEnum = SystemFieldEnum.getFieldByIdOrName(defaultGroupFieldId);
            // Example: if the name field is the id system field and the data id is 42, groupName
            // becomes "42"; any other system field gives the row's name. The title is set from the
            // row name only on this branch.
            switch (fieldEnum) {
                case id:
                    // 如果是ID字段取数据ID
                    groupName = Util.null2String(systemFieldValueById.getId());
                    break;
                default:
                    // 其余系统字段取数据名称
                    groupName = systemFieldValueById.getName();
            }
            result.setTitle(systemFieldValueById.getName());
        }
        result.setObjId(objId);
        result.setDataId(dataIdStr);
        List<GroupChatFieldDTO> groupChatMemberRange = Optional.ofNullable(groupChatDTO.getGroupChatMemberRange()).orElse(Collections.emptyList());

        // 当前对象中有效的员工组件字段id集合，用于过滤已失效的成员范围字段
        Set<String> effectiveEmployeeFieldSet = fieldPublicDao.getFields(objId, tenantKey)
                .stream().filter(s -> ComponentKeyAndDesc.Employee.getComponentKey()
                        .equals(s.getComponentKey()))
                .map(s -> Util.null2String(s.getId())).collect(Collectors.toSet());

        // A configured member field is kept only if it is still an employee component on the
        // object or is a system field, so deleted or retyped fields drop out of both the dialog
        // and the counts.
        groupChatMemberRange = groupChatMemberRange.stream()
                .filter(s -> effectiveEmployeeFieldSet.contains(s.getFieldId())
                        || SystemFieldEnum.checkSystemField(s.getFieldId() + ""))
                .collect(Collectors.toList());
        result.setGroupChatFields(groupChatMemberRange);
        // Sub-form fields live in child rows, so this flag tells the detail query to load those
        // rows as well.
        boolean hasSubFormField = groupChatMemberRange.stream().anyMatch(s -> Util.isNotEmpty(s.getSubFormId()));
        // 按是否是系统字段分组
        Map<Boolean, List<Long>> isSystemFieldListMap = groupChatMemberRange.stream()
                .map(e -> Util.getLongValue(e.getFieldId()))
                .collect(Collectors.groupingBy(s -> SystemFieldEnum.checkSystemField(s + "")));
        // 真实表单字段集合
        List<Long> formMemberFieldIds = Optional.ofNullable(isSystemFieldListMap.get(false)).orElse(new ArrayList<>());
        // Decides which id the detail query uses, see getFormDataId.
        boolean isPhysicalTable = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
        Long formDataId = getFormDataId(tenantKey, isPhysicalTable, dataId);
        // A non-system name field is fetched together with the member fields, so its content can
        // become the group name without a second query.
        if (!isNameFieldSystem && isNameNotNull) {
            formMemberFieldIds.add(Util.getLongValue(defaultGroupFieldId));
        }
        // 数据详情
        List<FormDataDetail> formDataDetailList = chatUtil.getFormDataDetails(user, obj, formDataId, hasSubFormField, formMemberFieldIds);

        // 表单字段中选中的员工id
        List<Long> formEmployeeIds = formDataDetailList.stream()
                .flatMap(s -> Optional.ofNullable(s.getDataOptions()).orElse(new ArrayList<>()).stream())
                .map(s -> Util.getLongValue(s.getOptionId(), null))
                .filter(Util::isNotEmpty)
                .distinct()
                .collect(Collectors.toList());

        // When the name field has no detail row, an empty FormDataDetail stands in and its content
        // becomes the group name.
        if (!isNameFieldSystem && isNameNotNull) {
            FormDataDetail formDataDetail = formDataDetailList.stream()
                    .filter(s -> Objects.equals(s.getFormField().getId(), Util.getLongValue(defaultGroupFieldId)))
                    .findFirst().orElse(new FormDataDetail());
            groupName = formDataDetail.getContent();
        }
        result.setGroupName(groupName);
        List<SimpleEmployee> employees = Optional.ofNullable(
                hrmCommonEmployeeService.getEmployeeByIds(formEmployeeIds, tenantKey))
                .orElse(new ArrayList<>());
        // Collectors.toMap throws IllegalStateException if the service returns two employees with
        // the same id. Ids the service does not resolve are simply absent here and are skipped
        // later.
        Map<Long, SimpleEmployee> simpleEmployeeMap = employees.stream().collect(Collectors.toMap(SimpleEmployee::getEmployeeId, s -> s));
        // groupEmpDTOMap holds one entry per employee across all fields; fieldId2CountMap holds
        // how many people each field lists.
        Map<Long, GroupEmpDTO> groupEmpDTOMap = new HashMap<>(employees.size());
        // fieldId 		employeeCount
        Map<Long, Integer> fieldId2CountMap = new HashMap<>(groupChatMemberRange.size());
        // 从表单字段中缓存员工信息
        fullingRoleInfoAndCaculateTotalForFormFieldEmployee(formDataDetailList, simpleEmployeeMap, groupEmpDTOMap, fieldId2CountMap);
        // 系统字段id集合
        Set<Long> systemFieldSet = new HashSet<>(Optional.ofNullable(isSystemFieldListMap.get(true))
                .orElse(Collections.emptyList()));
        // 从系统字段缓存员工信息
        fullingRoleInfoAndCaculateTotalFormSystemFieldEmployee(tenantKey, dataId, groupEmpDTOMap, fieldId2CountMap, systemFieldSet);
        // 设置字段显示数量
        for (GroupChatFieldDTO groupChatFieldDTO : groupChatMemberRange) {
            // A field with no detail row and no system employees gets 0. Example: form field 101
            // with three options, one of which no employee resolves, plus a system field with two
            // employees gives totals 3 and 2, while the target list holds at most four people,
            // fewer if someone is in both.
            Long fieldId = Util.getLongValue(groupChatFieldDTO.getFieldId());
            groupChatFieldDTO.setTotal(fieldId2CountMap.getOrDefault(fieldId, 0));
        }
        // The order of the target list follows the HashMap, not the order of the configured
        // fields.
        List<GroupEmpDTO> values = new ArrayList<>(groupEmpDTOMap.values());
        result.setTargetEmpyees(values);
        return result;
    }

    /**
     * <p>
     * 创建群聊
     * </p>
     *
     * @param groupChatDTO
     * @param user
     * @return com.zalmevel.ebuilder.form.base.groupchat.dto.GroupRespDTO
     */
    @Override
    public GroupRespDTO createGroupChat(CreateGroupChatDTO groupChatDTO, SimpleEmployee user) {
        // A request without a type is treated as IM, the same default joinGroupChat uses.
        GroupChatTypeEnum groupChatType = groupChatDTO.getGroupChatType();
        if (Util.isEmpty(groupChatType)) {
            groupChatType = GroupChatTypeEnum.IM;
        }
        List<GroupEmpDTO> targetEmps = Optional.ofNullable(groupChatDTO.getTargetEmpyees()).orElse(new ArrayList<>());
        // Compares each entry's id with the string form of the current employee id and appends the
        // creator when no entry matches.
        boolean containsCurUser = targetEmps.stream().anyMatch(s -> Objects.equals(s.getId(), Util.null2String(user.getEmployeeId())));
        if (!containsCurUser) {
            GroupEmpDTO groupEmpDTO = GroupEmpDTO.convertGroupEmpDTO(user);
            targetEmps.add(groupEmpDTO);
        }
        // The defaulted type picks the handler, while the DTO itself still carries the type it
        // arrived with.
        EbuilderGroupChatHandle handile = groupChatHandleHolder.getHandile(groupChatType);
        GroupRespDTO groupChat = handile.createGroupChat(groupChatDTO, user);
        return groupChat;
    }

    /**
     * <p>
     * 邀请成员进入群聊
     * </p>
     *
     * @param typeEnum 群聊类型
     * @param buttonId 邀请成员按钮id
     * @param dataId 数据id
     * @param actionId 邀请成员按钮动作id
     * @param user 当前用户
     * @return com.zalmevel.ebuilder.form.base.groupchat.dto.GroupRespDTO
     */
    @Override
    public GroupRespDTO joinGroupChat(GroupChatTypeEnum typeEnum, Long buttonId, String dataId, Long actionId, SimpleEmployee user) {
        // Only the chat type gets a default here; the button, action and data ids go to the
        // handler as given.
        if (Util.isEmpty(typeEnum)) {
            typeEnum = GroupChatTypeEnum.IM;
        }
        EbuilderGroupChatHandle handile = groupChatHandleHolder.getHandile(typeEnum);
        return handile.joinEmployeeInGroupChat(buttonId, dataId, actionId, user);
    }

    /**
     * Walks each loaded field detail, stores its option count as that field's total and registers
     * each option's employee under the field id. Null details, details without a field and null
     * options are skipped. An option whose id is not in simpleEmployeeMap still counts toward the
     * total but adds no member.
     */
    private static void fullingRoleInfoAndCaculateTotalForFormFieldEmployee(List<FormDataDetail> formDataDetailList, Map<Long, SimpleEmployee> simpleEmployeeMap, Map<Long, GroupEmpDTO> groupEmpDTOMap, Map<Long, Integer> fieldId2CountMap) {
        for (FormDataDetail formDataDetail : formDataDetailList) {
            if (Util.isEmpty(formDataDetail)) {continue;}
            FormField formField = formDataDetail.getFormField();
            if (Util.isEmpty(formField)) {continue;}
            Long fieldId = formField.getId();
            List<FormDataOption> dataOptions = Optional.ofNullable(formDataDetail.getDataOptions()).orElse(Collections.emptyList());
            fieldId2CountMap.put(fieldId, dataOptions.size());
            for (FormDataOption dataOption : dataOptions) {
                if (Util.isEmpty(dataOption)) {continue;}
                Long curEmpId = Util.getLongValue(dataOption.getOptionId());
                SimpleEmployee curEmployee = simpleEmployeeMap.get(curEmpId);
                fullingRole(groupEmpDTOMap, Util.null2String(fieldId), curEmployee);
            }
        }
    }

    /**
     * System fields have no option rows, so their employees come from the util, keyed by system
     * field id. Each list's size becomes that field's total, and a null list counts as 0.
     */
    private void fullingRoleInfoAndCaculateTotalFormSystemFieldEmployee(String tenantKey, Long dataId, Map<Long, GroupEmpDTO> groupEmpDTOMap, Map<Long, Integer> fieldId2CountMap, Set<Long> systemFieldSet) {
        Map<Long, List<SimpleEmployee>> systemFieldId2EmployeeListMap = chatUtil.getSystemEmpoyees(tenantKey, dataId, systemFieldSet);
        for (Map.Entry<Long, List<SimpleEmployee>> entry : systemFieldId2EmployeeListMap.entrySet()) {
            Long fieldId = entry.getKey();
            List<SimpleEmployee> simpleEmployees = Optional.ofNullable(entry.getValue()).orElse(new ArrayList<>());
            fieldId2CountMap.put(entry.getKey(), simpleEmployees.size());
            for (SimpleEmployee simpleEmployee : simpleEmployees) {
                fullingRole(groupEmpDTOMap, Util.null2String(fieldId), simpleEmployee);
            }
        }
    }

    /**
     * Physical-table objects address their form data by the data id itself; for other objects the
     * mapped form data id is looked up through the data DAO.
     */
    private Long getFormDataId(String tenantKey, boolean isPhysicalTable, Long dataId) {
        Long formDataId;
        if (isPhysicalTable) {
            formDataId = dataId;
        } else {
            formDataId = dataDao.getFormDataId(tenantKey, dataId);
        }
        return formDataId;
    }


    /**
     * Settings are stored as JSON in the url column of a button action. An explicit action id
     * wins; if it yields nothing and a button id is given, the first action of type "system" is
     * used. With neither, the string stays null, and the annotation marks the parsed result as
     * possibly null.
     */
    @Nullable
    private IssueGroupChatDTO getIssueGroupChatDTO(String tenantKey, Long buttonId, Long actionId) {
        String issueGroupChatStr = null;
        if (Util.isNotEmpty(actionId)) {
            // 按钮动作配置
            ButtonAction actionById = buttonActionDao.getActionById(actionId, tenantKey);
            issueGroupChatStr = actionById.getUrl();
        }
        if (Util.isEmpty(issueGroupChatStr) && Util.isNotEmpty(buttonId)) {
            List<ButtonAction> actionList = buttonActionDao.getList(buttonId, tenantKey);
            for (ButtonAction buttonAction: actionList) {
                // 取第一个内置(system)按钮动作
                if (Utils.equals(buttonAction.getActionType(), "system")) {
                    issueGroupChatStr = buttonAction.getUrl();
                    break;
                }
            }
        }
        IssueGroupChatDTO groupChatDTO = JSONObject.parseObject(issueGroupChatStr, IssueGroupChatDTO.class);
        return groupChatDTO;
    }

    /**
     * Merges one employee into the shared map. The first time an employee is seen, an entry is
     * created from them; later sightings from other fields only add that field id as another role,
     * so someone in two fields appears once with two roles. A null employee is ignored.
     */
    private static void fullingRole(Map<Long, GroupEmpDTO> groupEmpDTOMap, String role, SimpleEmployee simpleEmployee) {
        if (Util.isEmpty(simpleEmployee)) {
            return;
        }
        Long employeeId = simpleEmployee.getEmployeeId();
        GroupEmpDTO groupEmpDTO = groupEmpDTOMap.computeIfAbsent(employeeId, v -> GroupEmpDTO.convertGroupEmpDTO(simpleEmployee));
        groupEmpDTO.addRole(role);
    }
}
