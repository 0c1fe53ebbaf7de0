/*
 * Lombok-built request carrying an app id and its form-creation flag.
 */
package com.zalmevel.ebuilder.form.apprun.request;

import lombok.Data;

@Data
public class EbuilderTpaAppRequest {


    private Long appId;

    /**
     * 0:不允许创建  1:允许
     */
    private Integer enableCreateForm;


}
