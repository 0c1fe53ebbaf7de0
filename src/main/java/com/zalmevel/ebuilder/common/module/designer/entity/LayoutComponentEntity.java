/*
 * Holds one layout component and its settings, and is serialized to JSON for clients. Each
 * configuration exists twice: as a JSON string for storage (config, customConfig) and as a map
 * that JSON output shows under the same name. Each setter parses or stringifies so the other form
 * follows it. getConfigLayoutId and setConfigLayoutId work on the nested layout map inside
 * configMap and write the change back through setConfigMap.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.common.module.designer.enums.VisibleScope;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.form.dto.FormComponentDto;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视图实体对象，自定义组件
 */
public class LayoutComponentEntity implements Serializable {

    /**
     * Fixed so that serialized instances stay compatible while the field layout stays the same.
     */
    private static final long serialVersionUID = -4946923819738427959L;

    /**
     * Component id kept as a String, as are pid and refCompId, unlike the Long ids further down.
     */
    private String id;
    //父组件id
    private String pid;
    //存父组件可以用来作为基础组件，如page,grid等
    private String refCompId;
    //布局组件类型 layout-global全局布局
    private String type;
    //自定义组件类型(相当于以前的编码)
    private String category;
    //依附模块 layout component permission...
    private String refModule;
    /**
     * Kept out of JSON output along with showOrder, creator, createTime, updateTime and
     * deleteType, so these values appear only on the server side.
     */
    @JsonIgnore
    private Long layoutId;
    @JsonIgnore
    private Integer showOrder;
    //组件配置信息
    @JsonIgnore
    private String config;
    /**
     * Shown in JSON as "config" in place of the raw string. setConfig and setConfigMap keep the
     * two forms in step.
     */
    @JsonProperty("config")
    private Map<String, Object> configMap;
    //用户修改的组件配置
    @JsonIgnore
    private String customConfig;
    /**
     * Shown in JSON as "customConfig". setCustomConfig and setCustomConfigMap keep it paired with
     * the string form.
     */
    @JsonProperty("customConfig")
    private Map<String, Object> customConfigMap;
    @JsonIgnore
    private Long creator;
    @JsonIgnore
    private Timestamp createTime;
    @JsonIgnore
    private Timestamp updateTime;
    // 多包模式的包key
    @JsonProperty("package")
    private String compPackage;
    //二开章节id
    private String userConfig;
    /**
     * Tenant that owns the component; it appears in JSON output, unlike the ignored audit fields
     * above.
     */
    private String tenantKey;
    
    //样式目录编码
    @ApiModelProperty(name = "styleCategoryCompKey", dataType = "String")
    private String styleCategoryCompKey;
    //样式目录包名
    @ApiModelProperty(name = "styleCategoryPackage", dataType = "String")
    private String styleCategoryPackage;

    /**
     * List of ComponentStyleEntity values; the applyStyle comment below describes picking an entry
     * from it by key.
     */
    private List<ComponentStyleEntity> styles;
    //当前组件与模板的差异 diff
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private Map<String, Object> master;
    //模板组件分布式id
    @JsonSerialize(using = ToStringSerializer.class)
    private Long masterComponent;
    //是否锁定当前组件(不应用模板变更)
    @JsonProperty("isLock")
    private Boolean isLock;
    //属于谁，属于模板末尾全数字 1：默认模板 如与belongModule不同，为租户自建，依附belongModule
    private Long belongUser;
    //应用的样式， 如为default，应从styles获取key为default的那一条，没有则管理端配置style, 从RuntimeInstance中获取diff信息进行组装
    private String applyStyle;
    @JsonIgnore
    private Integer deleteType;
    /**
     * ToStringSerializer writes this Long as a JSON string, so ids above 2^53 keep every digit
     * when a JavaScript client parses them. The other Long ids annotated the same way behave
     * alike.
     */
    @ApiModelProperty(name = "ecodeId", dataType = "Long")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long ecodeId;
    /**
     * Numeric version paired with ecodeId; it is serialized as a plain JSON number, not as a
     * string.
     */
    private Integer ecodeVersion;
    //组件目录版本号
    private String ecodeContentVersion;
    /**
     * 关联的业务ID，针对扩展组件，用于数据持久化
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long refBusinessId;
    //关联插件包ID
    @ApiModelProperty(name = "refPluginPackageId", dataType = "Long", value = "关联插件包ID")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long refPluginPackageId;
    /**
     * 关键插件包信息
     */
    @ApiModelProperty(name = "refPluginPackage", dataType = "ComponentPluginPackage", value = "关键插件包信息")
    private ComponentPluginPackage refPluginPackage;
    //可见范围
    @ApiModelProperty(name = "visibleScope", dataType = "VisibleScope", value = "可见范围")
    private VisibleScope visibleScope;
    //组件的prop
    @ApiModelProperty(name = "prop", dataType = "String", value = "组件属性")
    private String prop;
    //组件逻辑描述
    private String logicConfig;

    /**
     * Form component attached to this component; the field is only stored and returned here.
     */
    @ApiModelProperty(name = "formComponent", dataType = "FormComponentDto", value = "关联的表单组件")
    private FormComponentDto formComponent;

    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getPid() {
        return pid;
    }
    
    public void setPid(String pid) {
        this.pid = pid;
    }
    
    public String getRefCompId() {
        return refCompId;
    }
    
    public void setRefCompId(String refCompId) {
        this.refCompId = refCompId;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public String getCategory() {
        return category;
    }
    
    public void setCategory(String category) {
        this.category = category;
    }
    
    public String getRefModule() {
        return refModule;
    }
    
    public void setRefModule(String refModule) {
        this.refModule = refModule;
    }
    
    public Long getLayoutId() {
        return layoutId;
    }
    
    public void setLayoutId(Long layoutId) {
        this.layoutId = layoutId;
    }
    
    public Integer getShowOrder() {
        return showOrder;
    }
    
    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }
    
    public String getConfig() {
        return config;
    }
    
    /**
     * Stores the raw string, then rebuilds configMap from it. A null or "" value only replaces the
     * string and leaves configMap as it was.
     */
    public void setConfig(String config) {
        this.config = config;
        if (config != null && !"".equals(config)){
            Map<String, Object> map;
            try {
                // If parsing throws, the catch branch below keeps the text instead of failing. For
                // example, if "abc" cannot be parsed, configMap becomes {error=abc}.
                map = JSONUtil.parse(config,Map.class);
            }catch (Exception e){
                map = new HashMap<>();
                map.put("error", config);
            }
            // Runs only for a non-empty string, so configMap is replaced either by the parsed map
            // or by the single-key error map.
            this.configMap = map;
        }
    }
    
    /**
     * Stores the map and writes its JSON form back into config. Passing null clears configMap but
     * leaves the old config string in place.
     */
    public void setConfigMap(Map<String, Object> configMap) {
        this.configMap = configMap;
        if (configMap != null){
            this.config = JSONUtil.stringify(configMap);
        }
    }
    
    public Map<String, Object> getConfigMap() {
        return configMap;
    }
    
    public VisibleScope getVisibleScope() {
        return visibleScope;
    }
    
    public void setVisibleScope(VisibleScope visibleScope) {
        this.visibleScope = visibleScope;
    }
    
    public String getCustomConfig() {
        return customConfig;
    }
    
    /**
     * Same pairing as setConfig, except that there is no catch here, so a parse failure propagates
     * to the caller and customConfigMap keeps its previous value.
     */
    public void setCustomConfig(String customConfig) {
        this.customConfig = customConfig;
        if (customConfig != null && !"".equals(customConfig)){
            Map<String, Object> map = JSONUtil.parse(customConfig, Map.class);
            this.customConfigMap = map;
        }
    }
    
    public Map<String, Object> getCustomConfigMap() {
        return customConfigMap;
    }
    
    /**
     * Passing null clears customConfigMap but leaves the customConfig string unchanged.
     */
    public void setCustomConfigMap(Map<String, Object> customConfigMap) {
        this.customConfigMap = customConfigMap;
        if (customConfigMap != null){
            this.customConfig = JSONUtil.stringify(customConfigMap);
        }
    }
    
    /**
     * Hidden from both Jackson and fastjson output, so serializing an entity whose configMap has
     * no layout entry never calls this getter.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public String getConfigLayoutId(){
        // Requires configMap to be set and to hold a Map under "layout". Returns that map's "i"
        // value as text, or null when "i" is absent.
        Map layoutMap = (Map)this.configMap.get("layout");
        return layoutMap.get("i") != null ? layoutMap.get("i").toString() : null;
    }
    
    /**
     * Writes "i" into the nested layout map, which must already exist in configMap.
     */
    public void setConfigLayoutId(String configLayoutId){
        Map layoutMap = (Map)this.configMap.get("layout");
        // Changes the nested map in place, so configMap already reflects the new value but the
        // config string does not yet.
        layoutMap.put("i",configLayoutId);
        // Re-stringifies the whole map so config matches it. For example, layout {i=a} followed by
        // setConfigLayoutId("b") leaves config holding "i":"b".
        this.setConfigMap(this.configMap);
    }
    
    public Long getCreator() {
        return creator;
    }
    
    public void setCreator(Long creator) {
        this.creator = creator;
    }
    
    public Timestamp getCreateTime() {
        return createTime;
    }
    
    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
    
    public Timestamp getUpdateTime() {
        return updateTime;
    }
    
    public void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }
    
    public String getCompPackage() {
        return compPackage;
    }

    public void setCompPackage(String compPackage) {
        this.compPackage = compPackage;
    }

    public String getUserConfig() {
        return userConfig;
    }
    
    public void setUserConfig(String userConfig) {
        this.userConfig = userConfig;
    }
    
    public String getTenantKey() {
        return tenantKey;
    }
    
    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }
    
    public List<ComponentStyleEntity> getStyles() {
        return styles;
    }
    
    public void setStyles(List<ComponentStyleEntity> styles) {
        this.styles = styles;
    }
    
    public Map<String, Object> getMaster() {
        return master;
    }
    
    public void setMaster(Map<String, Object> master) {
        this.master = master;
    }
    
    public Long getMasterComponent() {
        return masterComponent;
    }
    
    public void setMasterComponent(Long masterComponent) {
        this.masterComponent = masterComponent;
    }
    
    public Boolean getLock() {
        return isLock;
    }
    
    public void setLock(Boolean lock) {
        isLock = lock;
    }
    
    public Long getBelongUser() {
        return belongUser;
    }
    
    public void setBelongUser(Long belongUser) {
        this.belongUser = belongUser;
    }
    
    public String getApplyStyle() {
        return applyStyle;
    }
    
    public void setApplyStyle(String applyStyle) {
        this.applyStyle = applyStyle;
    }
    
    public Integer getDeleteType() {
        return deleteType;
    }
    
    public void setDeleteType(Integer deleteType) {
        this.deleteType = deleteType;
    }
    
    public Long getEcodeId() {
        return ecodeId;
    }
    
    public void setEcodeId(Long ecodeId) {
        this.ecodeId = ecodeId;
    }
    
    public Integer getEcodeVersion() {
        return ecodeVersion;
    }
    
    public void setEcodeVersion(Integer ecodeVersion) {
        this.ecodeVersion = ecodeVersion;
    }
    
    public String getStyleCategoryCompKey(){
        return styleCategoryCompKey;
    }
    
    public void setStyleCategoryCompKey(String compKey){
        this.styleCategoryCompKey = compKey;
    }
    
    public String getStyleCategoryPackage(){
        return styleCategoryPackage;
    }
    
    public void setStyleCategoryPackage(String styleCategoryPackage){
        this.styleCategoryPackage = styleCategoryPackage;
    }

    public Long getRefBusinessId() {
        return refBusinessId;
    }

    public void setRefBusinessId(Long refBusinessId) {
        this.refBusinessId = refBusinessId;
    }

    public void setRefPluginPackageId(Long refPluginPackageId){
        this.refPluginPackageId = refPluginPackageId;
    }
    
    public Long getRefPluginPackageId(){
        return this.refPluginPackageId;
    }

    public ComponentPluginPackage getRefPluginPackage(){
        return this.refPluginPackage;
    }

    public void setRefPluginPackage(ComponentPluginPackage refPluginPackage){
        this.refPluginPackage = refPluginPackage;
    }

    public FormComponentDto getFormComponent() {
        return formComponent;
    }

    public void setFormComponent(FormComponentDto formComponent) {
        this.formComponent = formComponent;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }
    
    public String getProp() {
        return prop;
    }
    
    public String getLogicConfig() {
        return logicConfig;
    }
    
    public void setLogicConfig(String logicConfig) {
        this.logicConfig = logicConfig;
    }
    
    public String getEcodeContentVersion() {
        return ecodeContentVersion;
    }
    
    public void setEcodeContentVersion(String ecodeContentVersion) {
        this.ecodeContentVersion = ecodeContentVersion;
    }
    
    /**
     * Prints every field, including both config and configMap. isLock is read directly from the
     * field rather than through getLock.
     */
    @Override
    public String toString() {
        return "LayoutComponentEntity(id=" + this.getId() + ", pid=" + this.getPid() + ", refCompId=" + this.getRefCompId() + ", type=" + this.getType() + ", category=" + this.getCategory() + ", refModule=" + this.getRefModule() + ", layoutId=" + this.getLayoutId() + ", showOrder=" + this.getShowOrder() + ", config=" + this.getConfig() + ", configMap=" + this.getConfigMap() + ", customConfig=" + this.getCustomConfig() + ", customConfigMap=" + this.getCustomConfigMap() + ", creator=" + this.getCreator() + ", createTime=" + this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ", compPackage=" + this.getCompPackage() + ", userConfig=" + this.getUserConfig() + ", tenantKey=" + this.getTenantKey() + ", styleCategoryCompKey=" + this.getStyleCategoryCompKey() + ", styleCategoryPackage=" + this.getStyleCategoryPackage() + ", styles=" + this.getStyles() + ", master=" + this.getMaster() + ", masterComponent=" + this.getMasterComponent() + ", isLock=" + this.isLock + ", belongUser=" + this.getBelongUser() + ", applyStyle=" + this.getApplyStyle() + ", deleteType=" + this.getDeleteType() + ", ecodeId=" + this.getEcodeId() + ", ecodeVersion=" + this.getEcodeVersion() + ", ecodeContentVersion=" + this.getEcodeContentVersion() + ", refBusinessId=" + this.getRefBusinessId() + ", refPluginPackageId=" + this.getRefPluginPackageId() + ", refPluginPackage=" + this.getRefPluginPackage() + ", visibleScope=" + this.getVisibleScope() + ", prop=" + this.getProp() + ", logicConfig=" + this.getLogicConfig() + ", formComponent=" + this.getFormComponent() + ")";
    }
}
