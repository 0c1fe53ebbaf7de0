/*
 * Mutable serializable bean holding the arguments of ButtonAdviceRest.getButtonListForRow: page
 * and component ids, a button position, row data, extra parameters and an app id. Nothing is
 * validated, and every field starts null.
 */
package com.zalmevel.ebuilder.coms.api.bo;

import com.zalmevel.ebuilder.coms.api.dto.CommonButtonDto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RowButtonBO implements Serializable {

    private Long pageId;
    private String compId;
    /**
     * Uses the position enum nested in CommonButtonDto, so only its six constants or null fit
     * here.
     */
    private CommonButtonDto.PositionType position;
    /**
     * The list and its maps are kept by reference, so later changes a caller makes to them show
     * through the getter.
     */
    private List<Map<String, Object>> listData;
    private Map<String, Object> extendParams;
    private String appId;

    public Long getPageId() {
        return pageId;
    }

    public String getCompId() {
        return compId;
    }

    public CommonButtonDto.PositionType getPosition() {
        return position;
    }

    public List<Map<String, Object>> getListData() {
        return listData;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }

    public String getAppId() {
        return appId;
    }

    public void setPageId(final Long pageId) {
        this.pageId = pageId;
    }

    public void setCompId(final String compId) {
        this.compId = compId;
    }

    public void setPosition(final CommonButtonDto.PositionType position) {
        this.position = position;
    }

    public void setListData(final List<Map<String, Object>> listData) {
        this.listData = listData;
    }

    public void setExtendParams(final Map<String, Object> extendParams) {
        this.extendParams = extendParams;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }
}
