/*
 * One value of a form field in a data row: ids of the field, data, row and sub form, plus the raw,
 * text and option values, currency, coordinates and data options.
 */
package com.zalmevel.ebuilder.form.client.entity.field;

import com.zalmevel.common.form.data.option.FormDataOption;
import java.util.List;

import lombok.Data;

@Data
public class FieldValue {

    private String attribute;
    private String content;
    private String currency;
    private Long dataIndex;
    private List<FormDataOption> dataOptions;
    private String dataText;
    private Long fieldId;
    /**
     * The latitude and longitude are boxed Doubles, so each stays null when the field carries no
     * location.
     */
    private Double fieldLatitude;
    private Double fieldLongitude;
    /**
     * The option id and name are plain strings, kept apart from the structured dataOptions list.
     */
    private String fieldOptionId;
    private String fieldOptionName;
    private String fieldTextValue;
    private String fieldType;
    private String fieldValue;
    private Long formDataId;
    private String formField;
    private Long id;
    private Long rowId;
    private Long subFormId;
}
