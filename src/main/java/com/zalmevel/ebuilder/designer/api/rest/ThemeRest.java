package com.zalmevel.ebuilder.designer.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.module.designer.entity.ThemeEntity;

import io.swagger.annotations.Api;

/**
 * @description ebuilder主题相关接口
 */
@Api("ebuilder主题相关接口")
public interface ThemeRest {


    /**
     * 获取主题css内容
     * @param themeId 主题id
     * @param appId 应用id
     * @param objType 对象类型
     * @return 响应
     */
    WeaResult<String> getThemeCssById(Long themeId, Long appId, ObjType objType);


    /**
     * Unlike getThemeCssById, this takes no app or object type scope.
     */
    WeaResult<ThemeEntity> getThemeById(Long themeId);
}
