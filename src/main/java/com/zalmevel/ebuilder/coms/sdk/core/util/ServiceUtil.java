/*
 * Hands static code the service beans it needs. Every accessor looks its bean up again on each
 * call, from the Spring context through EbuilderSpringUtils or, for the dataset service, from
 * DataSetServiceProxy. No reference is kept in this class.
 */
package com.zalmevel.ebuilder.coms.sdk.core.util;

import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.mybatis.permission.source.PermissionHrmSource;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.coms.sdk.dao.LayoutComponentDao;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

/** Static access to the services the static helpers of the component SDK need. */
public final class ServiceUtil {

    /**
     * There are no instances; only the static accessors are used.
     */
    private ServiceUtil() {
    }

    public static DataSetService dataSetService() {
        // Unlike the other accessors, the dataset service comes from its proxy rather than from a
        // getBean lookup.
        return DataSetServiceProxy.get();
    }

    public static LayoutComponentDao layoutComponentDao() {
        return EbuilderSpringUtils.getBean(LayoutComponentDao.class);
    }

    public static HrmCommonEmployeeService hrmCommonEmployeeService() {
        return EbuilderSpringUtils.getBean(HrmCommonEmployeeService.class);
    }

    public static HrmCommonDepartmentService hrmCommonDepartmentService() {
        return EbuilderSpringUtils.getBean(HrmCommonDepartmentService.class);
    }

    public static HrmCommonDepartmentPlusService hrmCommonDepartmentPlusService() {
        return EbuilderSpringUtils.getBean(HrmCommonDepartmentPlusService.class);
    }

    public static PermissionHrmSource permissionHrmSource() {
        return EbuilderSpringUtils.getBean(PermissionHrmSource.class);
    }
}
