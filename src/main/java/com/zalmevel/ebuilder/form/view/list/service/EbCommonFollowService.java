/*
 * Declares follow-related operations, each keyed by a list id, a button id or an Obj, mostly
 * together with the current SimpleEmployee.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.entity.button.EbuilderButtonListVoMul;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public interface EbCommonFollowService {

    EbuilderButtonListVoMul getFollowBtnListInfo(SimpleEmployee user, Obj obj);

    /**
     * Despite its name it returns a button list object, not a boolean.
     */
    EbuilderButtonListVoMul isEnableFollow(Long btnId, Integer eventKey, String viewType, SimpleEmployee user);

    /**
     * 检查对象是否开启数字化协同
     * @param listId
     * @param user
     * @return
     */
    boolean checkObjListIsOpenFollow(Long listId, SimpleEmployee user);

    /**
     * Takes a fastjson JSONObject and returns a String-to-String map; unlike the other methods, it
     * takes no user.
     */
    Map<String, String> getVformFollowinfoMap(JSONObject jsonObject);

    /**
     * Unlike checkObjListIsOpenFollow, which returns only a boolean, this also takes a TPSearchDto
     * and returns a map.
     */
    Map<String, Object> checkObjCloseFollow(Long listId, SimpleEmployee user,TPSearchDto tpSearchDto);
}
