package com.zalmevel.ebuilder.form.client.entity.field;

import java.util.List;

import lombok.Data;

@Data
public class FieldQueryDto {
    private List<String> fieldIds;

    private String tenantKey;
}
