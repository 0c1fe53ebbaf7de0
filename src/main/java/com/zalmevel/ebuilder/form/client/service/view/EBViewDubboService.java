package com.zalmevel.ebuilder.form.client.service.view;

import com.zalmevel.ebuilder.form.client.entity.view.BaseViewInfo;
import com.zalmevel.ebuilder.form.client.entity.view.ViewTypeEnum;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 *
 * 获取对象绑定视图接口
 */
public interface EBViewDubboService {

    /**
     * 根据对象id获取绑定视图
     * @param objId
     * @param simpleEmployee 当前登录人
     * @return
     */
    Map<ViewTypeEnum,List<BaseViewInfo>> getViewListByObjId(Long objId,SimpleEmployee simpleEmployee);

    /**
     * 生成视图列表页面分配页面
     * @param ebPageViewCreateDto 创建视图信息入参
     * @param simpleEmployee
     */
    void createViewPage(EbPageViewCreateDto ebPageViewCreateDto,SimpleEmployee simpleEmployee);

}
