/*
 * Request carrying a menu id, a MenuType enum and the allow-settings rows to save, all through
 * plain getters and setters.
 */
package com.zalmevel.ebuilder.form.apprun.request;

import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuSetVO;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;

import java.util.List;

/**
 * 允许设置请求
 *
 */
public class EbuilderTpaMenuSetRequest {

    private Long menuId;

    /**
     * Enum-typed, unlike the String menuType code on the entity classes.
     */
    MenuType menuType;

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    /**
     * Null until set; the getter hands back the caller's own list, so later changes to that list
     * show in the request.
     */
    List<EbuilderTpaMenuSetVO> datas;

    public List<EbuilderTpaMenuSetVO> getDatas() {
        return datas;
    }

    public void setDatas(List<EbuilderTpaMenuSetVO> datas) {
        this.datas = datas;
    }

    public MenuType getMenuType() {
        return menuType;
    }

    public void setMenuType(MenuType menuType) {
        this.menuType = menuType;
    }
}
