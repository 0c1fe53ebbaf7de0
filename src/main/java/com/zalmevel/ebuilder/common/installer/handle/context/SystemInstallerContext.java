/*
 * A plain data holder with Lombok accessors; unlike the hook contexts, it extends no base class,
 * is not Serializable, and every field starts null.
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderPackingSystemConfig;
import lombok.Data;

import java.util.List;

@Data
public class SystemInstallerContext {
    private Integer concurrent;

    private List<EbuilderPackingSystemConfig> configList;

    private Long employeeId;

    private String tenantKey;

    private String groupServiceName;

    private String publishkitGroupKey;

    private Long taskId;

    private String fileId;
}
