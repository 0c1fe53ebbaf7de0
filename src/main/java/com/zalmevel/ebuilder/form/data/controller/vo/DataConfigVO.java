/*
 * Carries one Integer flag, with Lombok generating its getter and setter.
 */
package com.zalmevel.ebuilder.form.data.controller.vo;

import lombok.Data;

@Data
public class DataConfigVO {

    // 是否显示关联设置
    private Integer showAssociationSetting;

}
