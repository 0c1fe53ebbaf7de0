/*
 * Holds the parts of one query request as a mutable serializable bean: condition trees and flat
 * conditions, grouping before and after the total group by, ordering, statistics, selected fields,
 * permissions, joins, paging for the main table and its detail sub tables, and assorted flags.
 * Callers fill it through setters or the chainable append methods and read it back through
 * getters. The two nullable Boolean flags read as false when unset. toString prints the fields it
 * lists, and calculateMD5 hashes that text, so the digest follows exactly those printed values.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import cn.hutool.crypto.digest.DigestUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape. Adding
 * or removing fields changes it, and instances serialized earlier then fail to deserialize.
 */
public class QueryDto implements Serializable {

    //条件树
    private ConditionTreeDto conditionTrees;

    /**
     * A second tree kept apart from conditionTrees. Both are printed by toString, so either one
     * changes the digest.
     */
    private ConditionTreeDto innerConditionTrees;

    //查询条件
    private List<QueryConditionDto> conditions;
    //分组字段
    private List<GroupFieldsDto> groupFields;
    //分组之后统计的字段
    private List<GroupStatFieldDto> groupStatFields;
    //排序字段
    private List<OrderFieldDto> orderFields;
    //统计字段
    private List<StatFieldDto> statFields;
    //查询字段
    private List<QueryFieldDto> queryFields;
    //数据权限
    private List<DataPermissionDto> dataPermissions;

    //分组字段(总计group by后)
    private List<GroupFieldsDto> groupFieldsPost;
    //分组之后统计的字段(总计group by后)
    private List<GroupStatFieldDto> groupStatFieldsPost;
    //拼接字段
    private List<GroupConcatDto> groupConcatFields;

    //分组条件
    private ConditionTreeDto groupConditionDtoPost;

    //联表
    private List<JoinDto> joinDtos;

    //表单
    private String tableId;

    //条件组
    private String groupId;

    //分页信息
    private int pageNo;
    /**
     * pageNo and pageSize are primitives, so they are 0 when never set. Nothing in this class
     * checks that they are positive.
     */
    private int pageSize;

    //是否查询数量 默认true
    private boolean queryCount = true;

    //是否统计分组数量  分组字段下面的数量
    private boolean statGroupCount;
    //是否统计分组数量百分比
    private boolean statGroupCountPercent;

    //是否统计计数
    private boolean statCount;
    //数据源id
    private String  sourceDataId;

    //自定义的额外参数
    private String extraParam;
    //自定义键值数据
    private Map<String,Object> yomoMap;
    private ApiQueryDto apiQuery;
    //当前租户
    private String tenantKey;

    //动态参数
    private DynamicParamDto dynamicParams;

    //应用数据表配置
    private Map<String,Object>  ebuilderDataConfig;

    //权限类型
    private String permissionType;

    //表单是否含明细表
    private Boolean containDetailTable;

    //表单包含的明细表数
    private Integer detailTableNum;

    //明细子表查询分页信息
    private int subPageNo;
    /**
     * Like pageSize, this is 0 unless set, and no range is enforced here.
     */
    private int subPageSize;

    /**
     * Boxed, so unlike the int paging fields it stays null until set, and getDatabaseType returns
     * that null as is.
     */
    private Integer databaseType;
    /**
     * 是否过滤明细子表的标记
     */
    private boolean filterDetailSubTableMark;

    /**
     * Primitive flag, false by default. Its accessors are getSapiMark and setSapiMark, not an
     * is-prefixed getter.
     */
    private boolean sapiMark;

    /** sql函数列表 **/
    private List<SqlFunctionDto> sqlFunctionList;

    /**
     * 格式化文本，数字,日期的字段值
     */
    private boolean needFormat = true;
    /**
     * baseTablePageDto页面
     */
    private BaseTablePageDto baseTablePageDto;

    /**
     * 标记是否查询基础表分页接口
     */
    private Boolean needBaseTablePage = false;

    /**
     * 流程数据浏览触发器配置的最大解析数
     */
    private Integer maxBrowserParseNum;
    /**
     * esb数据中心过滤条件
     */
    private Object esbCondition;

    /**
     * 查询类型
     */
    private String queryType;
    /**
     * 数据加工组件
     */
    private List<String> dataPtProcessCom;


    /**
     * Off unless setNeedRank(true) is called.
     */
    private boolean needRank = false;

    /**
     * The accessors are isRestField() and setRestField(), so bean introspection sees the property
     * as restField, not isRestField.
     */
    private boolean isRestField = false;

    //appId
    private String appId;
    /**
     * 公共组件查询的表单id
     */
    private String tableUid;

    /**
     * callerServiceName, compId, compName, linkRedisKey and customParams are left out of toString,
     * so changing them never changes calculateMD5.
     */
    private String callerServiceName;
    private String compId;
    private String compName;
    private String linkRedisKey;
    /**
     * 自定义参数
     */
    private Map<String,Object> customParams;
    /**
     * Returns the stored list itself, or null if neither setConditions nor appendCondition has
     * run. Changes a caller makes to the returned list show up in this DTO.
     */
    public List<QueryConditionDto> getConditions() {
        return conditions;
    }

    /**
     * Keeps the given list itself rather than a copy. Later appendCondition calls add to it, so it
     * must allow add; an immutable list would throw UnsupportedOperationException there.
     */
    public void setConditions(List<QueryConditionDto> conditions) {
        this.conditions = conditions;
    }

    public List<GroupFieldsDto> getGroupFields() {
        return groupFields;
    }

    /**
     * Same rule as setConditions: appendGroupField later adds to this exact list.
     */
    public void setGroupFields(List<GroupFieldsDto> groupFields) {
        this.groupFields = groupFields;
    }

    public List<GroupStatFieldDto> getGroupStatFields() {
        return groupStatFields;
    }

    public void setGroupStatFields(List<GroupStatFieldDto> groupStatFields) {
        this.groupStatFields = groupStatFields;
    }

    public List<OrderFieldDto> getOrderFields() {
        return orderFields;
    }

    public void setOrderFields(List<OrderFieldDto> orderFields) {
        this.orderFields = orderFields;
    }

    public List<StatFieldDto> getStatFields() {
        return statFields;
    }

    public void setStatFields(List<StatFieldDto> statFields) {
        this.statFields = statFields;
    }

    public List<QueryFieldDto> getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(List<QueryFieldDto> queryFields) {
        this.queryFields = queryFields;
    }

    public List<DataPermissionDto> getDataPermissions() {
        return dataPermissions;
    }

    public void setDataPermissions(List<DataPermissionDto> dataPermissions) {
        this.dataPermissions = dataPermissions;
    }

    /**
     * Returned as stored, 0 when never set.
     */
    public int getPageNo() {
        return pageNo;
    }

    /**
     * Any int is accepted, including 0 or negatives; no bounds check happens here.
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isQueryCount() {
        return queryCount;
    }

    public void setQueryCount(boolean queryCount) {
        this.queryCount = queryCount;
    }

    public boolean isStatGroupCount() {
        return statGroupCount;
    }

    public void setStatGroupCount(boolean statGroupCount) {
        this.statGroupCount = statGroupCount;
    }

    public boolean isStatGroupCountPercent() {
        return statGroupCountPercent;
    }

    public void setStatGroupCountPercent(boolean statGroupCountPercent) {
        this.statGroupCountPercent = statGroupCountPercent;
    }

    public boolean isStatCount() {
        return statCount;
    }

    public void setStatCount(boolean statCount) {
        this.statCount = statCount;
    }

    public String getSourceDataId() {
        return sourceDataId;
    }

    public void setSourceDataId(String sourceDataId) {
        this.sourceDataId = sourceDataId;
    }

    /**
     * Turns on queryCount, statGroupCount and statCount together. statGroupCountPercent and every
     * other field keep their values, and nothing is switched off.
     */
    public void setStat(){
        queryCount = true;
        statGroupCount = true;
        statCount = true;
    }

    /**
     * Turns on queryCount and statCount and clears sourceDataId. Unlike setStat it leaves
     * statGroupCount unchanged.
     */
    public void setDataList(){
        queryCount = true;
        sourceDataId = null;
        statCount = true;
    }

    /**
     * Creates the list on first use, adds dto as given (null and duplicates are kept), and returns
     * this for chaining. For example, new QueryDto().appendCondition(a).appendCondition(b) leaves
     * conditions as [a, b].
     */
    public QueryDto appendCondition(QueryConditionDto dto){
        if(conditions == null) conditions = new ArrayList<>();
        conditions.add(dto);
        return this;
    }

    /**
     * Same lazy create, add and return-this pattern as appendCondition, applied to groupFields.
     */
    public QueryDto appendGroupField(GroupFieldsDto field){
        if(groupFields == null) groupFields = new ArrayList<>();
        groupFields.add(field);
        return this;
    }

    /**
     * Same pattern, applied to groupStatFields. The post-total groupStatFieldsPost list has no
     * append method and must be set whole.
     */
    public QueryDto appendGroupStatField(GroupStatFieldDto field){
        if(groupStatFields == null) groupStatFields = new ArrayList<>();
        groupStatFields.add(field);
        return this;
    }

    /**
     * Same pattern, applied to orderFields. Entries keep insertion order, so the first appended
     * field comes first.
     */
    public QueryDto appendOrderField(OrderFieldDto field){
        if(orderFields == null) orderFields = new ArrayList<>();
        orderFields.add(field);
        return this;
    }

    /**
     * Same pattern, applied to statFields.
     */
    public QueryDto appendStatField(StatFieldDto field){
        if(statFields == null) statFields = new ArrayList<>();
        statFields.add(field);
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ConditionTreeDto getConditionTrees() {
        return conditionTrees;
    }

    public void setConditionTrees(ConditionTreeDto conditionTrees) {
        this.conditionTrees = conditionTrees;
    }



    public String getTableId() {
        return tableId;
    }
    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public Map<String, Object> getYomoMap() {
        return yomoMap;
    }

    /**
     * Stores the map itself. Its printed form in toString follows the map's own iteration order,
     * which the digest then inherits.
     */
    public void setYomoMap(Map<String, Object> yomoMap) {
        this.yomoMap = yomoMap;
    }

    public ApiQueryDto getApiQuery() {
        return apiQuery;
    }

    public void setApiQuery(ApiQueryDto apiQuery) {
        this.apiQuery = apiQuery;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public DynamicParamDto getDynamicParams() {
        return dynamicParams;
    }

    public void setDynamicParams(DynamicParamDto dynamicParams) {
        this.dynamicParams = dynamicParams;
    }

    public Map<String, Object> getEbuilderDataConfig() {
        return ebuilderDataConfig;
    }

    /**
     * As with yomoMap, this map's iteration order shapes the toString text and so the digest.
     */
    public void setEbuilderDataConfig(Map<String, Object> ebuilderDataConfig) {
        this.ebuilderDataConfig = ebuilderDataConfig;
    }

    /**
     * Never returns null: null gives false, FALSE gives false and TRUE gives true. toString still
     * prints the raw field, which may be null.
     */
    public Boolean getContainDetailTable() {
        return !Objects.isNull(this.containDetailTable) && this.containDetailTable;
    }

    /**
     * Accepts null and keeps it. Only the getter turns null into false.
     */
    public void setContainDetailTable(Boolean containDetailTable) {
        this.containDetailTable = containDetailTable;
    }

    public Integer getDetailTableNum() {
        return detailTableNum;
    }

    public void setDetailTableNum(Integer detailTableNum) {
        this.detailTableNum = detailTableNum;
    }

    public String getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public List<JoinDto> getJoinDtos() {
        return joinDtos;
    }

    public void setJoinDtos(List<JoinDto> joinDtos) {
        this.joinDtos = joinDtos;
    }

    public int getSubPageNo() {
        return subPageNo;
    }

    public void setSubPageNo(int subPageNo) {
        this.subPageNo = subPageNo;
    }

    public int getSubPageSize() {
        return subPageSize;
    }

    public void setSubPageSize(int subPageSize) {
        this.subPageSize = subPageSize;
    }

    public Integer getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(Integer databaseType) {
        this.databaseType = databaseType;
    }

    /**
     * Returns the primitive flag directly, false unless set.
     */
    public boolean getFilterDetailSubTableMark() {
        return filterDetailSubTableMark;
    }

    public void setFilterDetailSubTableMark(boolean filterDetailSubTableMark) {
        this.filterDetailSubTableMark = filterDetailSubTableMark;
    }

    public boolean getSapiMark() {
        return sapiMark;
    }

    public void setSapiMark(boolean sapiMark) {
        this.sapiMark = sapiMark;
    }

    public ConditionTreeDto getGroupConditionDtoPost() {
        return groupConditionDtoPost;
    }

    public void setGroupConditionDtoPost(ConditionTreeDto groupConditionDtoPost) {
        this.groupConditionDtoPost = groupConditionDtoPost;
    }

    public List<GroupFieldsDto> getGroupFieldsPost() {
        return groupFieldsPost;
    }

    public void setGroupFieldsPost(List<GroupFieldsDto> groupFieldsPost) {
        this.groupFieldsPost = groupFieldsPost;
    }

    public List<GroupStatFieldDto> getGroupStatFieldsPost() {
        return groupStatFieldsPost;
    }

    public void setGroupStatFieldsPost(List<GroupStatFieldDto> groupStatFieldsPost) {
        this.groupStatFieldsPost = groupStatFieldsPost;
    }

    public List<SqlFunctionDto> getSqlFunctionList() {
        return sqlFunctionList;
    }

    public void setSqlFunctionList(List<SqlFunctionDto> sqlFunctionList) {
        this.sqlFunctionList = sqlFunctionList;
    }

    public List<GroupConcatDto> getGroupConcatFields() {
        return groupConcatFields;
    }

    public void setGroupConcatFields(List<GroupConcatDto> groupConcatFields) {
        this.groupConcatFields = groupConcatFields;
    }

    public ConditionTreeDto getInnerConditionTrees() {
        return innerConditionTrees;
    }

    public void setInnerConditionTrees(ConditionTreeDto innerConditionTrees) {
        this.innerConditionTrees = innerConditionTrees;
    }

    /**
     * Returns true unless setNeedFormat(false) was called, because the field is initialised to
     * true.
     */
    public boolean getNeedFormat() {
        return needFormat;
    }

    public void setNeedFormat(boolean needFormat) {
        this.needFormat = needFormat;
    }

    public BaseTablePageDto getBaseTablePageDto() {
        return baseTablePageDto;
    }

    public void setBaseTablePageDto(BaseTablePageDto baseTablePageDto) {
        this.baseTablePageDto = baseTablePageDto;
    }

    /**
     * Same null-to-false rule as getContainDetailTable. The field starts as false, but
     * setNeedBaseTablePage(null) can make it null, and the getter still answers false.
     */
    public Boolean getNeedBaseTablePage() {
        return needBaseTablePage != null && needBaseTablePage;
    }

    public void setNeedBaseTablePage(Boolean needBaseTablePage) {
        this.needBaseTablePage = needBaseTablePage;
    }

    public Integer getMaxBrowserParseNum() {
        return maxBrowserParseNum;
    }

    public void setMaxBrowserParseNum(Integer maxBrowserParseNum) {
        this.maxBrowserParseNum = maxBrowserParseNum;
    }

    /**
     * Typed as Object, so callers must cast the result to whatever they stored.
     */
    public Object getEsbCondition() {
        return esbCondition;
    }

    public void setEsbCondition(Object esbCondition) {
        this.esbCondition = esbCondition;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public List<String> getDataPtProcessCom() {
        return dataPtProcessCom;
    }

    public void setDataPtProcessCom(List<String> dataPtProcessCom) {
        this.dataPtProcessCom = dataPtProcessCom;
    }

    public boolean isNeedRank() {
        return needRank;
    }

    public void setNeedRank(boolean needRank) {
        this.needRank = needRank;
    }

    public boolean isRestField() {
        return isRestField;
    }

    /**
     * Writes the isRestField field. The setter name drops the "is" prefix.
     */
    public void setRestField(boolean restField) {
        isRestField = restField;
    }

    /**
     * 计算DTO里信息的MD5摘要
     */
    public String calculateMD5() {
        // Hashes the toString text with hutool's md5Hex16, giving a 16-character hex string. Two
        // DTOs whose printed fields match get the same value. Nested DTOs count only through their
        // own toString, and the fields left out of toString do not count at all.
        return DigestUtil.md5Hex16(this.toString());
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTableUid() {
        return tableUid;
    }

    public void setTableUid(String tableUid) {
        this.tableUid = tableUid;
    }

    public void setCallerServiceName(String callerServiceName){
        this.callerServiceName=callerServiceName;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getLinkRedisKey() {
        return linkRedisKey;
    }

    public void setLinkRedisKey(String linkRedisKey) {
        this.linkRedisKey = linkRedisKey;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    /**
     * String fields are wrapped in single quotes, and a null prints as 'null'. This text is
     * exactly what calculateMD5 hashes, so reordering, renaming or adding entries changes every
     * digest.
     */
    @Override
    public String toString() {
        return "QueryDto{" +
                "conditionTrees=" + conditionTrees +
                ", innerConditionTrees=" + innerConditionTrees +
                ", conditions=" + conditions +
                ", groupFields=" + groupFields +
                ", groupStatFields=" + groupStatFields +
                ", orderFields=" + orderFields +
                ", statFields=" + statFields +
                ", queryFields=" + queryFields +
                ", dataPermissions=" + dataPermissions +
                ", groupFieldsPost=" + groupFieldsPost +
                ", groupStatFieldsPost=" + groupStatFieldsPost +
                ", groupConcatFields=" + groupConcatFields +
                ", groupConditionDtoPost=" + groupConditionDtoPost +
                ", joinDtos=" + joinDtos +
                ", tableId='" + tableId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", pageNo=" + pageNo +
                ", pageSize=" + pageSize +
                ", queryCount=" + queryCount +
                ", statGroupCount=" + statGroupCount +
                ", statGroupCountPercent=" + statGroupCountPercent +
                ", statCount=" + statCount +
                ", sourceDataId='" + sourceDataId + '\'' +
                ", extraParam='" + extraParam + '\'' +
                ", yomoMap=" + yomoMap +
                ", apiQuery=" + apiQuery +
                ", tenantKey='" + tenantKey + '\'' +
                ", dynamicParams=" + dynamicParams +
                ", ebuilderDataConfig=" + ebuilderDataConfig +
                ", permissionType='" + permissionType + '\'' +
                ", containDetailTable=" + containDetailTable +
                ", detailTableNum=" + detailTableNum +
                ", subPageNo=" + subPageNo +
                ", subPageSize=" + subPageSize +
                ", databaseType=" + databaseType +
                ", filterDetailSubTableMark=" + filterDetailSubTableMark +
                ", sapiMark=" + sapiMark +
                ", sqlFunctionList=" + sqlFunctionList +
                ", needFormat=" + needFormat +
                ", baseTablePageDto=" + baseTablePageDto +
                ", needBaseTablePage=" + needBaseTablePage +
                ", maxBrowserParseNum=" + maxBrowserParseNum +
                ", esbCondition=" + esbCondition +
                ", queryType='" + queryType + '\'' +
                ", dataPtProcessCom=" + dataPtProcessCom +
                ", needRank=" + needRank +
                ", isRestField=" + isRestField +
                ", appId='" + appId + '\'' +
                ", tableUid='" + tableUid + '\'' +
                '}';
    }
    public String getCallerServiceName() {
        return callerServiceName;
    }

    public String getCompId() {
        return this.compId;
    }

    public String getCompName() {
        return this.compName;
    }
}
