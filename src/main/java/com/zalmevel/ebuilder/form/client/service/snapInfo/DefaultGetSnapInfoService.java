/*
 * Fallback GetSnapInfoService that answers every snap lookup with null, ignoring both the snap id
 * list and the app id.
 */
package com.zalmevel.ebuilder.form.client.service.snapInfo;

import com.zalmevel.ebuilder.form.client.entity.snapEntity.SettingMenuEntity;

import java.util.List;

/**
 * 小组件和菜单区综合服务获取实现
 *
 */
public class DefaultGetSnapInfoService implements GetSnapInfoService {

    /**
     * 小组件、菜单信息获取接口不提供默认实现
     * @param snapIdList
     * @param appId
     * @return
     */
    @Override
    public List<SettingMenuEntity> getSnapInfo(List<String> snapIdList, String appId) {
        // Null, not an empty list, whatever ids or app id are passed.
        return null;
    }
}
