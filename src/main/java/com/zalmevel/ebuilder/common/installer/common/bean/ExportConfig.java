/*
 * Holds one import/export module's settings as a mutable bean. It stores table and key names, SQL
 * fragments, column lists and many option codes, mostly as strings with a few Integers, a Long id
 * and one detail object, and none are parsed or checked here. Callers either use the empty
 * constructor plus setters, or the seven-argument constructor that fills the identifying columns,
 * then read values back through the matching getters. Fields are independent of each other: the
 * raw configDetail string and configDetailBean are kept apart. Only getConfigDetailBean has
 * behaviour, creating an empty detail object on first read.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import java.io.Serializable;

/**
 * title: 导入导出配置
 */
@Deprecated
public class ExportConfig implements Serializable {

    /**
     * Fixed so that serialized instances stay compatible with this class definition; changing it
     * makes previously serialized ExportConfig objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -5742205201003617935L;

    /**
     * The only Long field; both constructors leave it null, and toString prints it unquoted.
     */
    private Long id;

    /**
     * 产品线编号
     */
    private String eId;

    /**
     * Set by the seven-argument constructor and stored exactly as passed; schema is held in its
     * own field and is never merged into this name by the class.
     */
    private String tableName;

    /**
     * No constructor sets it, so it stays null until setSchema is called.
     */
    private String schema;

    /**
     * Stored as one plain string and set by the seven-argument constructor; nothing here checks it
     * against tableName or the column lists.
     */
    private String primaryKey;

    /**
     * Kept verbatim; like fromContent, whereCondition and orderBy, it is never combined, trimmed
     * or escaped inside this class.
     */
    private String selectContent;

    private String fromContent;

    private String whereCondition;

    private String orderBy;

    /**
     * Independent of updateExcludeColumn; setting one gives the other no value, so both must be
     * set if both are wanted.
     */
    private String excludeColumn;

    /**
     * 描述
     */
    private String module;

    /**
     *需要缓存的列(用#号隔开)
     */
    private String columnCache;

    /**
     * Separate from module even though module's comment also calls it a description; toString
     * prints both.
     */
    private String desc;

    /**
     * 设置模块执行顺序
     */
    private String iOrder;

    /**
     * 被外键关联的key
     */
    private String foreginKey;

    /**
     * IpmgField：处理图片字段 (带,号分割 )
     */
    private String imgField;

    /**
     * The specFiled spelling is used by the field, getter, setter and toString label alike, so a
     * rename has to touch all four.
     */
    private String specFiled;

    /**
     * 操作类型：	0：非表访问
     * *	        1: 表访问
     * *	        2: 图片上传
     * *	        3: 比较处理 直接存入其他表
     */
    private Integer optType;

    /**
     * 导出服务名
     */
    private String serviceName;

    /**
     * 作为租户标识的字段
     */
    private String tenantKeyColumn;

    /**
     *  CrreatTime在修改表中旧表中的名字（修改表结构才需要）
     */
    private Integer createTimeOld;

    /**
     *是否是由客户编辑的基础数据 默认为0
     *     0：产品固定数据
     *     1：用户自定义初始化数据
     */
    private String isBaseData;

    /**
     *  根据主键规则获取表规则 0:uuid 1:raw2 2:常规(默认)
     *  3:(工具类)，根据带置表名，调用sequence方法生成
     *  4:(工具类)，根据带置表名，调用timesequence方法生成 5:手动生成
     */
    private String primaryKeyRule;

    /**
     * 根据Type区分数据时所用的字段（暂时只作为TEMPLATE区分标识）
     */
    private String displayField;

    /**
     *不需要自动生成雪花算法主键值的列
     */
    private String notPriGenColumn;

    /**
     *需要转换成json的主键列
     */
    private String jsonPriColumn;

    /**
     *删除模式字段：N:表示真实删除 L：表示逻辑删除;不配置时默认为N
     */
    private String deleteTypeColumn;

    /**
     * 对比列 如果传入的需要做存表前的对比 比较字段(用#号隔开)
     */
    private String compareColumns;

    /**
     * 如果模块需要解析树状结构，需要配置树状解析的根字段，如（EM_PATH中的，根ID）
     */
    private String rootColumn;

    /**
     * 模块输出的类型(默认SCHEME)
     */
    private String ieType;

    /**
     *模块表空间(默认当前用户)
     */
    private String sqlTablePrefix;

    /**
     *配置附表(详细信息的Type值)如CUSTOM_NODE
     */
    private String subIetype;

    /**
     * 修改操作时不用导入的列信息
     */
    private String updateExcludeColumn;

    /**
     * 关联查询存量数据房场列信息
     */
    private String associateExistData;

    /**
     * 历史字段映射 exgId 表id
     *        exgMarkedId 表标识id
     *        exgName 表名称
     *odstull = 一级模块类型(一级模块固定租户标识，二级模块拼接业务类型)
     *        odstullDesc(组件)= 二级模块类型(一级模块为中文描述)
     *                 odfield = 字段类型
     *                 field = 迁移标签
     *                 servicename = 服务类型
     *                 usage = 模块用途 SYSTEM、MODULE、SUB模块
     *                 databasename = 数据库名称
     *                 delflag  = 标识"1"非删除
     *                 tableName = 表名(部分作用到数据迁移时动态拼接)
     */
    private String hisFieldMap;

    /**
     *配置模块是否需要更新（目前针对更新模块）
     */
    private String existUpdate;

    /**
     * 导出SQL字段
     *  select /select distint 后 from 前 TRIGGER_INTERCEPT
     */
    private String triggerIntercept;

    /**
     *出去掉以下存量数据，标识缺失配置则不允许忽略
     *orthershcode(产品名称当前产品标识)
     */
    private String errorIgnore;

    /**
     * 是否启用ID自动映射表，用作相关模块映射前切要求目标产品模块表*ID重新生成，其前置模块忽略
     */
    private String enableIdDbMap;

    /**
     *INSERT ALL 组装sql的批次数量
     */
    private Integer batchNum;

    /**
     * CreateTime 在修改表中的新表中的名字（修改表结构才需要）createTime
     */
    private String createTimeColumn;

    /**
     *creator
     */
    private String creatorColumn;

    /**
     *updateTime
     */
    private String updateTimeColumn;

    /**
     * updator
     */
    private String updaterColumn;

    /**
     *用于针对产品不同表之间的设置自定义替换规则，见bean:ColumnReplaceConfig
     */
    private String columnContentReplace;

    /**
     * 是否允许更新,需要注意在传输表的通用模块中
     * 所有更新功能走的update_save
     * 则通过此配置 来判断修改表是否需要走更新逻辑 会在更新语句生成后，对where的where条件中间加字段taskId
     * 用以防止修改表只有primaryKey更新时，会出现更新失败的情况，比如4张表，只有store它名字改了
     * 如果store不更新，其他表更新，就会更新语句，但是源表找不到对应数据
     * resetName通用模块 createUser = 'creator',
     *                 updateUser = 'updator',
     *                 createTime = 'createTime',
     *                 updateTime = 'updateTime',
     *                 where = 'id=?',
     *                 tableTypes = 'PRODUCT'
     */
    @Deprecated
    private String enableUpdate;

    /**
     *业务模块分组标签
     *                                                      例：
     *                                                  {"2. 租户数据":["NO_NEED_FOR_EXPORT"],"1. 主数据":["NO_NEED_FOR_EXPORT"]}
     * 分组组装(见FieldGroupUtil)逻辑是按字符串先后顺序插入的
     */
    @Deprecated
    private String businessModuleGroup;

    /**
     * 业务迁移顺序控制
     * 比如，增强源不需要导入，在同步关系链信息时，获取数据体后，判断配置NO_NEED_FOR_EXPORT
     * 则关系链写入脚本时，忽略此表机构上第二个第三个机构需要找父机构关系  NO_NEED_FOR_EXPORT2 忽略第二个第三个机构需要找父机构关系
     * 默认业务关系生成，租户同步主要针对有数据表(ef_relation)配置,
     */
    @Deprecated
    private String businessType;

    /**
     * 反向外键(一对多的时候，关联多的表，迁移识别此them为自己添加的主键)
     *
     * 按照关联表外键关系，关联表主键修复原则
     * 如果配当前表也是关联表会优先修复
     * (即当前表主表又存在其他关联关系，父主键需修改创建主键id后，已主表身份在配置一条父主键关系表)
     * 比如sys_currency_exchange_rate关系如下
     * 第一关系：一对一 开发币_支付币种，原主键sys_currency_exchange_rate——ID 现为【SYS_CURRENCY_EXCHANGE_原姓名字段，不一定叫createUser】
     * 第二关系：一对多  币种_RMB ，原主键sys_currency_exchange_rate——ID 现为【SYS_CURRENCY_EXCHANGE_原姓名字段，不一定叫createUser】
     * 同一个表只能记录一个机构名
     * 第一关系：先创建sys_currency_exchange_rate表关系，配置pkRelationTable：
     *   1.开发币_支付币种，id，sys_currency_exchange_rate，创建人，支付币种
     * 第二，当前配置记录列信息只能配置反向合一次
     * 第二关系：创建sys_currency_exchange_rate表关系，配置pkRelationTable：
     *   2.币种_RMB，id，sys_currency_exchange_rate，创建人，主表字段
     */
    private String reverseForeignKey;

    /**
     *每次增量升级都需要处理的 SQL 例如源增强视图
     */
    @Deprecated
    private String isMustHandle;

    /**
     * （用于0组装sql更新或者插入表使用物理表, 1 组装sql更新或者插入表使用视图）
     */
    private String compareColumn;

    /**
     * 数据分类字段(实际只存入type、productExplain两个字段)
     * productExplain 为固定中文描述用做中文提示的字段
     */
    @Deprecated
    private String businessDataType;

    /**
     * name字段小驼峰命名
     */
    private String ecodeId;

    /**
     * Lower-case in the field and in getEbappid/setEbappid, unlike the camel-cased ecodeId next to
     * it.
     */
    private String ebappid;

    /**
     *用于星系，和源存在/“不存在”一致，但是字段值存在变更，无法追踪源的数据不清楚什么时候维护
     *但是影响明小计的产品配置界面的5C易搭配置数据
     * 故这里区分无拓天表
     * {"_applications":["__ID"],"_bills":["__ID"]}
     */
    private String updateCacheClearRule;

    /**
     * --拆表后适配：主表和子表同步导入，源ID搜子表关联主表关系ID数据（默认0，1：适配主表主循环子表，覆盖原有搜索子表主循环主表结果）
     */
    private String multiForeignKey;

    /**
     *数据需要忽略self导入的模块项，目标端和源端产品型号保持一致，
     * 模块自身存量产品数据覆盖另一台自身存量数据，
     * 则无论新增、修改、删除都会被忽略，针对一些极个别业务、暂未发现业务异常，暂不透传的情况 updateIgnore:默认：0（是），2.忽略更新，3.忽略新增，4.忽略删除
     */
    private Integer updateIgnore;

    /**
     *更新走自己比较新增和删除
     */
    private String updateCompareColumn;

    /**
     * 更新和走修改表不用更新的字段
     */
    private String updateNotPriGenColumn;

    /**
     *查询数据所在表空间（现阶段针对关联迁移数据时，源和目标用户数据库名不一致）
     */
    private String queryTableSchema;

    /**
     *模块导入趋势图,根据配置记录生成影响字段数量或者插入更新数量 0（默认影响字段） 1 插入更新
     */
    private Integer trends;

    /**
     *详细配置存储字段
     */
    private String configDetail;

    /**
     * 配置里面的详细信息  configDetail反序列化后数据
     */
    private com.zalmevel.common.ei.config.ExportConfigDetail configDetailBean;


    /**
     *特殊机构处理
     *     根据模块信息的租户号把数据进行转义（从所在租户 -> 其他租户）
     *     {
     *        "TOP_NODE": {
     *            "SQL": "select ID, 1604314434777 as TENANT_ID from sp03_top_node_file",
     *            "TABLE_NAME": "sp03_top_node_file",
     *            "COLUMN_NAME": "FILE_ID"
     *         }
     *      }
     */
    private String orgConfig;

    /**
     * Has no format described here; the class only stores it and prints it in toString.
     */
    private String crossServerForeignMark;

    /**
     * 当前表展示类型 0 自行处理 1 表  格式：展示名:字段名，前端aop拦截返回后拆分
     */
    private String tableType;


    /**
     * 额外的关系链数组
     *   illegal_asset_position_info主列：ILLEGAL_SOURCE_ID
     * 	 illegal_asset_position_info_asset_auc:主列：ASJLSH
     * */
    private String extraChainRelations;

    /**
     * 不包含有表空间的表名
     * 物理表空间，先走视图如没有配置，再走同义词配置?  用来查询表结构表数据 等
     * */
    private String baseTable;

    /**
     * Needed explicitly because declaring the seven-argument constructor removes Java's implicit
     * default one; every field, including configDetailBean, starts null.
     */
    public ExportConfig(){

    }
    /**
     * Fills only these seven fields; id, schema, every SQL fragment and all option fields stay
     * null. For example, new ExportConfig("E1", "T_USER", "ID", "user", "svc", "TENANT_ID", "L")
     * leaves batchNum and optType null rather than giving them defaults.
     */
    public ExportConfig(String eId,String tableName,String primaryKey,String module,String serviceName,String tenantKeyColumn,String deleteTypeColumn){
        this.eId = eId;
        this.tableName = tableName;
        this.primaryKey = primaryKey;
        this.module = module;
        this.serviceName = serviceName;
        this.tenantKeyColumn = tenantKeyColumn;
        this.deleteTypeColumn = deleteTypeColumn;
    }
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEId() {
        return eId;
    }

    public void setEId(String eId) {
        this.eId = eId;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getSelectContent() {
        return selectContent;
    }

    public void setSelectContent(String selectContent) {
        this.selectContent = selectContent;
    }

    public String getFromContent() {
        return fromContent;
    }

    public void setFromContent(String fromContent) {
        this.fromContent = fromContent;
    }

    public String getWhereCondition() {
        return whereCondition;
    }

    public void setWhereCondition(String whereCondition) {
        this.whereCondition = whereCondition;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getExcludeColumn() {
        return excludeColumn;
    }

    public void setExcludeColumn(String excludeColumn) {
        this.excludeColumn = excludeColumn;
    }

    public String getModule() {
        return module;
    }

    /**
     * The parameter is named moduleName, but it writes the module field, which the constructor
     * also sets.
     */
    public void setModule(String moduleName) {
        this.module = moduleName;
    }

    /**
     * Returns the whole #-separated list as one string; this class never splits it, and null and
     * an empty string stay distinct.
     */
    public String getColumnCache() {
        return columnCache;
    }

    public void setColumnCache(String columnCache) {
        this.columnCache = columnCache;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * iOrder is a String, so comparing two values as text orders "10" before "9" unless the caller
     * converts them to numbers first.
     */
    public String getiOrder() {
        return iOrder;
    }

    public void setiOrder(String iOrder) {
        this.iOrder = iOrder;
    }

    /**
     * The foreginKey spelling is carried into both accessor names, so the bean property name
     * follows it too.
     */
    public String getForeginKey() {
        return foreginKey;
    }

    public void setForeginKey(String foreginKey) {
        this.foreginKey = foreginKey;
    }

    /**
     * Returns the comma-separated field list unsplit, exactly as it was set.
     */
    public String getImgField() {
        return imgField;
    }

    public void setImgField(String imgField) {
        this.imgField = imgField;
    }

    public String getSpecFiled() {
        return specFiled;
    }

    public void setSpecFiled(String specFiled) {
        this.specFiled = specFiled;
    }

    /**
     * Returns null when unset; unboxing that straight into an int throws NullPointerException, and
     * the same applies to createTimeOld, batchNum, updateIgnore and trends.
     */
    public Integer getOptType() {
        return optType;
    }

    public void setOptType(Integer optType) {
        this.optType = optType;
    }

    /**
     * serviceName and tenantKeyColumn are among the seven constructor-set fields; they are null if
     * the no-arg constructor was used and no setter was called.
     */
    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getTenantKeyColumn() {
        return tenantKeyColumn;
    }

    public void setTenantKeyColumn(String tenantKeyColumn) {
        this.tenantKeyColumn = tenantKeyColumn;
    }

    /**
     * An Integer, whereas createTimeColumn is a String, so the two cannot be assigned to each
     * other directly.
     */
    public Integer getCreateTimeOld() {
        return createTimeOld;
    }

    public void setCreateTimeOld(Integer createTimeOld) {
        this.createTimeOld = createTimeOld;
    }

    /**
     * The rule codes from the field comment are held as a String, so a caller comparing against
     * the number 2 must convert it or compare against "2".
     */
    public String getPrimaryKeyRule() {
        return primaryKeyRule;
    }

    public void setPrimaryKeyRule(String primaryKeyRule) {
        this.primaryKeyRule = primaryKeyRule;
    }

    /**
     * Returns the stored String or null; the field comment calls 0 the default, but this getter
     * does not supply it.
     */
    public String getIsBaseData() {
        return isBaseData;
    }

    public void setIsBaseData(String isBaseData) {
        this.isBaseData = isBaseData;
    }

    /**
     * Returns null when unset, which the field comment treats as N; that default is not applied
     * here.
     */
    public String getDeleteTypeColumn() {
        return deleteTypeColumn;
    }

    public void setDeleteTypeColumn(String deleteTypeColumn) {
        this.deleteTypeColumn = deleteTypeColumn;
    }

    public String getDisplayField() {
        return displayField;
    }

    public void setDisplayField(String displayField) {
        this.displayField = displayField;
    }

    public String getNotPriGenColumn() {
        return notPriGenColumn;
    }

    public void setNotPriGenColumn(String notPriGenColumn) {
        this.notPriGenColumn = notPriGenColumn;
    }

    public String getJsonPriColumn() {
        return jsonPriColumn;
    }

    public void setJsonPriColumn(String jsonPriColumn) {
        this.jsonPriColumn = jsonPriColumn;
    }

    /**
     * Plural compareColumns is a separate field from the singular compareColumn further down;
     * their accessors differ only by the trailing s.
     */
    public String getCompareColumns() {
        return compareColumns;
    }

    public void setCompareColumns(String compareColumns) {
        this.compareColumns = compareColumns;
    }

    public String getRootColumn() {
        return rootColumn;
    }

    public void setRootColumn(String rootColumn) {
        this.rootColumn = rootColumn;
    }

    /**
     * The SCHEME default from the field comment is not applied; an unset value reads as null.
     */
    public String getIeType() {
        return ieType;
    }

    public void setIeType(String ieType) {
        this.ieType = ieType;
    }

    /**
     * The current-user default from the field comment is likewise not applied; an unset value
     * reads as null.
     */
    public String getSqlTablePrefix() {
        return sqlTablePrefix;
    }

    public void setSqlTablePrefix(String sqlTablePrefix) {
        this.sqlTablePrefix = sqlTablePrefix;
    }

    public String getSubIetype() {
        return subIetype;
    }

    public void setSubIetype(String subIetype) {
        this.subIetype = subIetype;
    }

    public String getUpdateExcludeColumn() {
        return updateExcludeColumn;
    }

    public void setUpdateExcludeColumn(String updateExcludeColumn) {
        this.updateExcludeColumn = updateExcludeColumn;
    }

    public String getAssociateExistData() {
        return associateExistData;
    }

    public void setAssociateExistData(String associateExistData) {
        this.associateExistData = associateExistData;
    }

    /**
     * Returned as one unparsed string; none of the key layout described on the field is validated
     * by this bean.
     */
    public String getHisFieldMap() {
        return hisFieldMap;
    }

    public void setHisFieldMap(String hisFieldMap) {
        this.hisFieldMap = hisFieldMap;
    }

    public String getExistUpdate() {
        return existUpdate;
    }

    public void setExistUpdate(String existUpdate) {
        this.existUpdate = existUpdate;
    }

    public String getTriggerIntercept() {
        return triggerIntercept;
    }

    public void setTriggerIntercept(String triggerIntercept) {
        this.triggerIntercept = triggerIntercept;
    }

    public String getErrorIgnore() {
        return errorIgnore;
    }

    public void setErrorIgnore(String errorIgnore) {
        this.errorIgnore = errorIgnore;
    }

    public String getEnableIdDbMap() {
        return enableIdDbMap;
    }

    public void setEnableIdDbMap(String enableIdDbMap) {
        this.enableIdDbMap = enableIdDbMap;
    }

    /**
     * Null when unset; this class supplies no default batch size and accepts zero or negative
     * values without complaint.
     */
    public Integer getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(Integer batchNum) {
        this.batchNum = batchNum;
    }

    public String getCreateTimeColumn() {
        return createTimeColumn;
    }

    public void setCreateTimeColumn(String createTimeColumn) {
        this.createTimeColumn = createTimeColumn;
    }

    public String getCreatorColumn() {
        return creatorColumn;
    }

    public void setCreatorColumn(String creatorColumn) {
        this.creatorColumn = creatorColumn;
    }

    public String getUpdateTimeColumn() {
        return updateTimeColumn;
    }

    public void setUpdateTimeColumn(String updateTimeColumn) {
        this.updateTimeColumn = updateTimeColumn;
    }

    public String getUpdaterColumn() {
        return updaterColumn;
    }

    public void setUpdaterColumn(String updaterColumn) {
        this.updaterColumn = updaterColumn;
    }

    public String getColumnContentReplace() {
        return columnContentReplace;
    }

    public void setColumnContentReplace(String columnContentReplace) {
        this.columnContentReplace = columnContentReplace;
    }

    public String getEnableUpdate() {
        return enableUpdate;
    }

    public void setEnableUpdate(String enableUpdate) {
        this.enableUpdate = enableUpdate;
    }

    public String getBusinessModuleGroup() {
        return businessModuleGroup;
    }

    public void setBusinessModuleGroup(String businessModuleGroup) {
        this.businessModuleGroup = businessModuleGroup;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    /**
     * Stored as a single free-form string; none of the relation rules in the field comment are
     * enforced here.
     */
    public String getReverseForeignKey() {
        return reverseForeignKey;
    }

    public void setReverseForeignKey(String reverseForeignKey) {
        this.reverseForeignKey = reverseForeignKey;
    }

    public String getIsMustHandle() {
        return isMustHandle;
    }

    public void setIsMustHandle(String isMustHandle) {
        this.isMustHandle = isMustHandle;
    }

    /**
     * See compareColumns: this singular field holds a separate value stored as a String, and the
     * two are not linked.
     */
    public String getCompareColumn() {
        return compareColumn;
    }

    public void setCompareColumn(String compareColumn) {
        this.compareColumn = compareColumn;
    }

    public String getBusinessDataType() {
        return businessDataType;
    }

    public void setBusinessDataType(String businessDataType) {
        this.businessDataType = businessDataType;
    }

    public String getEcodeId() {
        return ecodeId;
    }

    public void setEcodeId(String ecodeId) {
        this.ecodeId = ecodeId;
    }

    /**
     * Holds the JSON-like text as given; the class never parses it, so a malformed value is stored
     * and returned without error.
     */
    public String getUpdateCacheClearRule() {
        return updateCacheClearRule;
    }

    public void setUpdateCacheClearRule(String updateCacheClearRule) {
        this.updateCacheClearRule = updateCacheClearRule;
    }

    public String getEbappid() {
        return ebappid;
    }

    public void setEbappid(String ebappid) {
        this.ebappid = ebappid;
    }

    /**
     * Null when unset, although the field comment names 0 as the default; callers must handle that
     * case themselves.
     */
    public Integer getUpdateIgnore() {
        return updateIgnore;
    }

    public void setUpdateIgnore(Integer updateIgnore) {
        this.updateIgnore = updateIgnore;
    }

    public String getMultiForeignKey() {
        return multiForeignKey;
    }

    public void setMultiForeignKey(String multiForeignKey) {
        this.multiForeignKey = multiForeignKey;
    }

    public String getUpdateCompareColumn() {
        return updateCompareColumn;
    }

    public void setUpdateCompareColumn(String updateCompareColumn) {
        this.updateCompareColumn = updateCompareColumn;
    }

    public String getUpdateNotPriGenColumn() {
        return updateNotPriGenColumn;
    }

    public void setUpdateNotPriGenColumn(String updateNotPriGenColumn) {
        this.updateNotPriGenColumn = updateNotPriGenColumn;
    }

    public String getQueryTableSchema() {
        return queryTableSchema;
    }

    public void setQueryTableSchema(String queryTableSchema) {
        this.queryTableSchema = queryTableSchema;
    }

    /**
     * Null when unset, even though the field comment describes 0 as the default.
     */
    public Integer getTrends() {
        return trends;
    }

    public void setTrends(Integer trends) {
        this.trends = trends;
    }

    public String getConfigDetail() {
        return configDetail;
    }

    /**
     * Stores the raw string only; configDetailBean is not rebuilt from it, so after this call the
     * two may disagree until the bean is also set.
     */
    public void setConfigDetail(String configDetail) {
        this.configDetail = configDetail;
    }

    /**
     * Lazily creates and keeps an empty detail object when none is set, so it never returns null
     * and later calls return the same instance. It is not derived from configDetail. Its type is
     * the class from com.zalmevel.common.ei.config, not the ExportConfigDetail declared beside
     * this bean.
     */
    public com.zalmevel.common.ei.config.ExportConfigDetail getConfigDetailBean() {
        if(this.configDetailBean == null){
            this.configDetailBean = new com.zalmevel.common.ei.config.ExportConfigDetail();
        }
        return configDetailBean;
    }

    /**
     * Passing null clears the bean; the next getConfigDetailBean call then replaces it with a
     * fresh empty instance.
     */
    public void setConfigDetailBean(com.zalmevel.common.ei.config.ExportConfigDetail configDetailBean) {
        this.configDetailBean = configDetailBean;
    }

    /**
     * Kept as raw text; nothing here parses the JSON or checks the table and column names inside
     * it.
     */
    public String getOrgConfig() {
        return orgConfig;
    }

    public void setOrgConfig(String orgConfig) {
        this.orgConfig = orgConfig;
    }

    public String getCrossServerForeignMark() {
        return crossServerForeignMark;
    }

    public void setCrossServerForeignMark(String crossServerForeignMark) {
        this.crossServerForeignMark = crossServerForeignMark;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public String getExtraChainRelations() {
        return extraChainRelations;
    }

    public void setExtraChainRelations(String extraChainRelations) {
        this.extraChainRelations = extraChainRelations;
    }

    /**
     * The backing field is declared further down near toString; no constructor sets it, and
     * toString does not print it.
     */
    public String getCacheColumnConvertRule() {
        return cacheColumnConvertRule;
    }

    public void setCacheColumnConvertRule(String cacheColumnConvertRule) {
        this.cacheColumnConvertRule = cacheColumnConvertRule;
    }

    /**
     * Like cacheColumnConvertRule, baseTable is not part of the toString output, so logged configs
     * will not show it.
     */
    public String getBaseTable() {
        return baseTable;
    }

    public void setBaseTable(String baseTable) {
        this.baseTable = baseTable;
    }

    /**
     * 根据用户名切换数据库缓存字段转换配置
     *      名字:  配置里面需要根据类（CacheColumnConvertEnum）转换成为当前转换类的使用的字符串 防止多次切换名字
     *      列名:  可以非新增版的字段
     *      值:    需要全量的值  先只支持 正则表达式  和代码使用的Value 使用@进行切割 TC.USER_LOGIN_NAME = 'KD'  =>[正则表达式@TC.USER_LOGIN_NAME = '%'] 是开始结束的使用 可以自行配置开始结束括号
     * 可以使用 @ 作为分隔将不同的占位符使用 进行占位
     * 如果为空.默认转换为-1  使用全新的数据库
     * */
    private String cacheColumnConvertRule;

    /**
     * Reads the fields directly, so configDetailBean prints as null when unset instead of
     * triggering the lazy creation in getConfigDetailBean, and otherwise shows that object's own
     * toString. Long and Integer values appear unquoted, while strings are wrapped in single
     * quotes, so a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "ExportConfig{" +
                "id=" + id +
                ", eId='" + eId + '\'' +
                ", tableName='" + tableName + '\'' +
                ", schema='" + schema + '\'' +
                ", primaryKey='" + primaryKey + '\'' +
                ", selectContent='" + selectContent + '\'' +
                ", fromContent='" + fromContent + '\'' +
                ", whereCondition='" + whereCondition + '\'' +
                ", orderBy='" + orderBy + '\'' +
                ", excludeColumn='" + excludeColumn + '\'' +
                ", module='" + module + '\'' +
                ", columnCache='" + columnCache + '\'' +
                ", desc='" + desc + '\'' +
                ", iOrder='" + iOrder + '\'' +
                ", foreginKey='" + foreginKey + '\'' +
                ", imgField='" + imgField + '\'' +
                ", specFiled='" + specFiled + '\'' +
                ", optType=" + optType +
                ", serviceName='" + serviceName + '\'' +
                ", tenantKeyColumn='" + tenantKeyColumn + '\'' +
                ", createTimeOld=" + createTimeOld +
                ", isBaseData='" + isBaseData + '\'' +
                ", primaryKeyRule='" + primaryKeyRule + '\'' +
                ", displayField='" + displayField + '\'' +
                ", notPriGenColumn='" + notPriGenColumn + '\'' +
                ", jsonPriColumn='" + jsonPriColumn + '\'' +
                ", deleteTypeColumn='" + deleteTypeColumn + '\'' +
                ", compareColumns='" + compareColumns + '\'' +
                ", rootColumn='" + rootColumn + '\'' +
                ", ieType='" + ieType + '\'' +
                ", sqlTablePrefix='" + sqlTablePrefix + '\'' +
                ", subIetype='" + subIetype + '\'' +
                ", updateExcludeColumn='" + updateExcludeColumn + '\'' +
                ", associateExistData='" + associateExistData + '\'' +
                ", hisFieldMap='" + hisFieldMap + '\'' +
                ", existUpdate='" + existUpdate + '\'' +
                ", triggerIntercept='" + triggerIntercept + '\'' +
                ", errorIgnore='" + errorIgnore + '\'' +
                ", enableIdDbMap='" + enableIdDbMap + '\'' +
                ", batchNum=" + batchNum +
                ", createTimeColumn='" + createTimeColumn + '\'' +
                ", creatorColumn='" + creatorColumn + '\'' +
                ", updateTimeColumn='" + updateTimeColumn + '\'' +
                ", updaterColumn='" + updaterColumn + '\'' +
                ", columnContentReplace='" + columnContentReplace + '\'' +
                ", enableUpdate='" + enableUpdate + '\'' +
                ", businessModuleGroup='" + businessModuleGroup + '\'' +
                ", businessType='" + businessType + '\'' +
                ", reverseForeignKey='" + reverseForeignKey + '\'' +
                ", isMustHandle='" + isMustHandle + '\'' +
                ", compareColumn='" + compareColumn + '\'' +
                ", businessDataType='" + businessDataType + '\'' +
                ", updateCacheClearRule='" + updateCacheClearRule + '\'' +
                ", multiForeignKey='" + multiForeignKey + '\'' +
                ", updateIgnore=" + updateIgnore +
                ", updateCompareColumn='" + updateCompareColumn + '\'' +
                ", updateNotPriGenColumn='" + updateNotPriGenColumn + '\'' +
                ", crossServerForeignMark='" + crossServerForeignMark + '\'' +
                ", configDetail='" + configDetail + '\'' +
                ", configDetailBean=" + configDetailBean +
                ", orgConfig='" + orgConfig + '\'' +
                ", trends=" + trends +
                ", ecodeId='" + ecodeId + '\'' +
                ", ebappid='" + ebappid + '\'' +
                ", queryTableSchema='" + queryTableSchema + '\'' +
                ", tableType='" + tableType + '\'' +
                ", extraChainRelations='" + extraChainRelations + '\'' +
                '}';
    }
}
