package com.zalmevel.ebuilder.form.data.dto;

import lombok.Data;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import java.util.List;

@Data
public class FormTableDataRes {
    // AUTOFILLED
    private List<Data> datas;

    private Integer code;

    private String message;
}
