package com.zalmevel.ebuilder.form.base.service.viewdescribe;

import com.zalmevel.ebuilder.form.base.dao.viewdescribe.po.ViewDescribePO;
import com.zalmevel.ebuilder.form.base.entity.viewdescribe.ViewDescribeDto;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;

/**
 * 表格注释相关服务类
 */
public interface ViewDescribeService extends EbBaseService<ViewDescribePO> {

    /**
     * 添加注释信息
     * @param viewId viewid
     * @param describe 注释信息
     * @param currentEmployee 用户
     */
    void addViewDescribe(Long viewId, Object describe, SimpleEmployee currentEmployee);
    /**
     * 添加注释信息
     * @param viewId viewid
     * @param describe 注释信息
     * @param currentUser 用户
     */
    void addViewDescribe(Long viewId, Object describe, User currentUser);
    /**
     * 自动保存模式下，更新 描述加自动保存
     * @param viewId 表或字段id
     * @param describeMap
     * @param currentUser    当前用户
     */
    void updateViewDescribe(Long viewId, Object describeMap, User currentUser);
    /**
     * 根据id获取注释信息
     * @param viewIds
     * @param currentEmployee
     * @return
     */
    List<ViewDescribeDto> getViewDescribeList(List<Long> viewIds, SimpleEmployee currentEmployee);

    /**
     * @description: 删除注释
     * @param viewIds  视图(表格/字段)id
     * @return void
     */
    void deleteViewDescribe(List<Long> viewIds, String tenantKey);

    /**
     * @description: 复制注释
     * @param srcViewId  原视图id
     * @param targetViewId 目标视图id
     * @return void
     */
    void copyViewDescribe(Long srcViewId, Long targetViewId, SimpleEmployee currentUser);

}
