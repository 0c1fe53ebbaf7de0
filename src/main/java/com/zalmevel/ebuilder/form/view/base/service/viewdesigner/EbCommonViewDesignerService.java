package com.zalmevel.ebuilder.form.view.base.service.viewdesigner;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesignerRequest;
import com.zalmevel.ebuilder.form.view.base.entity.dto.EbCommonViewPageDto;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonCreateViewRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

/**
 * Service layer over the view designer mapper; methods take the logged-in User, from which the
 * tenant for the mapper calls is expected to come.
 */
public interface EbCommonViewDesignerService {


    /**
     * 通用表单新建视图设计器数据
     * @param pageId
     * @param name
     * @param type
     * @return
     */
    EbCommonViewPageDto addViewDesigner(User user, Long pageId, String name, String type);

    /**
     * Overloads create the designer from an existing page id or from an Obj; the third also
     * carries the create-view request.
     */
    EbCommonViewPageDto addViewDesigner(User user, Obj obj, String name, String type);

    EbCommonViewPageDto addViewDesigner(User user, Obj obj, String name, String type, EbCommonCreateViewRequest ebCommonCreateViewRequest);

    /**
     * Returns a list because a view's designer config is held as a list of page layouts.
     */
    List<PageLayoutEntity> getViewDesignerInfo(User user, Long viewId);

    /**
     * 删除设计器
     * @param user
     * @param idList
     */
    void deleteViewDesignerByType(User user, List<Long> idList);

    /**
	 * 删除设计器
	 *
	 * @param user
	 * @param idList
	 */
    void deleteViewDesignerRecord(User user, List<Long> idList);

    /**
     * Filter conditions arrive as a loose map whose keys are read by the implementation.
     */
    List<ViewDesigner> getViewDesignerList(User user, Map<String, Object> param);

    /**
     * 获取视图配置数据
     * @param user
     * @param viewId
     * @param key
     * @return
     */
    List<Map<String, Object>> getConfigByKey(User user, String key, Long viewId);

    /**
     * 获取其他视图配置的过滤器
     * @param viewId
     * @param key
     * @return
     */
    Map<String, Object> getFilterDefaultSet(Long viewId, String key, SimpleEmployee user);

    /**
     * 更新设计器二维数组里面的某个字段的值
     * @param user
     * @param viewId
     * @param configKey
     * @param configValue
     */
    List<PageLayoutEntity> updateViewDesignerByKey(User user, Long viewId, String configKey, String configValue);

    /**
     * Request-object form of the key update above, returning the updated layouts as well.
     */
    List<PageLayoutEntity> updateViewDesignerByKey(User user, ViewDesignerRequest designerRequest);

    /**
     * 修改名称
     * @param viewId
     * @param viewName
     * @param user
     */
    void renameViewNameByViewId(Long viewId, String viewName, User user);

    /**
     * 根据页面ID获取视图ID
     * @param pageId
     * @param user
     * @return
     */
    Map<String, Object> getViewTypeByPageId(Long pageId, User user);

    /**
     * 根据pageID获取视图信息
     * @param viewId
     * @param user
     * @return
     */
    Map<String, Object> getViewBaseInfoByPageId(Long viewId, User user);

    /**
     * Note this takes the login user last, unlike most methods here, which take it first.
     */
    List<Map<String, Object>> getFilterFieldOptions(Long viewId, User loginUser);


    /**
     * 根据id获取组件
     *
     * @param pageId
     * @param componentId
     * @return
     */
    LayoutComponentEntity getComponentById(Long pageId, String componentId);

    /**
     * 复制视图配置信息
     *
     * @param fromViewId
     * @param toViewId
     * @param newNameViewId
     * @param oldName
     * @param newName
     * @param loginUser
     * @return
     */
    Map<String, Object> copyDesignerConfig(Long fromViewId, Long toViewId, Long newNameViewId, String oldName, String newName, User loginUser);

    /**
     * 根据viewId更新配置
     * @param user
     * @param viewId
     * @param key
     * @param value
     */
    Map<String, Object> updateViewDesignerConfigByViewId(User user, Long viewId, String key, String value);
}
