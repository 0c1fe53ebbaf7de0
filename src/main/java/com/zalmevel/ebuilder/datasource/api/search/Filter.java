/*
 * Holds the search criteria for list queries as one deprecated, serializable bag of fields: people
 * ids, comment timing, task deadline bounds, employee, department and channel ids, report and form
 * date ranges, keywords, and nested enums that name list views. Most members are plain accessors.
 * setCommentType turns a preset code into a comment-time bound or the no-comment flag, measured
 * from the moment of the call. setKeywords fills keywordCondition and keywordArray through
 * CommonUtils. The task deadline getters rewrite their stored date through DateUtils on every
 * read, and the matching WithTime flags choose the rounding.
 */
package com.zalmevel.ebuilder.datasource.api.search;

import com.zalmevel.teams.security.CommonUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class Filter implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after compatible changes; changing it makes
     * earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 3731083830450260683L;
    private Long creator;
    private Long  primary;
    private Long[] participants;
    private Long[] primarys;
    private Date searchTime;
    private String searchType;
    /**
     * Besides its own setter, setCommentType fills this and gtCommentTime with the current time
     * minus 1, 3, 7 or 30 days.
     */
    private Date ltCommentTime;//评论小于
    private Date gtCommentTime;//评论大于
    private boolean noComment;//无品论

    private boolean unread;
    private String commentType;
    private FinishStatus status;//是否结束
    private Long[] mainlines;//主线
    private Long[] tags;//标签
    private TypeFilter type;
    private FlowType flowType;		//流程的类型
    private SubordinateType subordinateType;//查看下属的类型
    private String keywords;
    /**
     * Has no setter of its own; only setKeywords fills it, and a blank keywords value leaves
     * whatever was stored before.
     */
    private String[] keywordArray;
    /**
     * Overwrites the condition that setKeywords derived. Calling setKeywords afterwards with
     * non-blank text replaces this value again, so the order of the two calls decides which one
     * wins.
     */
    public void setKeywordCondition(String keywordCondition) {
		this.keywordCondition = keywordCondition;
	}

	private String keywordCondition;
    private Object flowFilter;	//流程的筛选条件

    private Date taskGtDate;//截止时间大于
    private Date taskLtDate;//截止时间小于
    /**
     * Chooses how getTaskGtDate rounds taskGtDate: false sends it through DateUtils.clearTime,
     * true through setTimeToStartOfSecond.
     */
    private boolean taskGtDateWithTime;
    /**
     * Chooses how getTaskLtDate rounds taskLtDate: false sends it through
     * DateUtils.setTimeToEndOfDay, true through setTimeToEndOfSecond.
     */
    private boolean taskLtDateWithTime;

    private Long empDepartmentId;//员工管理-部门id
    private List<Long> empDeptIds;//员工管理-部门ids
    private List<Long> empChannelIds;//员工管理-渠道ids

    private Date reportGtDate;//汇报日期大于
    private Date reportLtDate;//汇报日期小于
    private List<Long> formIds;//表单ids
    private Long[] creators;//表单创建人
    private Long[] managers;//表单负责人

    public enum FinishStatus {
        close,
        open
    }

    /**
     * getType exposes the constant name, such as "mineMgrAndPart", rather than the enum itself,
     * since the enum has no toString override.
     */
    public static enum TypeFilter{
    	mineMgrAndPart,
        mine,
        upcoming,
        myReview,
        mineManager,
        mineCreate,
        mineParticipants,
        watched,
        shareToMe,
        unRead,
        inReview,
        read,
        newComment,
        subordinates,
        finished,
        mineFinished,
        containFinished,
        drafts,
        update,
        all,//所有任务应用过滤
        searchAll,//查询所有任务
        noShare,
        allWithoutPermission,
        deletor,
        openSea,//公海客户
        systemManager,//系统管理员
        shareout,//协作挑出来的
        poolAll,//全部公海
        newDistribution,//新分配
        employee,//员工管理-员工列表
        tenant,//员工管理-渠道列表
        custom,
        createManager,//创建审批
        createMgrSub,//创建审核人
        approval,//审核列表
        approvalSubmit,//综合管理-提交审核列表
        pcpaas,//工作台-pc小程序
        invalid,//工作台-员工管理-员工列表-待审核离职员工
        mineMgrAndSubMgr,//来自我和下属
        follow,//关注
        taskTrack,//对他人任务的进度跟进
        projectMonitor,//项目监控
        finishReview,//任务完成审批
        modifyReview,//任务变更审批
        receiveReview, //任务领取审批
        statusSwitchReview,//任务状态变更审批
        mineService, // 来自我的，客户服务
        subService,
    }

    public enum FlowType {
        todo,//待办工作
        finished, //已办工作
        done,//历史工作
        flowSequence,//流程序列
        carbonCopy //抄送
    }

    public enum SubordinateType{
        senior,//直接上级
        othersenior,//交割其他上级
    }

    private boolean querySub = false;
    private String showRepeat;
    private String readType;

    private List<Long> departments;//客户负责人部门
    private List<Long> positions;//客户负责人职位
    private List<Long> users;//客户负责人用户

    private int total;//入职总人数
    private int monthActive;//本月活跃人数
    private int monthDimission;
    
    private List<Long> tagRelEntityIds;
    private List<Long> mainlineRelEntityIds;
    private List<Long> watchEntityIds;
    private String tenantKey ;
    //我相关的任务筛选项枚举
    public static  enum MinePrtTaskTypeFilter{
    	mineMgrAndPart,
    	mine,
    	mineManager,
        mineParticipants,
        mineCreate,
        shareToMe,
        watched,
        all
    };
    private MinePrtTaskTypeFilter  minePrtTaskType;
    public String getMinePrtTaskType(){
    	return minePrtTaskType == null ? null : minePrtTaskType.name();
    }
    
    public void setMinePrtTaskType(MinePrtTaskTypeFilter mintaskType){
    	this.minePrtTaskType = mintaskType;
    }
    
    private Integer userSecretLevel;

    /**
     * Starts from the current date and time in the default time zone and moves by whole calendar
     * days while keeping the time of day; Calendar rolls over months and years. A call with -7 at
     * 10:30 gives 10:30 seven days earlier.
     */
    private Date addDay(int day) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, day);
        return cal.getTime();
    }

    public String getCommentType() {
        return commentType;
    }

    public Long getCreator() {
        return creator;
    }

    @Deprecated
    public Object getFlowFilter() {
        return flowFilter;
    }

    public Date getGtCommentTime() {
        return gtCommentTime;
    }

    /**
     * Reading has a side effect: whitespace-only keywords are replaced by null in the field
     * itself, so every later read also returns null.
     */
    public String getKeywords() {
        if (keywords != null && keywords.trim().equals("")) {
            keywords = null;
        }
        return keywords;
    }

    public Date getLtCommentTime() {
        return ltCommentTime;
    }


    public Long[] getMainlines() {
        return mainlines;
    }

    public Long[] getParticipants() {
        return participants;
    }

    public Long getPrimary() {
        return primary;
    }

    public Long[] getPrimarys() {
        return primarys;
    }

    public Date getSearchTime() {
        return searchTime;
    }

    public String getSearchType() {
        return searchType;
    }

    public FinishStatus getStatus() {
        return status;
    }

    public Long[] getTags() {
        return tags;
    }

    /**
     * The result is written back into taskGtDate, so the stored field changes on every read and
     * the chosen rounding is applied each time. taskGtDateWithTime must be set before this getter
     * is called for its rounding to take effect.
     */
    public Date getTaskGtDate() {
        if (!taskGtDateWithTime){
            taskGtDate = DateUtils.clearTime(taskGtDate);
        }else {
            taskGtDate = DateUtils.setTimeToStartOfSecond(taskGtDate);
        }
        return taskGtDate;
    }

    public int getMonthDimission(){
        return this.monthDimission;
    }

    public void setMonthDimission(int monthDimission){
        this.monthDimission = monthDimission;
    }

    /**
     * Mirrors getTaskGtDate for the upper bound: the result of DateUtils.setTimeToEndOfDay or
     * setTimeToEndOfSecond replaces the stored field on each read.
     */
    public Date getTaskLtDate() {
        if (!taskLtDateWithTime){
            taskLtDate = DateUtils.setTimeToEndOfDay(taskLtDate);
        }else {
            taskLtDate = DateUtils.setTimeToEndOfSecond(taskLtDate);
        }
        return taskLtDate;
    }

    /**
     * Returns the TypeFilter constant name, or null when no type was set.
     */
    public String getType() {
        return type == null ? null : type.toString();
    }

    public boolean isNoComment() {
        return noComment;
    }

    /**
     * The code is always stored. Only the seven listed codes derive a bound, and the bound is
     * computed at call time, not when the query runs. For example, "one_weak_no" sets
     * ltCommentTime to now minus 7 days, "none" sets noComment to true, and an unlisted code
     * changes nothing else. Bounds from an earlier call are never cleared, so two calls with
     * different codes can leave both ltCommentTime and gtCommentTime set.
     */
    public void setCommentType(String commentType) {
        this.commentType = commentType;

        if ("one_mounth_no".equals(commentType)) {
            setLtCommentTime(addDay(-30));
        } else if ("one_weak_no".equals(commentType)) {
            setLtCommentTime(addDay(-7));
        } else if ("three_day_no".equals(commentType)) {
            setLtCommentTime(addDay(-3));
        } else if ("one_day_no".equals(commentType)) {
            setLtCommentTime(addDay(-1));
        } else if ("none".equals(commentType)) {
            setNoComment(true);
        } else if ("one_weak_yes".equals(commentType)) {
            setGtCommentTime(addDay(-7));
        } else if ("one_mounth_yes".equals(commentType)) {
            setGtCommentTime(addDay(-30));
        }
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    @Deprecated
    public void setFlowFilter(Object flowFilter) {
        this.flowFilter = flowFilter;
    }

    public void setGtCommentTime(Date gtCommentTime) {
        this.gtCommentTime = gtCommentTime;
    }

    /**
     * Null or blank keywords are stored but leave keywordCondition and keywordArray as they were.
     * Non-blank keywords replace both with the map entries "type" and "str" from
     * CommonUtils.splitKeywords. The casts throw ClassCastException if those entries hold other
     * types.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
        if(StringUtils.isNotBlank(this.keywords)){
        	Map<String,Object> keywordMap = CommonUtils.splitKeywords(this.keywords);
        	this.keywordCondition = (String) keywordMap.get("type");
        	this.keywordArray = (String[]) keywordMap.get("str");
        }
    }

    public void setLtCommentTime(Date ltCommentTime) {
        this.ltCommentTime = ltCommentTime;
    }


    public void setMainlines(Long[] mainlines) {
        this.mainlines = mainlines;
    }

    public void setNoComment(boolean noComment) {
        this.noComment = noComment;
    }

    public void setParticipants(Long[] participants) {
        this.participants = participants;
    }

    public void setPrimary(Long primary) {
        this.primary = primary;
    }

    public void setPrimarys(Long[] primarys) {
        this.primarys = primarys;
    }

    public void setSearchTime(Date searchTime) {
        this.searchTime = searchTime;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setStatus(FinishStatus status) {
        this.status = status;
    }

    public void setTags(Long[] tags) {
        this.tags = tags;
    }

    public void setTaskGtDate(Date taskGtDate) {
        this.taskGtDate = taskGtDate;
    }

    public void setTaskLtDate(Date taskLtDate) {
        this.taskLtDate = taskLtDate;
    }

    public void setType(TypeFilter type) {
        this.type = type;
    }

    public Long getEmpDepartmentId() {
        return empDepartmentId;
    }

    public void setEmpDepartmentId(Long empDepartmentId) {
        this.empDepartmentId = empDepartmentId;
    }

    /**
     * Returns the SubordinateType constant name, or null when unset.
     */
    public String getSubordinateType() {
        return subordinateType==null?null:subordinateType.toString();
    }

    public void setSubordinateType(SubordinateType subordinateType) {
        this.subordinateType = subordinateType;
    }

    public String[] getKeywordArray() {
        return keywordArray;
    }

    public String getKeywordCondition() {
        return keywordCondition;
    }

    public List<Long> getEmpChannelIds() {
        return empChannelIds;
    }

    public void setEmpChannelIds(List<Long> empChannelIds) {
        this.empChannelIds = empChannelIds;
    }

    public Date getReportGtDate() {
        return reportGtDate;
    }

    public void setReportGtDate(Date reportGtDate) {
        this.reportGtDate = reportGtDate;
    }

    public Date getReportLtDate() {
        return reportLtDate;
    }

    public void setReportLtDate(Date reportLtDate) {
        this.reportLtDate = reportLtDate;
    }

    public List<Long> getFormIds() {
        return formIds;
    }

    public void setFormIds(List<Long> formIds) {
        this.formIds = formIds;
    }

    public Long[] getCreators() {
        return creators;
    }

    public void setCreators(Long[] creators) {
        this.creators = creators;
    }

    public Long[] getManagers() {
        return managers;
    }

    public void setManagers(Long[] managers) {
        this.managers = managers;
    }

    public List<Long> getEmpDeptIds() {
        return empDeptIds;
    }

    public void setEmpDeptIds(List<Long> empDeptIds) {
        this.empDeptIds = empDeptIds;
    }

    public boolean isQuerySub() {
        return querySub;
    }

    public void setQuerySub(boolean querySub) {
        this.querySub = querySub;
    }

    public String getShowRepeat() {
        return showRepeat;
    }

    public List<Long> getDepartments() {
        return departments;
    }

    public void setDepartments(List<Long> departments) {
        this.departments = departments;
    }

    public List<Long> getPositions() {
        return positions;
    }

    public void setPositions(List<Long> positions) {
        this.positions = positions;
    }

    public List<Long> getUsers() {
        return users;
    }

    public void setUsers(List<Long> users) {
        this.users = users;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getMonthActive() {
        return monthActive;
    }

    public void setMonthActive(int monthActive) {
        this.monthActive = monthActive;
    }

    public void setShowRepeat(String showRepeat) {
        this.showRepeat = showRepeat;
    }

    private Long targetId;
    private Date formGtDate;
    private Date formLtDate;
    private String[] formtypes;

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public Date getFormGtDate() {
        return formGtDate;
    }

    public void setFormGtDate(Date formGtDate) {
        this.formGtDate = formGtDate;
    }

    public Date getFormLtDate() {
        return formLtDate;
    }

    public void setFormLtDate(Date formLtDate) {
        this.formLtDate = formLtDate;
    }

    public String[] getFormtypes() {
        return formtypes;
    }

    public void setFormtypes(String[] formtypes) {
        this.formtypes = formtypes;
    }

    public FlowType getFlowType() {
        return flowType;
    }

    public void setFlowType(FlowType flowType) {
        this.flowType = flowType;
    }

    public String getReadType() {
        return readType;
    }

    public void setReadType(String readType) {
        this.readType = readType;
    }

    public List<Long> getTagRelEntityIds() {
        return tagRelEntityIds;
    }

    public void setTagRelEntityIds(List<Long> tagRelEntityIds) {
        this.tagRelEntityIds = tagRelEntityIds;
    }

    public List<Long> getMainlineRelEntityIds() {
        return mainlineRelEntityIds;
    }

    public void setMainlineRelEntityIds(List<Long> mainlineRelEntityIds) {
        this.mainlineRelEntityIds = mainlineRelEntityIds;
    }

    public List<Long> getWatchEntityIds() {
        return watchEntityIds;
    }

    public void setWatchEntityIds(List<Long> watchEntityIds) {
        this.watchEntityIds = watchEntityIds;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey){
        this.tenantKey = tenantKey;
    }

    public boolean isTaskGtDateWithTime() {
        return taskGtDateWithTime;
    }

    public void setTaskGtDateWithTime(boolean taskGtDateWithTime) {
        this.taskGtDateWithTime = taskGtDateWithTime;
    }

    public boolean isTaskLtDateWithTime() {
        return taskLtDateWithTime;
    }

    public void setTaskLtDateWithTime(boolean taskLtDateWithTime) {
        this.taskLtDateWithTime = taskLtDateWithTime;
    }

    public Integer getUserSecretLevel() {
        return userSecretLevel;
    }

    public void setUserSecretLevel(Integer userSecretLevel) {
        this.userSecretLevel = userSecretLevel;
    }
}
