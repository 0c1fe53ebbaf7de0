/*
 * Carries one form submission: a list of main-table field entries, plus a map from each detail
 * control id to that detail's rows, where each row is its own list of field entries. The
 * constructor and setters keep the given collections as they are.
 */
package com.zalmevel.ebuilder.form.client.entity.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 表单数据dto
 */
public class EBFormDataDto implements Serializable{
    //主表数据
    private List<EBDataReqDetailDto> mainDatas;
    // 明细数据，Map<明细控件id,List<明细表单对应的字段>>
    private Map<Long, List<List<EBDataReqDetailDto>>> detailDatas;

    public EBFormDataDto() {
    }

    public EBFormDataDto(List<EBDataReqDetailDto> mainDatas, Map<Long, List<List<EBDataReqDetailDto>>> detailDatas) {
        this.mainDatas = mainDatas;
        this.detailDatas = detailDatas;
    }

    public List<EBDataReqDetailDto> getMainDatas() {
        return mainDatas;
    }

    public void setMainDatas(List<EBDataReqDetailDto> mainDatas) {
        this.mainDatas = mainDatas;
    }

    /**
     * Example shape: key 101 mapped to two inner lists means detail control 101 has two rows. The
     * map and lists returned are the stored ones, not copies.
     */
    public Map<Long, List<List<EBDataReqDetailDto>>> getDetailDatas() {
        return detailDatas;
    }

    public void setDetailDatas(Map<Long, List<List<EBDataReqDetailDto>>> detailDatas) {
        this.detailDatas = detailDatas;
    }
}
