/*
 * Resolves who should receive a form reminder and turns stored form values into text for the
 * reminder message. transReceiver reads a TriggerRule's type and dispatches to one of the
 * getReceiverBy* methods. Those methods gather employee, department or subcompany ids through the
 * HRM services and virtual-dimension utilities, then fetch contact rows from MessageFormDataDao
 * within the rule's min and max show levels. Most paths end in getReceiverBean, which turns those
 * rows into ReceiverBean objects with one bean per id. The remaining public methods prepare
 * message content: replaceSpecialChar, getPhysicalValue with cleanTailZero, getValue, urlEncode
 * and getDetailDataList read or format field values.
 */
package com.zalmevel.ebuilder.form.remind;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.domain.virtual.HrmEmpVirtualLinkType;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.bean.ebform.entity.IdName;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.message.TriggerRule;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.NumberUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.message.dao.MessageFormDataDao;
import com.zalmevel.ebuilder.form.sdk.datavalue.EbFormSDKGetDataValues;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose only fields are injected collaborators and static compiled patterns, so it
 * keeps no per-call state and its methods can be called in any order.
 */
@Component
public class RemindObjParseUtil {

    private static final Logger log = LoggerFactory.getLogger(RemindObjParseUtil.class);
    /**
     * Matches a word wrapped in dollar signs, such as $name$, and captures the word without the
     * dollar signs.
     */
    private static final Pattern p = Pattern.compile("\\$(\\w+)\\$");
    /**
     * Matches a non-editable anchor that carries a data-id attribute and captures the anchor's
     * inner text; the string is compiled into p1 on the next line.
     */
    private static final String regex = "<a\\s*contenteditable=\"false\"\\s*data-id=[^>]*>([^<]*)</a>";
    private static final Pattern p1 = Pattern.compile(regex);
    /**
     * Captures the word-character value of a data-id attribute when its closing quote is directly
     * followed by the closing bracket.
     */
    private static final Pattern p2 = Pattern.compile("data-id=\"(\\w+)\">");

    /**
     * Supplies every contact row (id, email, mobile, wechat_employee) that getReceiverBean
     * converts, and also the field value and detail table lookups.
     */
    @Autowired
    private MessageFormDataDao messageFormDataDao;

    /**
     * Gives the manager, all managers, department, position, underlings and post or grade members
     * for a single employee id.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    /**
     * Walks the organisation tree: ordered superior departments of a department and child or
     * superior units of a subcompany.
     */
    @Autowired
    private HrmCommonDepartmentPlusService hrmCommonDepartmentPlusService;

    /**
     * Maps an employee to a subcompany and lists the employees of a subcompany.
     */
    @Autowired
    private HrmCommonEmployeePlusService hrmCommonEmployeePlusService;


    /**
     * Adds ids from virtual organisation dimensions, chosen by the orgVirtualType string, beside
     * the regular HRM structure.
     */
    @Autowired
    private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;

    /**
     * Used only by getPhysicalValue to turn multi-select option ids into names.
     */
    @Autowired
    private EbFormSDKGetDataValues ebFormSDKGetDataValues;
    /**
     * Loads the Obj whose form id getPhysicalValue needs for the name lookup.
     */
    @Autowired
    private ObjDao objDao;

    public String replaceSpecialChar(String str) {
        // System variables are resolved first, then HTML entities are unescaped; "&amp;" is
        // handled after "&lt;" and "&gt;", so "&amp;lt;" becomes "&lt;" rather than "<".
        str = SystemVariableParser.parse(str);
        str = str.replace("&lt;", "<");//小于
        str = str.replace("&gt;", ">");//大于
        str = str.replace("&amp;", "&");//and
        // A quote entity becomes the left curly quotation mark, not a straight double quote.
        str = str.replace("&quot;", "\u201c");//引号
        str = str.replace("&reg;", "®");//注册商标
        str = str.replace("&copy;", "©");//版权
        str = str.replace("&trade;", "™");//商标
        str = str.replace("&ensp;", " ");//半方大的空白
        str = str.replace("&emsp;", " ");//全方大的空白
        str = str.replace("&nbsp;", " ");//不断空格，用于在文本中增加空格
        str = str.replace("&mdash;", "—");//用于在文本中增加破折号
        return str;
    }

    /** 接受人解析 **/
    public List<ReceiverBean> transReceiver(TriggerRule rule, FormDataDetail formDataDetail, EbdfData ebdfData, String tenantKey) {
        int ruletype = rule.getRuletype();
        List<ReceiverBean> receiveList = new ArrayList<>();
        // The rule type picks the resolver. Types 1, 11 and 13 all call the per-user resolver with
        // the same arguments. A type not listed keeps the empty list, but the per-user path itself
        // can return null.
        switch (ruletype) {
            case 1:
            case 13:
                receiveList = getReceiverByUser(rule.getRuledetail(), rule.getRelation(), rule.getMinShowlevel(), rule.getMaxShowlevel(), rule.getOrgVirtualType(), tenantKey);
                break;
            case 2:
                receiveList = getReceiverByDepartment(rule.getRuledetail(), rule.getRelation(), rule.getContainExtra(), rule.getMinShowlevel(), rule.getMaxShowlevel(), tenantKey);
                break;
            case 3:
                receiveList = getReceiverAll(rule.getMinShowlevel(), rule.getMaxShowlevel(), tenantKey);
                break;
            case 4:
                receiveList = getReceiverByGroup(rule.getRuledetail(), rule.getMinShowlevel(), rule.getMaxShowlevel(), tenantKey);
                break;
            case 5:
                // Field-based rules read the selected ids from formDataDetail, and the creator or
                // updater from ebdfData.
                receiveList = getReceiverByField(rule.getRuledetail(), rule.getFieldtype(), rule, formDataDetail, ebdfData, tenantKey);
                break;
            case 6:
                receiveList = getReceiverByPost(rule.getRuledetail(), rule.getContainExtra(), rule.getMinShowlevel(), rule.getMaxShowlevel(), rule.getJobLevel(), rule.getJobLevelText(),tenantKey);
                break;
            case 7:
                receiveList = getReceiverByPartTime(rule.getRuledetail(), rule.getMinShowlevel(), rule.getMaxShowlevel(),tenantKey);
                break;
            case 8:
                receiveList = getReceiverByGrade(rule.getRuledetail(), rule.getMinShowlevel(), rule.getMaxShowlevel(),tenantKey);
                break;
            case 9:
                Integer roleLevel = rule.getRoleLevel();
                receiveList = getReceiverByRole(rule.getRuledetail(), rule.getMinShowlevel(), rule.getMaxShowlevel(), roleLevel,tenantKey);
                break;
            case 10:
                receiveList = getReceiverByCompany(rule.getRuledetail(), rule.getRelation(),rule.getMinShowlevel(), rule.getMaxShowlevel(),tenantKey);
                break;
            case 11:
                receiveList = getReceiverByUser(rule.getRuledetail(), rule.getRelation(), rule.getMinShowlevel(), rule.getMaxShowlevel(), rule.getOrgVirtualType(), tenantKey);
                break;
            case 12:
                // External receivers ignore both the rule detail and the show-level range.
                receiveList = getReceiverExternalAll(tenantKey);
                break;
        }
        return receiveList;
    }

    /**
     * 按用户去解析
     *
     * @param id        用户id
     * @param relation  关系级别
     * @param orgVirtualType 虚拟组织字符串
     */
    public List<ReceiverBean> getReceiverByUser(String id, int relation, Integer minShowLevel, Integer maxShowLevel, String orgVirtualType, String tenantKey) {
        // orgVirtualType is tested as a substring. When it is empty or contains the character 1
        // anywhere, the regular HRM relation is included next to the virtual dimensions. For
        // example "2,3" uses only the virtual ones, while "1,2" uses both.
        boolean isContainsDefault = false;
        if (Util.isEmpty(orgVirtualType) || orgVirtualType.contains("1")) {
            isContainsDefault = true;
        }
        if (relation == 1) {
            //上级
            Long managerId = hrmCommonEmployeeService.getManager(tenantKey, Long.parseLong(id));
            // id must be a numeric string, because Long.parseLong throws NumberFormatException
            // otherwise; the same holds in every branch. The manager is added to the virtual
            // superiors only when the default dimension is included, so the list returned by
            // getPersonRelated must be mutable.
            List<Long> superiorList = ebuilderVirtualDimensionsUtils.getPersonRelated(orgVirtualType, Util.getLongValue(id)
                    ,tenantKey, HrmEmpVirtualLinkType.direct_superior);
            if (Util.isEmpty(orgVirtualType) || orgVirtualType.contains("1")) {
                superiorList.add(managerId);
            }
            // Rows come back already filtered by the show-level range. Each non-empty row is
            // converted on its own and appended.
            List<CaseInsensitiveMap<String, Object>> maps = messageFormDataDao.getReceiverByUsers(superiorList,tenantKey,minShowLevel,maxShowLevel);
            List<ReceiverBean> receiverBeanList = new ArrayList<>();
            for(CaseInsensitiveMap<String, Object> map:maps){
                if(!Util.isEmpty(map)){
                    List<CaseInsensitiveMap<String, Object>> receiver_list  = new ArrayList<CaseInsensitiveMap<String, Object>>();
                    receiver_list.add(map);
                    receiverBeanList.addAll(getReceiverBean(receiver_list));
                }
            }
            return receiverBeanList;
        } else if (relation == 2) {
            //同分部人员
            Long comId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(Long.parseLong(id),tenantKey);
            // Everyone in the same subcompany as the user. A null result becomes an empty list
            // before the DAO call, and orgVirtualType is not consulted in this branch.
            List<Long> comUsers = hrmCommonEmployeePlusService.findListBySubcompanyId(comId, true,tenantKey);
            if(CollectionUtils.isEmpty(comUsers)){
                comUsers = new ArrayList<>();
            }
            List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByUsers(comUsers,tenantKey,minShowLevel,maxShowLevel);
            return getReceiverBean(receiver_list);
        } else if (relation == 3) {
            //当前部门人员
            Long depId = hrmCommonEmployeeService.getDepartment(tenantKey, Long.parseLong(id));
            // Virtual departments are requested with false as the last flag, while relation 7
            // passes true. The user's regular department is queried only when the default
            // dimension is included.
            List<Long> virtualDepartmentList = ebuilderVirtualDimensionsUtils.getDepartmentRelated(orgVirtualType, Util.getLongValue(id)
                    ,tenantKey,false);
            List<CaseInsensitiveMap<String, Object>> receiver_lists = new ArrayList<>();
            if(isContainsDefault) {
                List<Long> defaultDepIdList = new ArrayList<>();
                defaultDepIdList.add(depId);
                List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByDepartments(defaultDepIdList, tenantKey, minShowLevel, maxShowLevel);
                receiver_lists.addAll(receiver_list);
            }
            // Virtual org ids use their own DAO query. Both row sets are merged before
            // getReceiverBean, so a person found through both appears once.
            if(CollectionUtils.isNotEmpty(virtualDepartmentList)){
                List<CaseInsensitiveMap<String, Object>> virtual_receiver_list = messageFormDataDao.getReceiverByVirtualOrgIds(virtualDepartmentList,tenantKey,minShowLevel,maxShowLevel);
                if(CollectionUtils.isNotEmpty(virtual_receiver_list)){
                    receiver_lists.addAll(virtual_receiver_list);
                }
            }
            return getReceiverBean(receiver_lists);
        } else if (relation == 4) {
            //所有上级
            List<Long> ids = hrmCommonEmployeeService.getAllManager(tenantKey, Long.parseLong(id));
            // Every superior up the chain. When neither the HRM chain nor the virtual dimension
            // yields anyone, an empty list is returned at once.
            List<Long> superiorList = ebuilderVirtualDimensionsUtils.getPersonRelated(orgVirtualType, Util.getLongValue(id)
                    ,tenantKey,HrmEmpVirtualLinkType.all_super);
            if(CollectionUtils.isEmpty(ids) && CollectionUtils.isEmpty(superiorList)){
                return new ArrayList<>();
            }
            // Regular superiors are appended to the virtual list, the same default-dimension test
            // as isContainsDefault.
            if (Util.isEmpty(orgVirtualType) || orgVirtualType.contains("1")) {
                superiorList.addAll(ids);
            }
            List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByUsers(superiorList,tenantKey,minShowLevel,maxShowLevel);
            return getReceiverBean(receiver_list);
        } else if (relation == 5) {
            //同岗位人员
            Long orgPosition = hrmCommonEmployeeService.getPosition(tenantKey, Long.parseLong(id));
            // Same-post colleagues reuse getReceiverByPost with no concurrent posts (containExtra
            // 0) and no subcompany or department filter (jobLevel 0). The user's own post id is
            // passed as text.
            return getReceiverByPost(Util.null2String(orgPosition), 0, minShowLevel, maxShowLevel, 0, "",tenantKey);
        } else if (relation == 6) {
            //直接下级
            List<Long> underLings = hrmCommonEmployeeService.getUnderling(tenantKey,Long.parseLong(id));
            // Direct subordinates, handled the same way as relation 4: an early empty return when
            // both sources are empty, and a merge of regular ids only for the default dimension.
            List<Long> subordinateList = ebuilderVirtualDimensionsUtils.getPersonRelated(orgVirtualType, Util.getLongValue(id)
                    ,tenantKey,HrmEmpVirtualLinkType.direct_subordinates);
            if(CollectionUtils.isEmpty(underLings) && CollectionUtils.isEmpty(subordinateList)){
                return new ArrayList<>();
            }
            if (Util.isEmpty(orgVirtualType) || orgVirtualType.contains("1")) {
                subordinateList.addAll(underLings);
            }
            List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByUsers(subordinateList,tenantKey,minShowLevel,maxShowLevel);
            return getReceiverBean(receiver_list);
        } else if (relation == 7) {
            //上级部门人员
            Long orgDepartmentId = hrmCommonEmployeeService.getDepartment(tenantKey, Long.parseLong(id));
            // The filter on the next lines drops the user's own department if the ordered list
            // contains it, so only parent departments are queried.
            List<HrmDepartmentComInfo> superDepartments = hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(orgDepartmentId,tenantKey);
            List<Long> parentDepIds = null;
            if (Objects.nonNull(superDepartments)) {
                parentDepIds = superDepartments.stream().map(HrmDepartmentComInfo::getId).filter(depId -> !depId.equals(orgDepartmentId)).collect(Collectors.toList());
            }
            List<Long> subordinateList = ebuilderVirtualDimensionsUtils.getDepartmentRelated(orgVirtualType, Util.getLongValue(id)
                    ,tenantKey,true);
            // Returns early when there are neither regular parent departments nor virtual ones.
            if(CollectionUtils.isEmpty(parentDepIds) && CollectionUtils.isEmpty(subordinateList)){
                return new ArrayList<>();
            }
            List<CaseInsensitiveMap<String, Object>> receiver_lists = new ArrayList<>();
            if(isContainsDefault) {
                List<CaseInsensitiveMap<String, Object>> receiver_list  = messageFormDataDao.getReceiverByDepartments(parentDepIds,tenantKey,minShowLevel,maxShowLevel);
                receiver_lists.addAll(receiver_list);
            }
            if(CollectionUtils.isNotEmpty(subordinateList)){
                List<CaseInsensitiveMap<String, Object>> virtual_receiver_list = messageFormDataDao.getReceiverByVirtualOrgIds(subordinateList,tenantKey,minShowLevel,maxShowLevel);
                if(CollectionUtils.isNotEmpty(virtual_receiver_list)){
                    receiver_lists.addAll(virtual_receiver_list);
                }
            }
            return getReceiverBean(receiver_lists);
        }else{
            //本身
            CaseInsensitiveMap<String, Object> map = messageFormDataDao.getReceiverByUser(Long.parseLong(id),tenantKey,minShowLevel,maxShowLevel);
            // Any relation value not handled above resolves to the user alone. An empty or missing
            // row falls through to the null return.
            if(!Util.isEmpty(map)){
                List<CaseInsensitiveMap<String, Object>> receiver_list  = new ArrayList<>();
                receiver_list.add(map);
                return getReceiverBean(receiver_list);
            }
        }
        // The result is null, not an empty list, so callers that iterate it must check first, as
        // the employee-field branch of getReceiverByField does.
        return null;
    }

    /**
     * 按部门去解析
     *
     * @param id       部门id
     * @param relation 关系级别
     */
    public List<ReceiverBean> getReceiverByDepartment(String id, int relation, int containExtra, Integer minShowLevel, Integer maxShowLevel, String tenantKey) {
        // Relations 1 and 3 expand downward: 1 is the department plus all its children, and 3 is
        // the children only. Example: department 10 with children 11 and 12 gives [11, 12, 10] for
        // relation 1 and [11, 12] for relation 3.
        if (relation == 1 || relation == 3) {
            //有向下扩展
            List<Long> allChildDep = hrmCommonDepartmentService.getAllChild(tenantKey, Long.parseLong(id));
            if (CollectionUtils.isEmpty(allChildDep)) {
                allChildDep = new ArrayList<>();
            }
            if (relation == 1) {
                allChildDep.add(Long.parseLong(id));
            }
            // This can only be empty for relation 3 on a department with no children.
            if (CollectionUtils.isEmpty(allChildDep)) {
                return new ArrayList<>();
            }

            List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByDepartments(allChildDep,tenantKey,minShowLevel,maxShowLevel);
            // containExtra 1 adds people linked to these departments through
            // queryEmpIdsByOtherDept. addAll needs the DAO list to be mutable, and getReceiverBean
            // then drops anyone already listed.
            if (containExtra == 1) {
                receiver_list.addAll(getOtherUserByDep(allChildDep, minShowLevel, maxShowLevel,tenantKey));
            }
            return getReceiverBean(receiver_list);
        } else if (relation == 2 || relation == 4) {
            //有向上扩展
            List<Long> allParentDep = hrmCommonDepartmentService.getAllParent(tenantKey, Long.parseLong(id));
            // Relations 2 and 4 expand upward: 2 is the department plus all its parents, and 4 is
            // the parents only, so a top-level department under relation 4 yields an empty list.
            if (CollectionUtils.isEmpty(allParentDep)) {
                allParentDep = new ArrayList<>();
            }
            if (relation == 2) {
                allParentDep.add(Long.parseLong(id));
            }
            if (CollectionUtils.isEmpty(allParentDep)) {
                return new ArrayList<>();
            }

            List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByDepartments(allParentDep,tenantKey,minShowLevel,maxShowLevel);
            if (containExtra == 1) {
                receiver_list.addAll(getOtherUserByDep(allParentDep, minShowLevel, maxShowLevel,tenantKey));
            }
            return getReceiverBean(receiver_list);
        } else {
            //本部门
            List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByDepartment(Long.parseLong(id),tenantKey,minShowLevel,maxShowLevel);
            // Any other relation means the department alone. The anonymous ArrayList below is just
            // a one-element list holding that id.
            if (containExtra == 1) {
                receiver_list.addAll(getOtherUserByDep(new ArrayList<Long>() {
                    {
                        add(Long.parseLong(id));
                    }
                }, minShowLevel, maxShowLevel,tenantKey));
            }
            return getReceiverBean(receiver_list);
        }
    }

    /***
     * 按分部查询
     * 查询出相关分部，然后查找分部下的人员信息
     */
    public List<ReceiverBean> getReceiverByCompany(String id, int relation,Integer minShowLevel, Integer maxShowLevel,String tenantKey){
        // Uses the same relation codes as departments, but for subcompanies: 1 adds the subcompany
        // itself to its children and 3 uses the children only. Children come from
        // findChildsBySubcompanyId with true as the flag, and their ids are read through
        // HrmDepartment.
        if (relation == 1 || relation == 3) {
            //有向下扩展
            List<Long> allChildComs = new ArrayList<>();
            List<HrmDepartment> childCom =  hrmCommonDepartmentPlusService.findChildsBySubcompanyId(Long.parseLong(id), true,tenantKey);
            if (!CollectionUtils.isEmpty(childCom)) {
                allChildComs.addAll(childCom.stream().map(HrmDepartment::getId).collect(Collectors.toList()));
            }

            if (CollectionUtils.isEmpty(allChildComs)) {
                allChildComs = new ArrayList<>();
            }
            if (relation == 1) {
                allChildComs.add(Long.parseLong(id));
            }
            if (CollectionUtils.isEmpty(allChildComs)) {
                return new ArrayList<>();
            }
            List<Long> userIds = new ArrayList<>();
            // Employees are gathered with one service call per subcompany into a single id list.
            // getReceiverBean later drops repeated ids.
            allChildComs.forEach(comId->{
                List<Long> comUsers = hrmCommonEmployeePlusService.findListBySubcompanyId(comId, true,tenantKey);
                if(CollectionUtils.isNotEmpty(comUsers)){
                    userIds.addAll(comUsers);
                }
            });
            List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByUsers(userIds,tenantKey,minShowLevel,maxShowLevel);
            return getReceiverBean(receiver_list);
        } else if (relation == 2 || relation == 4) {
            //有向上扩展
            List<Long> allSupComs = new ArrayList<>();
            // Upward expansion: relation 2 keeps the subcompany with its superiors, and relation 4
            // keeps only the superiors.
            List<HrmDepartment> supCom = hrmCommonDepartmentPlusService.findSupersBySubcompanyId(Long.parseLong(id),tenantKey);
            if (!CollectionUtils.isEmpty(supCom)) {
                allSupComs.addAll(supCom.stream().map(HrmDepartment::getId).collect(Collectors.toList()));
            }

            if (CollectionUtils.isEmpty(allSupComs)) {
                allSupComs = new ArrayList<>();
            }
            if (relation == 2) {
                allSupComs.add(Long.parseLong(id));
            }
            if (CollectionUtils.isEmpty(allSupComs)) {
                return new ArrayList<>();
            }
            List<Long> userIds = new ArrayList<>();
            allSupComs.forEach(comId->{
                List<Long> comUsers = hrmCommonEmployeePlusService.findListBySubcompanyId(comId, true,tenantKey);
                if(CollectionUtils.isNotEmpty(comUsers)){
                    userIds.addAll(comUsers);
                }
            });
            List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByUsers(userIds,tenantKey,minShowLevel,maxShowLevel);
            return getReceiverBean(receiver_list);
        } else {
            // Any other relation value means only the subcompany's own employees.
            List<Long> comUsers = hrmCommonEmployeePlusService.findListBySubcompanyId(Long.parseLong(id), true,tenantKey);
            if(CollectionUtils.isEmpty(comUsers)){
                comUsers = new ArrayList<>();
            }
            List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByUsers(comUsers,tenantKey,minShowLevel,maxShowLevel);
            return getReceiverBean(receiver_list);
        }
    }

    /**
     * 获取额外部门人员
     */
    private List<CaseInsensitiveMap<String, Object>> getOtherUserByDep(List<Long> depIds, Integer minShowLevel, Integer maxShowLevel,String tenantKey) {
        // Collects the employee ids linked to each department via queryEmpIdsByOtherDept and
        // fetches their rows in a single query. No ids, or a null DAO result, gives a new empty
        // list, which callers append to their own rows.
        List<Long> extraIds = new ArrayList<>();
        depIds.forEach(depId -> {
            List<Long> otherEmpIds = hrmCommonEmployeeService.queryEmpIdsByOtherDept(depId,tenantKey);
            if (CollectionUtils.isNotEmpty(otherEmpIds)) {
                extraIds.addAll(otherEmpIds);
            }
        });
        if (CollectionUtils.isNotEmpty(extraIds)) {
            return Optional.ofNullable(messageFormDataDao.getReceiverByUsers(extraIds,tenantKey, minShowLevel, maxShowLevel)).orElse(new ArrayList<>());
        }
        return new ArrayList<>();
    }

    /**
     * 解析全员
     */
    public List<ReceiverBean> getReceiverAll(Integer minShowLevel, Integer maxShowLevel,String tenantKey) {
        // Every employee of the tenant within the show-level range.
        List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverAll(tenantKey,minShowLevel,maxShowLevel);
        return getReceiverBean(receiver_list);
    }

    /**
     * 解析用户组
     */
    public List<ReceiverBean> getReceiverByGroup(String id, Integer minShowLevel, Integer maxShowLevel,String tenantKey) {
        // id must be numeric. The whole group is resolved by one DAO query.
        List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByGroup(Long.parseLong(id),tenantKey,minShowLevel,maxShowLevel);
        return getReceiverBean(receiver_list);
    }

    /**
     * 解析岗位
     */
    public List<ReceiverBean> getReceiverByPost(String id, int containExtra, Integer minShowLevel, Integer maxShowLevel, Integer jobLevel, String jobLevelText,String tenantKey) {
        // Post members come first, with -1 passed to getLongValue as the fallback when id is not
        // numeric. The returned list is appended to when containExtra is 1, so it must be mutable.
        List<Long> userIds = hrmCommonEmployeeService.getEmpByPosnId(tenantKey,Util.getLongValue(id, -1L));
        if (containExtra == 1) {
            List<Long> extraUserIds = hrmCommonEmployeeService.getUsersByConcurrentPost(Util.getLongValue(id, -1L),tenantKey, false);
            if (CollectionUtils.isNotEmpty(extraUserIds)) {
                userIds.addAll(extraUserIds);
            }
        }
        if (CollectionUtils.isNotEmpty(userIds)) {
            // jobLevel picks an extra filter: null or 0 means none, 1 restricts to one subcompany
            // and 2 to one department, both taken from jobLevelText. Any other value skips every
            // branch and returns an empty list.
            jobLevel = Objects.isNull(jobLevel) ? 0 : jobLevel;
            if (jobLevel == 0) {
                List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByUsers(userIds,tenantKey,minShowLevel,maxShowLevel);
                return getReceiverBean(receiver_list);
            } else if (jobLevel == 1) {
                Long comId = Util.getLongValue(jobLevelText);
                List<Long> comUsers = Optional.ofNullable(hrmCommonEmployeePlusService.findListBySubcompanyId(comId, true,tenantKey)).orElse(new ArrayList<>());
                // Keeps only post members who also belong to the subcompany. Example: members [5,
                // 7, 9] and subcompany staff [7, 9, 12] leave [7, 9].
                userIds = userIds.stream().filter(uId -> comUsers.contains(uId)).collect(Collectors.toList());
                List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByUsers(userIds,tenantKey,minShowLevel,maxShowLevel);
                return getReceiverBean(receiver_list);
            } else if (jobLevel == 2) {
                Long depId = Util.getLongValue(jobLevelText);
                // The department restriction is applied inside the DAO query, not in memory.
                List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByUsersAndDep(userIds,tenantKey, minShowLevel, maxShowLevel, depId);
                return getReceiverBean(receiver_list);
            }
        }
        return new ArrayList<>();
    }

    /**
     * 解析兼职岗位
     */
    public List<ReceiverBean> getReceiverByPartTime(String id, Integer minShowLevel, Integer maxShowLevel,String tenantKey) {
        // Only people holding this post as a concurrent post, looked up with the same false flag
        // as the extra lookup in getReceiverByPost.
        List<Long> userIds = hrmCommonEmployeeService.getUsersByConcurrentPost(Util.getLongValue(id, -1L),tenantKey,false);
        if (CollectionUtils.isNotEmpty(userIds)) {
            List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByUsers(userIds,tenantKey, minShowLevel, maxShowLevel);
            return getReceiverBean(receiver_list);
        }
        return new ArrayList<>();
    }

    /**
     * 解析职等
     */
    public List<ReceiverBean> getReceiverByGrade(String id, Integer minShowLevel, Integer maxShowLevel,String tenantKey) {
        // Members of the grade, with -1 as the fallback id when id is not numeric.
        List<Long> userIds = hrmCommonEmployeeService.getEmpByGradeId(tenantKey,Util.getLongValue(id, -1L));
        if (CollectionUtils.isNotEmpty(userIds)) {
            List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByUsers(userIds,tenantKey, minShowLevel, maxShowLevel);
            return getReceiverBean(receiver_list);
        }
        return new ArrayList<>();
    }

    /**
     * 解析角色
     */
    public List<ReceiverBean> getReceiverByRole(String id, Integer minShowLevel, Integer maxShowLevel, Integer roleLevel,String tenantKey) {
        // The role id falls back to -1 like the other lookups, and roleLevel is passed unchanged
        // to the role query.
        List<Long> userIds = messageFormDataDao.getEmpByRoleId(tenantKey, Util.getLongValue(id, -1L), roleLevel);
        if (CollectionUtils.isNotEmpty(userIds)) {
            List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverByUsers(userIds,tenantKey, minShowLevel, maxShowLevel);
            return getReceiverBean(receiver_list);
        }
        return new ArrayList<>();
    }


    /**
     * 解析字段（有：人员字段，部门字段，分部字段）
     */
    private List<ReceiverBean> getReceiverByField(String fieldId, String fieldType, TriggerRule rule, FormDataDetail formDataDetail, EbdfData ebdfData,String tenantKey) {
        List<Long> relateIds ;
        // Selected values come from the field's data options. Each option id is converted to a
        // long and empty results are dropped. With no detail or no options the id list is empty,
        // so the department, subcompany and employee branches return empty lists.
        if(Util.isNotEmpty(formDataDetail)&&Util.isNotEmpty(formDataDetail.getDataOptions())){
            relateIds = formDataDetail.getDataOptions().stream().map(e-> Util.getLongValue(e.getOptionId())).filter(Util::isNotEmpty).collect(Collectors.toList());
        }else {
            relateIds = Collections.emptyList();
        }
        List<CaseInsensitiveMap<String, Object>> receiver_list  = new ArrayList<CaseInsensitiveMap<String, Object>>();
        // fieldType is compared ignoring case and is checked before fieldId, so a department or
        // subcompany field never reaches the creator/updater branch. Each selected id is resolved
        // with the rule's relation, and the results are concatenated.
        if ("Department".equalsIgnoreCase(fieldType)) {
            List<ReceiverBean> receiverBeanList = new ArrayList<>();
            if(CollectionUtils.isNotEmpty(relateIds)){
                for(Long id:relateIds){
                    List<ReceiverBean> beanList = getReceiverByDepartment(String.valueOf(id), rule.getRelation(), rule.getContainExtra(), rule.getMinShowlevel(), rule.getMaxShowlevel(),tenantKey);
                    receiverBeanList.addAll(beanList);
                }
            }
            return receiverBeanList;
        } else if ("subcompany".equalsIgnoreCase(fieldType)) {
            List<ReceiverBean> receiverBeanList = new ArrayList<>();
            if(CollectionUtils.isNotEmpty(relateIds)){
                for(Long id:relateIds){
                    List<ReceiverBean> beanList = getReceiverByCompany(String.valueOf(id), rule.getRelation() , rule.getMinShowlevel(), rule.getMaxShowlevel(),tenantKey);
                    receiverBeanList.addAll(beanList);
                }
            }
            return receiverBeanList;
        } else if ("2".equals(fieldId) || "6".equals(fieldId)) {
            //创建人和更新人字段
            String creator = "2".equals(fieldId) ? Util.null2String(ebdfData.getCreator()) : Util.null2String(ebdfData.getUpdater());
            // Field id 2 reads the record creator and field id 6 the updater, both from ebdfData.
            // A blank value falls through to the final return.
            if (StringUtils.isNotEmpty(creator)) {
                return getReceiverByUser(creator, rule.getRelation(), rule.getMinShowlevel(), rule.getMaxShowlevel(), rule.getOrgVirtualType(),tenantKey);
            }
        } else if ("Employee".equalsIgnoreCase(fieldType)) {//人员字段数据
            List<ReceiverBean> receiverBeanList = new ArrayList<>();
            if(CollectionUtils.isNotEmpty(relateIds)){
                for(Long id:relateIds){
                    // getReceiverByUser can return null for an unmatched user, so a null result
                    // is skipped.
                    List<ReceiverBean> beanList = getReceiverByUser(String.valueOf(id), rule.getRelation(), rule.getMinShowlevel(), rule.getMaxShowlevel(), rule.getOrgVirtualType(),tenantKey);
                    if (beanList != null) {
                        receiverBeanList.addAll(beanList);
                    }
                }
            }
            return receiverBeanList;
        }
        // receiver_list is never filled, so this always returns an empty list, both for unmatched
        // field types and for a blank creator or updater.
        return getReceiverBean(receiver_list);
    }

    /***
     * 组装接受人
     * @param receiver_list
     * @return
     */
    private List<ReceiverBean> getReceiverBean(List<CaseInsensitiveMap<String, Object>> receiver_list) {
        // Keeps the first row for each id and skips later ones, preserving order. Example: rows
        // with ids 3, 5, 3 give two beans, 3 and 5, and the second row for 3 is ignored even if
        // its email differs. Keys are read through CaseInsensitiveMap, so upper-case column names
        // also match. receiver_list must not be null, since it is iterated directly.
        List<ReceiverBean> beanList = new ArrayList<>();
        ReceiverBean rb;
        List<String> idList = new ArrayList<>();
        for (CaseInsensitiveMap<String, Object> obj : receiver_list) {
            String id = Util.null2String(obj.get("id"));
            String email = Util.null2String(obj.get("email"));
            String mobile = Util.null2String(obj.get("mobile"));
            String wechat_employee = Util.null2String(obj.get("wechat_employee"));
            // Seen ids are tracked in a list, so each row does a linear membership check.
            if (!idList.contains(id)) {
                idList.add(id);
                rb = new ReceiverBean();
                rb.setId(id);
                rb.setEmail(email);
                rb.setMobile(mobile);
                rb.setWechat_employee(wechat_employee);
                beanList.add(rb);
            }
        }
        return beanList;
    }

    /**
     * 获取实际值
     */
    public String getPhysicalValue(Long appId, Long objId,String componentKey, String fieldId, String fieldValue,String dataId,String config) {
        // Multi-select components store option ids, and this branch turns them into option names.
        // Province, City, District and Cascader values separate groups with semicolons and ids
        // within a group with commas; other multi-selects use commas only.
        if(ComponentKeyUtil.isDoMultiSelect(componentKey)){
            if(!"".equals(Util.null2String(fieldValue))){
                List<String> ids = new ArrayList<>();
                String splitSymbol = ",";
                if("Province".equals(componentKey)||"City".equals(componentKey)||"District".equals(componentKey)||"Cascader".equals(componentKey)){
                    splitSymbol = ";";
                }
                // All ids from every group are flattened into one list, so names are fetched in a
                // single lookup.
                for( String value : fieldValue.split(splitSymbol) ){
                    ids.addAll(Arrays.asList(Util.null2String(value).split(",")));
                }
                // The current employee supplies the tenant for loading the Obj and the user for
                // the name lookup; objId must refer to an existing Obj.
                SimpleEmployee user = UserUtils.getCurrentEmp();
                Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                List<IdName> idNames = ebFormSDKGetDataValues.getFieldDataValue(Util.getLongValue(obj.getFormId()), Util.getLongValue(fieldId), ids, user);
                Map<String, String> valueMap = new HashMap<>();
                if(idNames != null && idNames.size() > 0){
                   // If an id appears twice in the lookup result, the first name is kept.
                   valueMap = idNames.stream().collect(Collectors.toMap(e -> e.getId(),e -> e.getName(),(k1,k2) -> k1));
                }
                StringBuilder tempValue = new StringBuilder();
                if( valueMap != null ){
                    if("Province".equals(componentKey)||"City".equals(componentKey)||"District".equals(componentKey)||"Cascader".equals(componentKey)){
                        splitSymbol = ";";
                    }
                    // Rebuilds the text group by group. Names inside a group are joined by commas,
                    // each group's trailing comma becomes the group separator, and the final
                    // separator is cut. Example: Cascader "1,2;3" with names a, b and c gives
                    // "a,b;c", while a comma-only value "1,2" gives "a,b".
                    for( String value : fieldValue.split(splitSymbol) ){
                        for(String val : value.split(",")){
                            tempValue.append(valueMap.get(val)+",");
                        }
                        if(tempValue.toString().endsWith(",")){
                            tempValue = new StringBuilder(tempValue.substring(0, tempValue.length() - 1) + splitSymbol);
                        }
                    }
                    if(tempValue.toString().endsWith(splitSymbol)){
                        tempValue = new StringBuilder(tempValue.substring(0, tempValue.length() - 1));
                    }
                }
                return tempValue.toString();
            }
            // A multi-select with an empty value gives an empty string.
            return "";
        }
        // Date and time fields take their format from the config JSON, with ymdhms passed to
        // getformatEnum as the fallback when no format is given.
        if (ComponentKeyAndDesc.isDateTimeKey(componentKey) && !"".equals(fieldValue)) {
            String dateValue = "";

            JSONObject configJson = JSONObject.parseObject(config);
            String format = configJson == null ? "" : Util.null2String(configJson.getString("format"));
            DateformatEnum dateformatEnum = DateformatEnum.getformatEnum(format, DateformatEnum.ymdhms);

            // Time-only formats, and full formats down to hours, minutes or seconds, keep the
            // stored text unchanged. Only the remaining formats are reformatted through DateUtil
            // with the raw format string.
            switch (dateformatEnum) {
                case hms:
                case hm:
                    dateValue = Util.null2String(fieldValue);
                    break;
                case ymdhms:
                case ymdhm:
                case ymdh:
                    dateValue = Util.null2String(fieldValue);
                    break;
                default:
                    dateValue = DateUtil.formatDate(Util.null2String(fieldValue), format);
                    break;
            }
            return dateValue;
        }else if("NumberComponent".equalsIgnoreCase(componentKey)||"Money".equalsIgnoreCase(componentKey)||"Monitor".equalsIgnoreCase(componentKey)){
            JSONObject configJson = JSONObject.parseObject(config);
            String numberType = "";
            String pointSize = "";
            if (configJson!=null) {
                numberType = configJson.containsKey("numberType") ? configJson.getString("numberType") : "";
                pointSize = configJson.containsKey("pointSize") ? configJson.getString("pointSize") : "";
            }

            if (!com.zalmevel.ebuilder.form.common.utils.StringUtils.isEmpty(fieldValue)) {
                //保留小数点
                Integer keepDigits = (Util.isEmpty(pointSize) || "sel".equals(pointSize)) ? null : Util.getIntValue(pointSize);
                if(keepDigits == null){
                    fieldValue = cleanTailZero(fieldValue,keepDigits);
                }else{
                    fieldValue = NumberUtil.getFormatValues(new BigDecimal(fieldValue),keepDigits,true,"none");
                }
                //展现形式
                if ("percentage".equals(numberType)) {
                    // The suffix is only appended and the number is not scaled, so 12.5 with
                    // percentage shows as 12.5%.
                    fieldValue += "%";
                } else if ("permil".equals(numberType)) {
                    fieldValue += "‰";
                }
                return fieldValue;
            }
        }
        // Any other component, or an empty number value, is returned unchanged.
        return fieldValue;
    }
    /**
     * Trims the fractional part as text, without rounding. With keepDigits null it drops trailing
     * zeros, and drops the point too when the fraction is all zeros. With keepDigits it truncates
     * to that many places, so ("3.14159", 2) gives "3.14" and keepDigits 0 leaves only the integer
     * part. Any exception returns the input unchanged.
     */
    public static String cleanTailZero(String val, Integer keepDigits) {
        try {
           if (val == null || "".equals(val) || !val.contains(".")) {
              return val;
           } else {
              StringBuilder stringBuilder = new StringBuilder();
              // A value like "1.2.3" splits into three parts and only the first two are used. "5."
              // splits into one part and comes back as "5".
              String[] split = val.split("\\.");
              stringBuilder.append(split[0]);
              if (keepDigits == null) {
                 if (split.length > 1) {
                    char[] chars = split[1].toCharArray();
                    int endPoint = -1;
                    // Scans from the right for the last non-zero digit. endPoint stays -1 when
                    // every fraction digit is zero, so no point is written.
                    for ( int i = chars.length - 1; i >= 0; i--) {
                       if (chars[i] != '0') {
                          endPoint = i + 1;
                          break;
                       }
                    }
                    if (endPoint >= 0) {
                       stringBuilder.append(".");
                       stringBuilder.append(split[1], 0, endPoint);
                    }
                 }
              } else {
                 if (keepDigits > 0 && split.length > 1) {
                    stringBuilder.append(".");
                    // Shorter fractions are kept whole, not padded: ("2.5", 3) gives "2.5".
                    if (keepDigits <= split[1].length()) {
                       stringBuilder.append(split[1], 0, keepDigits);
                    } else {
                       stringBuilder.append(split[1]);
                    }
                 }
              }
              return stringBuilder.toString();
           }
        } catch (Exception e) {
           return val;
        } 
     }
     
    /**获取富文本多行文本和其他值**/
    public String getValue(String fieldId, String fieldValue, Long billid,String tenantKey) {
        // Plain field storage is read first, and rich-text storage only when that yields nothing.
        // Both queries need fieldId to be numeric.
        List<CaseInsensitiveMap<String ,Object>> list = messageFormDataDao.getNormalFieldValue(billid,Long.parseLong(fieldId),tenantKey);
        if(CollectionUtils.isEmpty(list)){
            list = messageFormDataDao.getRichTextFieldValue(billid,Long.parseLong(fieldId),tenantKey);
        }
        if(CollectionUtils.isNotEmpty(list)){
            String CONTENT = "";
            String content = "";
            // Each row contributes its CONTENT or, when that is empty, its option_id. Every
            // non-empty piece is followed by two spaces, so rows A and B give "A  B  " with the
            // trailing spaces kept.
            for(CaseInsensitiveMap<String ,Object> map:list){
                CONTENT = Util.null2String(map.get("CONTENT"));
                if(Util.isEmpty(CONTENT)) {
                    CONTENT = Util.null2String(map.get("option_id"));
                }
                if(StringUtils.isNotEmpty(CONTENT)){
                    content += CONTENT + "  ";
                }
            }
            return content;
        }
        // When neither store has rows, the caller's fieldValue is returned as given.
        return fieldValue;
    }


    /**@user百分号转义**/
    public String urlEncode(String s){
        // Form-style encoding in UTF-8: a space becomes + and % becomes %25. The catch is required
        // by the checked exception and returns the input unencoded.
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /***
     * 组装外部接受人
     * @return
     */
    public List<ReceiverBean> getReceiverExternalAll(String tenantKey) {
        // All external receivers of the tenant, without show-level filtering, one bean per id.
        List<CaseInsensitiveMap<String, Object>> receiver_list = messageFormDataDao.getReceiverExternalAll(tenantKey);
        return getReceiverBean(receiver_list);
    }


    /**
     * 获取明细数据
     * @param objId
     * @param formDataId
     * @param fieldId
     * @param tenantKey
     * @return
     */
    public List<String> getDetailDataList(Long objId,Long formDataId,Long fieldId,String tenantKey){
        // Reads one field's values from every detail table of the form behind objId, for the rows
        // that belong to the main record formDataId.
        List<String> result = new ArrayList<>();
        Long formId = messageFormDataDao.getFormIdByObjId(objId,tenantKey);
        List<String> detailFormIds = messageFormDataDao.getDetailTableFormIds(formId,tenantKey);
        // A form without detail tables returns an empty list at once.
        if(CollectionUtils.isEmpty(detailFormIds)){
            return new ArrayList<>();
        }
        List<TableField> tableFields = messageFormDataDao.getPhysicalFieldIdToDbNameByFormId(formId, tenantKey);
        // Field ids are mapped to database column names, because detail rows are keyed by column
        // and fieldId must be translated before reading them.
        CaseInsensitiveMap<Long, Object> physicalFieldMap = new CaseInsensitiveMap<>();
        for (TableField tableField : tableFields) {
            physicalFieldMap.put(tableField.getFieldId(),tableField.getColumnName());
        }
        String columnName = Util.null2String(physicalFieldMap.get(fieldId));
        // Each detail table is read in its own try block, so a failure on one is logged and the
        // others are still read. Values keep table order and then row order, and blank values are
        // skipped.
        for(String detailFormId:detailFormIds){
            try{
                String detailTable = messageFormDataDao.getDetailTable(Util.getLongValue(detailFormId),tenantKey);
                List<CaseInsensitiveMap<String, Object>> detailDataList = messageFormDataDao.getDetailDataList(detailTable, formDataId, tenantKey);
                for(CaseInsensitiveMap<String,Object> map:detailDataList){
                    String value = Util.null2String(map.get(columnName));
                    if(StringUtils.isNotEmpty(value)){
                        result.add(value);
                    }
                }
            }catch (Exception e){
                log.error("getDetailDataList>>>>error",e);
            }

        }
        return result;
    }
}
