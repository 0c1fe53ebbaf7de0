/*
 * Request body pairing one menu id with the list of per-view settings to save for it, as taken by
 * saveOrUpdateAllow.
 */
package com.zalmevel.ebuilder.form.view.apprun.request;

import com.zalmevel.ebuilder.form.view.apprun.vo.EbCommonViewTpaMenuSetVO;

import java.util.List;

public class ViewTpaMenuSetRequest {
    private Long menuId;
    private List<EbCommonViewTpaMenuSetVO> viewTpaMenuSetVOList;

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this request.
     */
    public List<EbCommonViewTpaMenuSetVO> getViewTpaMenuSetVOList() {
        return viewTpaMenuSetVOList;
    }

    public void setViewTpaMenuSetVOList(List<EbCommonViewTpaMenuSetVO> viewTpaMenuSetVOList) {
        this.viewTpaMenuSetVOList = viewTpaMenuSetVOList;
    }
}
