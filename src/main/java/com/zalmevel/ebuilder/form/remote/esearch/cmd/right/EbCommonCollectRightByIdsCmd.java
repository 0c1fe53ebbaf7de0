/*
 * Returns info maps for the given object ids, each with a boolean status that is true when the
 * object has full search enabled. The inherited filterEnableObjIds decides which ids are enabled,
 * while buildObjInfoList is given the unfiltered ids, so disabled objects still appear with status
 * false.
 */
package com.zalmevel.ebuilder.form.remote.esearch.cmd.right;

import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.common.EbCommonEB4ESCommonRightCmd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 基于对放入的ids获取对象信息并显示是否开启了全文检索
 *
 */
@Component
public class EbCommonCollectRightByIdsCmd extends EbCommonEB4ESCommonRightCmd{

    public List<Map<String, Object>> exec(String tenantKey, Collection<String> ids, Object... obj) {
        writeLog(()-> "ESreuqest=collectRightByIds=tenantKey:" + tenantKey + ",ids:" + JSONUtil.stringify(ids));
        List<String> filterIds = new ArrayList<>(filterEnableObjIds(ids, tenantKey));

        // 构建基本Obj相关信息
        List<Map<String, Object>> objInfoList = buildObjInfoList(ids, tenantKey);
        // The map's objId is compared as a string against the enabled ids.
        objInfoList.forEach(e -> e.put("status",
                filterIds.contains(Util.null2String(e.get("objId")))));
        writeLog(()-> "ESreturn=collectRightByIds=filterIds:" + JSONUtil.stringify(filterIds) + "," +
                "resultList:" + JSONUtil.stringify(objInfoList));
        return objInfoList;
    }

}
