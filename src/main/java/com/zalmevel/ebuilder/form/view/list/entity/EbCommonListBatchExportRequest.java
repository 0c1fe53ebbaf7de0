/*
 * Adds a fastjson JSONObject of search parameters to the fields inherited from
 * BaseBatchExportRequest for a list batch export.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

public class EbCommonListBatchExportRequest extends BaseBatchExportRequest{

    private com.alibaba.fastjson.JSONObject searchParams;

    public com.alibaba.fastjson.JSONObject getSearchParams() {
        return searchParams;
    }

    public void setSearchParams(com.alibaba.fastjson.JSONObject searchParams) {
        this.searchParams = searchParams;
    }

}
