// Stand-in for the platform's data-permission library: share beans from generic maps (keys = bean property names).
package com.zalmevel.common.mybatis.permission.tool;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ToolPermissionShareBeanTransfer {

    public List<PermissionShareBean> transferList(Object rows) {
        if (rows == null) {
            return Collections.emptyList();
        }
        Object list = rows instanceof Collection ? rows : Collections.singletonList(rows);
        return JSON.parseArray(JSON.toJSONString(list), PermissionShareBean.class);
    }
}
