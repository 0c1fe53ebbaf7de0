// Stand-in for PermissionTypeService of the platform common library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.permission.service;

import com.zalmevel.common.mybatis.permission.model.PermissionTypeBean;
import java.util.List;

public interface PermissionTypeService {
    void add(List<PermissionTypeBean> beans);
}
