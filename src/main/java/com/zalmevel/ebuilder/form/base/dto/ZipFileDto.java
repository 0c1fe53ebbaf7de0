/*
 * A file's name, path and content, all as text.
 */
package com.zalmevel.ebuilder.form.base.dto;

import lombok.Data;

@Data
public class ZipFileDto {

    private String fileContent;
    private String fileName;
    private String filePath;
}
