/*
 * Carries every option of one batch export request: output-format flags, Word and Excel layouts,
 * page and component context, filter text, progress tracking, plus a nested ExportExcel block for
 * list-style Excel exports. It is a plain mutable bean with hand-written accessors and no
 * validation, so values are filled through setters or JSON binding and read back unchanged. Fields
 * marked @JsonIgnore (user, eteamsId, batchExportRate, fieldMap) are skipped by Jackson and must
 * be set in code after binding. The imported List is the form module's own type, which is why
 * java.util.List is spelled out in full wherever a collection is meant.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.common.batch.entity.BatchExportRate;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.Map;

/**
 * Each boolean option has both a get- and an is- accessor over the same field, except the outer
 * enableDateFormat, which has only the get form; every option has exactly one setter.
 */
public class BaseBatchExportRequest implements Serializable {
    
    /**
     * 创建的应用Id
     */
    private Long appId;
    
    /**
     * 解密钥匙
     */
    private String password;
    
    /**
     * 文件名
     */
    private String expFilename;
    
    /* 是否导出Excel列表 */
    private boolean exportExcelList;
    
    /**
     * 导出Excel列表的信息
     */
    private ExportExcel exportExcelInfo = new ExportExcel();
    
    /**
     * Excel信息
     */
    public static class ExportExcel implements Serializable {
        
        /**
         * 数据范围（全部数据/本页数据/指定数据/选择多少条）
         */
        private String dataRange;
        
        /**
         * 选择导出的数据id
         */
        private String selectDatas;
        
        /**
         * 选中的id列表，当数据量较大时为分批的唯一标识
         */
        private java.util.List<String> selectDataList;
        
        /**
         * 导出字段范围（全部字段/显示字段/选中字段）
         */
        private String fieldRange;
        
        /**
         * 指定字段fieldid列表，用英文逗号分隔
         */
        private String fields;
        
        /**
         * 是否列表分组
         */
        private boolean hasListGroup;
        
        /**
         * 分组字段fieldid
         */
        private String groupFieldId;
        
        /**
         * 用户选择的导出行数
         */
        private Long exportCount;
        
        /**
         * 开启导出时日期类型字段相关格式转换
         */
        private boolean enableDateFormat = false;
        /**
         * 是否自定义模板导出
         */
        private boolean customTemplate;
        /**
         * 自定义模板附件上传（appFile）id
         */
        private Long templateFileId;
        
        /**
         * 导出自定义的字段
         */
        private String customListFields;

        /**
         * Plain String pass-through; whatever format the custom field list uses is neither parsed
         * nor checked here.
         */
        public String getCustomListFields() {
            return customListFields;
        }

        public void setCustomListFields(String customListFields) {
            this.customListFields = customListFields;
        }

        /**
         * getHasListGroup and isHasListGroup return the same field, so either bean naming style
         * reads one value, and setHasListGroup updates both at once.
         */
        public boolean getHasListGroup() {
            return hasListGroup;
        }

        /**
         * This flag belongs to the nested Excel-list block and is independent of the outer
         * request's enableDateFormat; setting one leaves the other at its own value, false by
         * default.
         */
        public boolean getEnableDateFormat() {
            return enableDateFormat;
        }

        public boolean getCustomTemplate() {
            return customTemplate;
        }

        public boolean isCustomTemplate() {
            return customTemplate;
        }

        public boolean isEnableDateFormat() {
            return enableDateFormat;
        }

        public boolean isHasListGroup() {
            return hasListGroup;
        }

        /**
         * Returned exactly as stored; the class defines no constants for the range values and
         * checks none of them.
         */
        public String getDataRange() {
            return dataRange;
        }

        public void setDataRange(String dataRange) {
            this.dataRange = dataRange;
        }

        /**
         * selectDatas and selectDataList are separate fields with no syncing; setting one leaves
         * the other unchanged, null by default.
         */
        public String getSelectDatas() {
            return selectDatas;
        }

        public void setSelectDatas(String selectDatas) {
            this.selectDatas = selectDatas;
        }

        public String getFieldRange() {
            return fieldRange;
        }

        public void setFieldRange(String fieldRange) {
            this.fieldRange = fieldRange;
        }

        public String getFields() {
            return fields;
        }

        public void setFields(String fields) {
            this.fields = fields;
        }

        public void setHasListGroup(boolean hasListGroup) {
            this.hasListGroup = hasListGroup;
        }

        public String getGroupFieldId() {
            return groupFieldId;
        }

        public void setGroupFieldId(String groupFieldId) {
            this.groupFieldId = groupFieldId;
        }

        /**
         * Boxed, so an unset count stays null and distinguishable from 0; nothing here bounds it
         * or compares it with the selected ids.
         */
        public Long getExportCount() {
            return exportCount;
        }

        public void setExportCount(Long exportCount) {
            this.exportCount = exportCount;
        }

        public void setEnableDateFormat(boolean enableDateFormat) {
            this.enableDateFormat = enableDateFormat;
        }

        public void setCustomTemplate(boolean customTemplate) {
            this.customTemplate = customTemplate;
        }

        /**
         * Null until set; nothing ties it to customTemplate, so an id can be present while that
         * flag is false, or the reverse.
         */
        public Long getTemplateFileId() {
            return templateFileId;
        }

        public void setTemplateFileId(Long templateFileId) {
            this.templateFileId = templateFileId;
        }

        public java.util.List<String> getSelectDataList() {
            return selectDataList;
        }

        /**
         * Stores the caller's list reference itself, so later changes to that list show through
         * getSelectDataList.
         */
        public void setSelectDataList(java.util.List<String> selectDataList) {
            this.selectDataList = selectDataList;
        }
    }
    
    /* 是否导出为word */
    private boolean exportWord;
    
    /* 字段布局(导出word和pdf) */
    private SimpleItem wordLayout;
    
    /* 是否导出为excel */
    private boolean exportExcel;
    
    /* 字段布局（导出excel和html） */
    private SimpleItem excelLayout;
    
    /* 是否导出为html */
    private boolean exportHtml;
    
    /**
     * 关联字段builder的字段名称（获取数据用）
     */
    private String linkedFieldName;
    
    /* 是否导出为pdf */
    private boolean exportPdf;
    
    /**
     * 子表模板导出
     */
    /**
     * 子表id
     */
    private Long subFormId;
    
    /**
     * 子表名称
     */
    private String subFormName;
    
    /**
     * 用户
     */
    @JsonIgnore
    private SimpleEmployee user;
    
    /**
     * eteams包id
     */
    @JsonIgnore
    private String eteamsId;
    
    /* 对象类型 */
    private Obj obj;
    
    /**
     * 页面id
     */
    private Long pageId;
    
    /**
     * 组件id
     */
    private String compId;
    
    /**
     * 查询条件
     */
    private String filter;
    
    /**
     * 组件的配置信息
     */
    private String compConfig;
    
    /**
     * 页面的url参数
     */
    private String compUrlParams;
    
    /**
     * 是否合并同组字段
     */
    private boolean merge;
    
    /**
     * 进度跟踪
     */
    @JsonIgnore
    private BatchExportRate batchExportRate;
    
    /**
     * 是否导出数据附件
     */
    private boolean exportDataAttachment = false;
    
    /**
     * 自定义参数
     */
    private JSONObject customParams;
    
    /**
     * 是否nlist（工作流中的流程表单）
     */
    private boolean isNlist;
    
    /**
     * fieldMap（可选）
     */
    @JsonIgnore
    private Map<String, IField> fieldMap;
    
    /**
     * Stored alongside listInfo with no check that both describe the same list.
     */
    private Long listId;
    
    /**
     * Typed as the form module's List entity from the import, not a java.util collection.
     */
    private List listInfo;
    
    /**
     * No default is assigned, so getSetting returns null until setSetting is called.
     */
    private ImportExportSettingPO setting;
    
    /**
     * 开启导出时日期类型字段相关格式转换
     */
    private boolean enableDateFormat = false;
    
    /**
     * 导出任务并发大小
     */
    private Integer batchSize;

    /**
     * subFormId and subFormName are stored independently; nothing checks that the name belongs to
     * the id.
     */
    public Long getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(Long subFormId) {
        this.subFormId = subFormId;
    }

    public String getSubFormName() {
        return subFormName;
    }

    public void setSubFormName(String subFormName) {
        this.subFormName = subFormName;
    }

    /**
     * Several export flags can be true at once, since nothing here makes them exclusive or derives
     * one from another.
     */
    public boolean getExportExcelList() {
        return exportExcelList;
    }

    public boolean getExportWord() {
        return exportWord;
    }

    public boolean getExportExcel() {
        return exportExcel;
    }

    public boolean getExportHtml() {
        return exportHtml;
    }

    public boolean getExportPdf() {
        return exportPdf;
    }

    public boolean getMerge() {
        return merge;
    }

    public boolean getExportDataAttachment() {
        return exportDataAttachment;
    }

    /**
     * Under JavaBeans naming, getIsNlist and setIsNlist form a property called isNlist, while
     * isNlist() on its own names a property nlist; both read the same field.
     */
    public boolean getIsNlist() {
        return isNlist;
    }

    public boolean isNlist() {
        return isNlist;
    }

    public boolean isMerge() {
        return merge;
    }

    public boolean isExportPdf() {
        return exportPdf;
    }

    public boolean isExportHtml() {
        return exportHtml;
    }

    public boolean isExportExcel() {
        return exportExcel;
    }

    public boolean isExportWord() {
        return exportWord;
    }

    public boolean isExportExcelList() {
        return exportExcelList;
    }

    public boolean isExportDataAttachment() {
        return exportDataAttachment;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExpFilename() {
        return expFilename;
    }

    public void setExpFilename(String expFilename) {
        this.expFilename = expFilename;
    }

    public void setExportExcelList(boolean exportExcelList) {
        this.exportExcelList = exportExcelList;
    }

    /**
     * Not null on a fresh instance because the field starts as an empty ExportExcel, but
     * setExportExcelInfo(null) can clear it.
     */
    public ExportExcel getExportExcelInfo() {
        return exportExcelInfo;
    }

    public void setExportExcelInfo(ExportExcel exportExcelInfo) {
        this.exportExcelInfo = exportExcelInfo;
    }

    public void setExportWord(boolean exportWord) {
        this.exportWord = exportWord;
    }

    public SimpleItem getWordLayout() {
        return wordLayout;
    }

    public void setWordLayout(SimpleItem wordLayout) {
        this.wordLayout = wordLayout;
    }

    public void setExportExcel(boolean exportExcel) {
        this.exportExcel = exportExcel;
    }

    public SimpleItem getExcelLayout() {
        return excelLayout;
    }

    public void setExcelLayout(SimpleItem excelLayout) {
        this.excelLayout = excelLayout;
    }

    public void setExportHtml(boolean exportHtml) {
        this.exportHtml = exportHtml;
    }

    public String getLinkedFieldName() {
        return linkedFieldName;
    }

    public void setLinkedFieldName(String linkedFieldName) {
        this.linkedFieldName = linkedFieldName;
    }

    public void setExportPdf(boolean exportPdf) {
        this.exportPdf = exportPdf;
    }

    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    public String getEteamsId() {
        return eteamsId;
    }

    public void setEteamsId(String eteamsId) {
        this.eteamsId = eteamsId;
    }

    public Obj getObj() {
        return obj;
    }

    public void setObj(Obj obj) {
        this.obj = obj;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getCompConfig() {
        return compConfig;
    }

    public void setCompConfig(String compConfig) {
        this.compConfig = compConfig;
    }

    public String getCompUrlParams() {
        return compUrlParams;
    }

    public void setCompUrlParams(String compUrlParams) {
        this.compUrlParams = compUrlParams;
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
    }

    public BatchExportRate getBatchExportRate() {
        return batchExportRate;
    }

    public void setBatchExportRate(BatchExportRate batchExportRate) {
        this.batchExportRate = batchExportRate;
    }

    public void setExportDataAttachment(boolean exportDataAttachment) {
        this.exportDataAttachment = exportDataAttachment;
    }

    /**
     * Free-form fastjson object; the reference is stored and returned as is, so edits through
     * either side are seen by both.
     */
    public JSONObject getCustomParams() {
        return customParams;
    }

    public void setCustomParams(JSONObject customParams) {
        this.customParams = customParams;
    }

    public void setIsNlist(boolean isNlist) {
        this.isNlist = isNlist;
    }

    public Map<String, IField> getFieldMap() {
        return fieldMap;
    }

    public void setFieldMap(Map<String, IField> fieldMap) {
        this.fieldMap = fieldMap;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public ImportExportSettingPO getSetting() {
        return setting;
    }

    public void setSetting(ImportExportSettingPO setting) {
        this.setting = setting;
    }

    /**
     * Separate from exportExcelInfo's flag of the same name; reading one says nothing about the
     * other.
     */
    public boolean getEnableDateFormat() {
        return enableDateFormat;
    }

    public void setEnableDateFormat(boolean enableDateFormat) {
        this.enableDateFormat = enableDateFormat;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    /**
     * Boxed, so null when not supplied; nothing here enforces a positive value.
     */
    public Integer getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public List getListInfo() {
        return listInfo;
    }

    public void setListInfo(List listInfo) {
        this.listInfo = listInfo;
    }
    
}
