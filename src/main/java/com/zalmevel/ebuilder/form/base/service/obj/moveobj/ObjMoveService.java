package com.zalmevel.ebuilder.form.base.service.obj.moveobj;

import com.zalmevel.ebuilder.form.base.entity.obj.MoveObjVo;
import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

/**
 * Moving an object to another app. moveObj is the check step, and the status is read by key.
 */
public interface ObjMoveService {


    /**
     * 功能移动校验接口
     *
     * @param moveObj
     */
    MoveObjVo moveObj(MoveObjVo moveObj);

    /**
     * 功能移动无线层级方法
     *
     * @param moveObj
     */
    void moveObjWithOutThread(MoveObjVo moveObj, String key, Map<Object, Object> initRepeatStatus);

    /**
     * 获取功能移动状态
     *
     * @param key
     * @param simpleEmployee
     * @return
     */
    StatusMsg getMoveStatus(String key, SimpleEmployee simpleEmployee);

    /**
     * 校验功能与目标应用是否同组
     *
     * @param objId
     * @param moveAppId
     * @return
     */
    public boolean checkSameGroup(String objId, String moveAppId);
}
