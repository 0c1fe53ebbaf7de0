/*
 * Lombok data bean naming the field that receives the IP address on second distribution.
 */
package com.zalmevel.ebuilder.form.base.dto.distribute;

import lombok.Data;

/**
 * 二次分配配置
 * 如果是二次分配则可以配置IP分配地址更新的字段
 */
@Data
public class DistributeSecondConfig {
    private String ipAddressUpdateFieldId;
}
