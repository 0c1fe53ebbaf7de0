package com.zalmevel.ebuilder.form.client.service.data;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * 远程自定义表单分类数据
 */

public interface RemoteClassificationDataService {

    /**
     * 批量修改分类
     * @param dataIdList 数据id
     * @param objId 对象id
     * @param user 当前登录用户信息
     * @param classification 分类
     * @return id集合
     */
    List<Long> batchEditClassification(List<Long> dataIdList, Long objId, SimpleEmployee user, Integer classification);
    /**
     * 开启对象的分类
     * @param objId 对象编号
     * @param flashHistoryData 是否刷新历史数据
     * @param user 当前登录用户信息
     * @param feedbackGroup 回调分组
     */
    Boolean openClassfication(Long objId, boolean flashHistoryData, SimpleEmployee user, String feedbackGroup);


    /**
     * 验证obj是否开启了分类标识
     * @param objId 对象编号
     * @param user 当前登录用户
     * */
    Boolean checkObjOpenClassfication(Long objId, SimpleEmployee user);

}
