// Stand-in for the platform's batch-export server (Excel export jobs): the file of an export job.
package com.zalmevel.common.batch.entity;

import lombok.Data;
import com.zalmevel.common.batch.consts.FileType;
import com.zalmevel.common.batch.consts.HandlerFileMethod;
import java.util.List;
import java.io.Serializable;

@Data
public class BatchFile implements Serializable {

    private String name;
    private Long templateId;
    private FileType fileType;
    private HandlerFileMethod handlerFileMethod;
    private List<ExcelSheet> excelSheets;
}
