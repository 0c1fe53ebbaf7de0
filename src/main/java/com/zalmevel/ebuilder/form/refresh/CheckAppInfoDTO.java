package com.zalmevel.ebuilder.form.refresh;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListFieldActionPO;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListLineActionPO;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;
import lombok.Data;

import java.util.List;

/**
 * 校验应用信息
 *
 */
@Data
public class CheckAppInfoDTO {

    /**
     * 应用ID
     */
    private String appId;

    /**
     * 应用下 linkId
     */
    private List<String> linkIds;

    /**
     * 数据对象
     */
    private List<Obj> objList;

    /**
     * 按钮动作
     */
    private List<ButtonAction> buttonActions;

    /**
     * 列表摘要触发
     */
    private List<AssociationActionPO> associationActionPOS;

    /**
     * 列表行内按钮触发
     */
    private List<ListLineActionPO> listLineActionPOS;

    /**
     * 单据卡片触发
     */
    private List<ListFieldActionPO> listFieldActionPOS;

    /**
     * 校验结果
     */
    private boolean checkSuccess;

    /**
     * 校验提示语
     */
    private String checkMsg;

}
