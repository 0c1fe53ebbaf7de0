/*
 * Holds a list of Data records with a code and a message.
 */
package com.zalmevel.ebuilder.form.data.dto;

import com.zalmevel.ebuilder.form.client.entity.data.Data;
import java.util.List;

/**
 * Fully qualified because Data here names the imported entity class.
 */
@lombok.Data
public class FormTableDataRes {
    private List<Data> datas;

    private Integer code;

    private String message;
}
