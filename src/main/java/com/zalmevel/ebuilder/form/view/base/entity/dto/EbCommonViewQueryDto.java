/*
 * Carries a view data query: the fields to show, filter and sort text, the dataset source, and the
 * page number and size. All of these are plain properties with no checks.
 */
package com.zalmevel.ebuilder.form.view.base.entity.dto;

public class EbCommonViewQueryDto {

    /**
     * 查询字段
     */
    private String showFields;
    /**
     * 查询条件
     */
    private String dataFilter;

    /**
     * 排序
     */
    private String dataSort;

    /**
     * 数据来源
     */
    private EbCommonViewDataSetDto ebCommondataset;

    /**
     * 页号
     */
    private int pageNo;


    /**
     * 页数大小
     */
    private int pageSize;

    public String getShowFields() {
        return showFields;
    }

    public void setShowFields(String showFields) {
        this.showFields = showFields;
    }

    public String getDataFilter() {
        return dataFilter;
    }

    public void setDataFilter(String dataFilter) {
        this.dataFilter = dataFilter;
    }

    public String getDataSort() {
        return dataSort;
    }

    public void setDataSort(String dataSort) {
        this.dataSort = dataSort;
    }



    /**
     * This accessor pair exposes the ebCommondataset field under the property name dataset, so
     * bean-based mapping reads and writes "dataset", not the field name.
     */
    public EbCommonViewDataSetDto getDataset() {
        return ebCommondataset;
    }

    public void setDataset(EbCommonViewDataSetDto dataset) {
        this.ebCommondataset = dataset;
    }

    /**
     * An unset page number stays at 0, and no range check is made here.
     */
    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * The page size also defaults to 0 when it is never set.
     */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
