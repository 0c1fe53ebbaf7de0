package com.zalmevel.ebuilder.form.client.entity.mindmap;

import lombok.Data;

@Data
public class MindMapDto {
    private String sourceType;
}
