/*
 * Serializable log record that the elog annotations map to the openapi function of the form
 * module. Its single column, appid, is declared as a VARCHAR with a default of "0", and the
 * Swagger annotations describe the same field for API docs.
 */
package com.zalmevel.ebuilder.form.remote.log;

import com.zalmevel.common.elog.annotation.ElogField;
import com.zalmevel.common.elog.annotation.ElogTable;
import com.zalmevel.common.elog.dto.DataTypeEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ElogTable(module = "form", function = "openapi")
@ApiModel(value = "openApi接口日志实体类")
public class EBRestApiLoggerContext implements Serializable {
    /**
     * appid
     */
    @ElogField(comment = "appid", dataType = DataTypeEnum.VARCHAR, defaultValue = "0")
    @ApiModelProperty(value = "应用id")
    private String appid;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
