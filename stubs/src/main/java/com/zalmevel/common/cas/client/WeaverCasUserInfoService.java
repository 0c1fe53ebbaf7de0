// Stand-in for WeaverCasUserInfoService of the platform common library (common.cas) (not in this repository); members as the parts use them.
package com.zalmevel.common.cas.client;

public interface WeaverCasUserInfoService {
    Long getEmployeeIdByEteamsId(String eteamsId);
}
