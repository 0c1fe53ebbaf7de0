/*
 * Maps ebdf_interface_cfg rows, which hold an interface's name, key and type as three strings
 * alongside EBBaseEntity's columns.
 */
package com.zalmevel.ebuilder.form.core.dao.interfacecfg.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_interface_cfg")
public class InterfaceCfgPO extends EBBaseEntity {

    private String interfaceName;
    private String interfacePk;
    private String interfaceType;
}
