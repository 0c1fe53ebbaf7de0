package com.zalmevel.ebuilder.form.entity.comment;

import lombok.Data;

@Data
public class UploadDirectoryDTO {

    private String id;
}
