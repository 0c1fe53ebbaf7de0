/*
 * Holds list-related settings bound from properties under weaver.ebuilder.form.list: search-index
 * and full-match switches, import and CSV-import limits, export batch and per-format maxima,
 * search-value length limits, and three lists of data-advice entries. Each advice entry, held in a
 * nested class, maps a business id to a bean name and a group. That id is a list id, a data-source
 * object id or a browse-field id. Each entry exposes the id through IDataAdviceBean's
 * getBusinessId and setBusinessId, so shared code can treat all three kinds alike. Fields without
 * an initializer, such as the lists and export maxima, stay null unless configured.
 */
package com.zalmevel.ebuilder.form.base.config.refresh;

import com.zalmevel.ebuilder.form.base.config.IDataAdviceBean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description: 列表相关配置
 **/
@ConfigurationProperties(prefix = "weaver.ebuilder.form.list", ignoreInvalidFields = true)
public class EbuilderListConfig {
    /**
     * 列表检查时是否开启索引字段查询
     */
    private boolean enableSearchIndex = true;

    /**
     * 导入更新时的最大数量
     */
    private Integer importForUpdateMaxSize = 3000;

    /**
     * 启用后CSV数据导入不受上限限制,默认关闭
     */
    private boolean csvImportNolimit = false;

    /**
     * CSV导入时是否异步处理权限
     */
    private boolean csvImportPermissionAsync = false;

    /**
     * 异步处理权限的数据量
     */
    private Integer csvImportPermissionAsyncDataSize = 3000;

    private String exportAttachmentObjs;

    /**
     * 搜索索引前缀
     */
    private String searchIndexPrefix;

    /**
     * 列表的数据增强
     */
    private List<ListDataAdviceBean> listDataAdviceBeans;

    /**
     * 数据源的数据增强
     */
    private List<DataSourceDataAdviceBean> dataSourceDataAdviceBeans;

    /**
     * 浏览框的数据增强
     */
    private List<EbuilderBrowserAdviceBean> ebuilderBrowserAdviceBeans;

    /**
     * 导出分批
     */
    private Integer exportBatchSize;

    /**
     * 字段精确匹配时是否全字匹配
     */
    private boolean searchFullMatch = false;

    /**
     * 导出详情-doc文档使用
     */
    private Integer exportDetailDocMax;


    /**
     * 导出详情-HTML文件使用
     */
    private Integer exportDetailHtmlMax;

    /**
     * 导出列表使用
     */
    private Integer exportListMax;

    /**
     * 导出PDF文件使用
     */
    private Integer exportDetailPdfMax;

    /**
     * 列表查询特定字段的长度限制，适用于索引对象,字段长度限制
     */
    private List<SearchLimitConf> searchValueLengthLimit;

    /**
     * 用于判断列表字段的value在处理sql搜索时的最大值
     */
    private Integer searchValueElementLengthLimit;

    /**
     * This Integer has no default and is null when unconfigured, so callers must check for null
     * before comparing a length against it.
     */
    public Integer getSearchValueElementLengthLimit() {
        return searchValueElementLengthLimit;
    }

    public void setSearchValueElementLengthLimit(Integer searchValueElementLengthLimit) {
        this.searchValueElementLengthLimit = searchValueElementLengthLimit;
    }

    public boolean getEnableSearchIndex() {
        return enableSearchIndex;
    }

    public void setEnableSearchIndex(boolean enableSearchIndex) {
        this.enableSearchIndex = enableSearchIndex;
    }

    /**
     * The default is 3000. It is separate from csvImportPermissionAsyncDataSize, which happens to
     * share the same default.
     */
    public Integer getImportForUpdateMaxSize() {
        return importForUpdateMaxSize;
    }

    public void setImportForUpdateMaxSize(Integer importForUpdateMaxSize) {
        this.importForUpdateMaxSize = importForUpdateMaxSize;
    }

    /**
     * This switch and csvImportPermissionAsyncDataSize (default 3000) are read as a pair by
     * callers, and the class itself does not compare a data count against the size.
     */
    public boolean getCsvImportPermissionAsync() {
        return csvImportPermissionAsync;
    }

    public void setCsvImportPermissionAsync(boolean csvImportPermissionAsync) {
        this.csvImportPermissionAsync = csvImportPermissionAsync;
    }

    public Integer getCsvImportPermissionAsyncDataSize() {
        return csvImportPermissionAsyncDataSize;
    }

    public void setCsvImportPermissionAsyncDataSize(Integer csvImportPermissionAsyncDataSize) {
        this.csvImportPermissionAsyncDataSize = csvImportPermissionAsyncDataSize;
    }

    /**
     * False by default, so CSV import keeps its upper limit until this is switched on.
     */
    public boolean getCsvImportNolimit() {
        return csvImportNolimit;
    }

    public void setCsvImportNolimit(boolean csvImportNolimit) {
        this.csvImportNolimit = csvImportNolimit;
    }

    /**
     * A single String with no default; its format is left to the code that reads it.
     */
    public String getExportAttachmentObjs() {
        return exportAttachmentObjs;
    }

    public void setExportAttachmentObjs(String exportAttachmentObjs) {
        this.exportAttachmentObjs = exportAttachmentObjs;
    }

    public String getSearchIndexPrefix() {
        return searchIndexPrefix;
    }

    public void setSearchIndexPrefix(String searchIndexPrefix) {
        this.searchIndexPrefix = searchIndexPrefix;
    }

    /**
     * Returns the bound list as is, which is null when no entries are configured, since no empty
     * list is substituted. The two other advice-list getters behave the same.
     */
    public List<ListDataAdviceBean> getListDataAdviceBeans() {
        return listDataAdviceBeans;
    }

    public void setListDataAdviceBeans(List<ListDataAdviceBean> listDataAdviceBeans) {
        this.listDataAdviceBeans = listDataAdviceBeans;
    }

    public List<EbuilderBrowserAdviceBean> getEbuilderBrowserAdviceBeans() {
        return ebuilderBrowserAdviceBeans;
    }

    public void setEbuilderBrowserAdviceBeans(List<EbuilderBrowserAdviceBean> ebuilderBrowserAdviceBeans) {
        this.ebuilderBrowserAdviceBeans = ebuilderBrowserAdviceBeans;
    }


    /**
     * Null unless configured, so callers must supply their own batch size in that case.
     */
    public Integer getExportBatchSize() {
        return exportBatchSize;
    }

    public void setExportBatchSize(Integer exportBatchSize) {
        this.exportBatchSize = exportBatchSize;
    }

    public boolean getSearchFullMatch() {
        return searchFullMatch;
    }

    public void setSearchFullMatch(boolean searchFullMatch) {
        this.searchFullMatch = searchFullMatch;
    }

    @Data
    public static class ListDataAdviceBean implements IDataAdviceBean {
        /**
         * 列表的业务id
         */
        private String listId;

        /**
         * 列表增强的bean
         */
        private String beanName;

        /**
         * 增强指定的组
         */
        private String group;

        /**
         * Through this pair, listId is also reachable as a businessId bean property, which shared
         * IDataAdviceBean code uses without knowing the concrete class.
         */
        @Override
        public String getBusinessId() {
            return this.listId;
        }

        @Override
        public void setBusinessId(String businessId) {
            this.listId = businessId;
        }
    }

    /**
     * This class has the same shape as ListDataAdviceBean, with objId, the data-source business
     * object id, serving as the business id.
     */
    @Data
    public static class DataSourceDataAdviceBean implements IDataAdviceBean {

        /**
         * 数据源的业务对象id
         */
        private String objId;

        /**
         * 数据源增强的bean
         */
        private String beanName;

        /**
         * 增强指定的组
         */
        private String group;

        @Override
        public String getBusinessId() {
            return this.objId;
        }

        @Override
        public void setBusinessId(String businessId) {
            this.objId = businessId;
        }
    }

    /**
     * This class has the same shape again, with fieldId, the browse-field id, serving as the
     * business id.
     */
    @Data
    public static class EbuilderBrowserAdviceBean implements IDataAdviceBean {

        /**
         * 浏览框的字段id
         */
        private String fieldId;

        /**
         * 浏览框增强的bean
         */
        private String beanName;

        /**
         * 增强指定的组
         */
        private String group;

        @Override
        public String getBusinessId() {
            return this.fieldId;
        }

        @Override
        public void setBusinessId(String businessId) {
            this.fieldId = businessId;
        }
    }

    /**
     * Pairs a business object id with a length cap for search values, and the
     * searchValueLengthLimit list holds these entries. The limit is boxed, so an entry that omits
     * it has null.
     */
    @Data
    public static class SearchLimitConf implements Serializable {

        /**
         * 业务对象id
         */
        private String objId;

        /**
         * 查询值限制
         */
        private Integer limit;
    }

    /**
     * All four export maxima (doc, HTML, PDF and list) have no default and are null unless
     * configured.
     */
    public Integer getExportDetailDocMax() {
        return exportDetailDocMax;
    }

    public void setExportDetailDocMax(Integer exportDetailDocMax) {
        this.exportDetailDocMax = exportDetailDocMax;
    }

    public Integer getExportDetailHtmlMax() {
        return exportDetailHtmlMax;
    }

    public void setExportDetailHtmlMax(Integer exportDetailHtmlMax) {
        this.exportDetailHtmlMax = exportDetailHtmlMax;
    }

    public Integer getExportDetailPdfMax() {
        return exportDetailPdfMax;
    }

    public void setExportDetailPdfMax(Integer exportDetailPdfMax) {
        this.exportDetailPdfMax = exportDetailPdfMax;
    }

    public Integer getExportListMax() {
        return exportListMax;
    }

    public void setExportListMax(Integer exportListMax) {
        this.exportListMax = exportListMax;
    }

    /**
     * Each configured entry is bound into a DataSourceDataAdviceBean through its Lombok setters.
     * The result is null when the property is absent.
     */
    public List<DataSourceDataAdviceBean> getDataSourceDataAdviceBeans() {
        return dataSourceDataAdviceBeans;
    }

    public void setDataSourceDataAdviceBeans(List<DataSourceDataAdviceBean> dataSourceDataAdviceBeans) {
        this.dataSourceDataAdviceBeans = dataSourceDataAdviceBeans;
    }

    /**
     * Returns the list or null. Nothing here builds a map, so finding the limit for an objId means
     * walking the entries.
     */
    public List<SearchLimitConf> getSearchValueLengthLimit() {
        return searchValueLengthLimit;
    }

    public void setSearchValueLengthLimit(List<SearchLimitConf> searchValueLengthLimit) {
        this.searchValueLengthLimit = searchValueLengthLimit;
    }
}
