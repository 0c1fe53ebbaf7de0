package com.zalmevel.ebuilder.form.client.service.snapInfo;

import com.zalmevel.ebuilder.form.client.entity.snapEntity.SettingMenuEntity;

import java.util.List;

/**
 * 获取查询对象绑定的小组件和菜单Id信息，根据绑定的Id集合获取小组件的完整信息，包括侧栏菜单信息。
 *
 */
public interface GetSnapInfoService {

    /**
     * 根据传入的appId(可选)和绑定了小组件的查询对象Id集合来刷新获取小组件完整信息
     * @param snapIdList
     * @param appId 当该接口不为空时，只给查询对象所在的应用返回菜单信息
     * @return 返回的集合中侧栏菜单相关的信息完整，小组件相关enable字段为false代表该小组件已被删除
     */
    List<SettingMenuEntity> getSnapInfo(List<String> snapIdList, String appId);

}
