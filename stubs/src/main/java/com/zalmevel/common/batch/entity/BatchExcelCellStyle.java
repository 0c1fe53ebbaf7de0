// Stand-in for the platform's batch-export server (Excel export jobs): the style of cells.
package com.zalmevel.common.batch.entity;

import lombok.Data;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;

import java.io.Serializable;

@Data
public class BatchExcelCellStyle implements Serializable {

    private HorizontalAlignment alignment;
    private BorderStyle borderRight;
    private FillPatternType fillPatternType;
    private BatchExcelCustomColor fillForegroundColors;
    private BorderStyle borderLeft;
    private BorderStyle borderTop;
    private BorderStyle borderBottom;
    private BatchExcelCustomColor rightBorderColor;
    private BatchExcelCustomColor leftBorderColor;
    private BatchExcelCustomColor topBorderColor;
    private BatchExcelCustomColor bottomBorderColor;
    private BatchExcelFont font;
}
