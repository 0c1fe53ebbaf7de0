/*
 * Lombok's @Data generates accessors for a list of association requests, a display flag and a
 * style map.
 */
package com.zalmevel.ebuilder.form.data.controller.vo;

import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequest;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class DataAssociationInfo {

    List<DataAssociationRequest> associationActions;

    private Integer showAssociationSetting;

    private Map<String, Object> associationSettingStyle;

}
