/*
 * Holds one page's layout as exchanged with the designer: identifiers, layout and terminal type,
 * theme data, variables, datasets, components, linked Ecode ids and component style cache
 * settings. Configuration and source code are each kept twice, as JSON text and as a parsed map.
 * Jackson ignores the text fields and publishes the maps under the names "config" and
 * "sourceCode". Each setter for one form rebuilds the other through JSONUtil, so whichever form
 * was set last decides both.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import com.zalmevel.ebuilder.common.util.JSONUtil;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only comps, rightCompIds and configMap start non-null, as an empty list, an empty list and an
 * empty map. themeData, compStyles, dataset, pageVar, appVar and sourceCodeMap all start null.
 */
public class PageLayoutEntity extends BaseEntity {

    /**
     * 页面Id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;

    /**
     * 布局的类别
     */
    private LayoutType layoutType;

    /**
     * 终端类别
     */
    private TerminalType terminalType;

    /**
     * 模块
     */
    @JsonProperty(value = "module")
    private BelongModule belongModule;

    /**
     * 缩略图
     */
    private String thumbnail;

    /**
     * 是否锁定
     */
    private Boolean isLock;

    /**
     * 是否配置过期
     */
    private Integer isOutdate;

    /**
     * 引用的主题id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long refTheme;

    /**
     * 当前引用主题的样式css
     */
    private String themeCss;

    /**
     * 当前引用主题的当前值Map
     */
    private Map<String, Object> themeData;
    /**
     * 组件样式相关信息
     */
    private List<ComponentStyleEntity> compStyles;

    /**
     * 页面对应的数据集
     */
    private List<PageDatasetEntity> dataset;

    /**
     * 页面变量-列表
     */
    @ApiModelProperty(name = "pageVar", dataType = "List", value = "页面变量")
    private List<PageVarEntity> pageVar;

    /**
     * 全局变量-列表
     */
    @ApiModelProperty(name = "appVar", dataType = "List", value = "全局变量")
    private List<PageVarEntity> appVar;

    /**
     * 源码
     */
    @JsonIgnore
    private String sourceCode;

    /**
     * 源码
     */
    @JsonProperty(value = "sourceCode")
    private Map<String,Object> sourceCodeMap;

    /**
     * 配置数据的字符串
     */
    @JsonIgnore
    private String config;

    /**
     * 配置数据的Map
     */
    @JsonProperty(value = "config")
    private Map<String, Object> configMap = new HashMap<>();

    /**
     * 页面的组件
     */
    private List<LayoutComponentEntity> comps = new ArrayList<>();

    /**
     * 页面Ecode的ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long ecodeId;

    /**
     * 页面Ecode的版本
     */
    private Integer ecodeVersion;

    /**
     * 逻辑Ecode的ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long logicEcodeId;

    /**
     * 逻辑Ecode的版本
     */
    private Integer logicEcodeVersion;

    /**
     * 逻辑Servless的ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long logicServlessId;

    /**
     * 右侧区域组件的ID
     */
    private List<String> rightCompIds=new ArrayList<>();

    /**
     * 默认关联主题
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "defTheme", dataType = "Long", value = "默认关联主题")
    private Long defTheme;

    /**
     * 系统页ecode初始化状态
     */
    @ApiModelProperty(name = "ecodeInitSuccess", dataType = "Integer", value = "系统页ecode初始化状态")
    private Integer ecodeInitSuccess;

    /**
     * 应用id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long appId;

    /**
     * 组件样式缓存ecodeid
     */
    @ApiModelProperty(name = "cssCacheEcodeId", dataType = "Long", value = "组件样式缓存ecodeid")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long cssCacheEcodeId;

    /**
     * 组件样式缓存主题id
     */
    @ApiModelProperty(name = "cssCacheThemeId", dataType = "Long", value = "组件样式缓存主题id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long cssCacheThemeId;

    /**
     * 组件样式缓存主题版本
     */
    @ApiModelProperty(name = "cssCacheThemeVersion", dataType = "String", value = "组件样式缓存主题版本")
    private String cssCacheThemeVersion;

    /**
     * 组件样式缓存状态
     */
    @ApiModelProperty(name = "cssCacheStatus", dataType = "Integer", value = "组件样式缓存状态")
    private Integer cssCacheStatus;


    /**
     * 页面版本
     */
    private String pageVersion;

    /**
     * pageId is written to JSON as a string by ToStringSerializer, as are refTheme, ecodeId,
     * logicEcodeId, logicServlessId, defTheme, appId, cssCacheEcodeId and cssCacheThemeId, so
     * large ids keep every digit when a JavaScript client reads them.
     */
    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public TerminalType getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(TerminalType terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * Returns the stored JSON text; because the field is JsonIgnore, clients see only configMap,
     * published under the name config.
     */
    public String getConfig() {
        return config;
    }

    /**
     * Stores the text and, when it is neither null nor "", parses it into configMap; null or ""
     * leaves configMap as it was, which on a fresh entity is the initial empty map.
     */
    public void setConfig(String config) {
        this.config = config;
        if (config != null && !"".equals(config)){
            try {
                // Wrapped in a catch for any Exception, so text that JSONUtil.parse rejects never
                // reaches the caller from this setter.
                this.configMap = JSONUtil.parse(config, Map.class);
            } catch (Exception e){
                // On failure the map becomes a one-entry map holding the raw text under the key
                // "error"; e.g. config "{bad" yields {error={bad}, so the payload still carries
                // what was stored.
                configMap = new HashMap<String, Object>() {
                    {
                        put("error", config);
                    }
                };
            }
        }
    }

    /**
     * Starts as an empty map, so on a fresh entity Jackson writes config as {}.
     */
    public Map<String, Object> getConfigMap() {
        return configMap;
    }

    /**
     * Stores the map and rewrites config as its JSON text; a null map sets configMap to null but
     * leaves the previous config text unchanged.
     */
    public void setConfigMap(Map<String, Object> configMap) {
        this.configMap = configMap;
        if(configMap!=null){
            this.config = JSONUtil.stringify(configMap);
        }
    }

    /**
     * Returns the field itself, initially an empty list, so callers can add components to it
     * directly; setComps replaces the list, null included.
     */
    public List<LayoutComponentEntity> getComps() {
        return comps;
    }

    public void setComps(List<LayoutComponentEntity> comps) {
        this.comps = comps;
    }

    public BelongModule getBelongModule() {
        return belongModule;
    }

    public void setBelongModule(BelongModule belongModule) {
        this.belongModule = belongModule;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Jackson names this property after the getter pair, so the flag appears in JSON as lock, not
     * isLock.
     */
    public Boolean getLock() {
        return isLock;
    }

    public void setLock(Boolean lock) {
        isLock = lock;
    }

    public Integer getIsOutdate() {
        return isOutdate;
    }

    public void setIsOutdate(Integer isOutdate) {
        this.isOutdate = isOutdate;
    }

    public List<PageDatasetEntity> getDataset() {
        return dataset;
    }

    public void setDataset(List<PageDatasetEntity> dataset) {
        this.dataset = dataset;
    }

    public List<PageVarEntity> getPageVar() {
        return pageVar;
    }

    public void setPageVar(List<PageVarEntity> pageVar) {
        this.pageVar = pageVar;
    }

    public List<PageVarEntity> getAppVar() {
        return appVar;
    }

    public void setAppVar(List<PageVarEntity> appVar) {
        this.appVar = appVar;
    }

    /**
     * Hidden from Jackson; clients see the parsed sourceCodeMap under the name sourceCode instead.
     */
    public String getSourceCode() {
        return sourceCode;
    }

    /**
     * Unlike setConfig there is no catch, so whatever JSONUtil.parse throws reaches the caller,
     * with sourceCode already replaced and sourceCodeMap still holding its old value.
     */
    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
        if(sourceCode!=null && !"".equals(sourceCode)){
            sourceCodeMap = JSONUtil.parse(sourceCode, Map.class);
        }else{
            // Null or "" resets the map to a new empty map, so after this setter returns normally,
            // sourceCodeMap is never null.
            sourceCodeMap = new HashMap<>();
        }
    }

    /**
     * Null until either source code setter runs, unlike configMap, which starts empty.
     */
    public Map<String, Object> getSourceCodeMap() {
        return sourceCodeMap;
    }

    /**
     * The reverse pairing: a non-null map is stringified into sourceCode, while null leaves
     * sourceCode unchanged.
     */
    public void setSourceCodeMap(Map<String, Object> sourceCodeMap) {
        this.sourceCodeMap = sourceCodeMap;
        if(sourceCodeMap!=null){
            this.sourceCode = JSONUtil.stringify(sourceCodeMap);
        }
    }

    /**
     * The page Ecode and the logic Ecode are each an id plus an Integer version, set separately;
     * nothing here ties a version to its id.
     */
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

    public Long getLogicEcodeId() {
        return logicEcodeId;
    }

    public void setLogicEcodeId(Long logicEcodeId) {
        this.logicEcodeId = logicEcodeId;
    }

    public Integer getLogicEcodeVersion() {
        return logicEcodeVersion;
    }

    public void setLogicEcodeVersion(Integer logicEcodeVersion) {
        this.logicEcodeVersion = logicEcodeVersion;
    }

    public Long getLogicServlessId() {
        return logicServlessId;
    }

    public void setLogicServlessId(Long logicServlessId) {
        this.logicServlessId = logicServlessId;
    }

    public Long getRefTheme() {
        return refTheme;
    }

    public void setRefTheme(Long refTheme) {
        this.refTheme = refTheme;
    }

    public String getThemeCss() {
        return themeCss;
    }

    public void setThemeCss(String themeCss) {
        this.themeCss = themeCss;
    }

    public Map<String, Object> getThemeData() {
        return themeData;
    }

    public void setThemeData(Map<String, Object> themeData) {
        this.themeData = themeData;
    }

    public List<ComponentStyleEntity> getCompStyles() {
        return compStyles;
    }

    public void setCompStyles(List<ComponentStyleEntity> compStyles) {
        this.compStyles = compStyles;
    }

    /**
     * Starts as an empty list; setRightCompIds may replace it with any list, including null.
     */
    public List<String> getRightCompIds() {
        return rightCompIds;
    }

    public void setRightCompIds(List<String> rightCompIds) {
        this.rightCompIds = rightCompIds;
    }

    public Long getDefTheme() {
        return defTheme;
    }

    public void setDefTheme(Long defTheme) {
        this.defTheme = defTheme;
    }

    public Integer getEcodeInitSuccess() {
        return ecodeInitSuccess;
    }

    public void setEcodeInitSuccess(Integer ecodeInitSuccess) {
        this.ecodeInitSuccess = ecodeInitSuccess;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    /**
     * The four css cache fields are set independently; no setter here updates one when another
     * changes, so callers keep them consistent with each other.
     */
    public Long getCssCacheEcodeId() {
        return cssCacheEcodeId;
    }

    public void setCssCacheEcodeId(Long cssCacheEcodeId) {
        this.cssCacheEcodeId = cssCacheEcodeId;
    }

    public Long getCssCacheThemeId() {
        return cssCacheThemeId;
    }

    public void setCssCacheThemeId(Long cssCacheThemeId) {
        this.cssCacheThemeId = cssCacheThemeId;
    }

    public String getCssCacheThemeVersion() {
        return cssCacheThemeVersion;
    }

    public void setCssCacheThemeVersion(String cssCacheThemeVersion) {
        this.cssCacheThemeVersion = cssCacheThemeVersion;
    }

    public Integer getCssCacheStatus() {
        return cssCacheStatus;
    }

    public void setCssCacheStatus(Integer cssCacheStatus) {
        this.cssCacheStatus = cssCacheStatus;
    }

    public String getPageVersion() {
        return pageVersion;
    }

    public void setPageVersion(String pageVersion) {
        this.pageVersion = pageVersion;
    }
}
