/*
 * Result of a runtime file-right check: a Boolean for each file operation type, plus dataInCur.
 */
package com.zalmevel.ebuilder.form.common.entity.fileright;

import lombok.Data;
import com.zalmevel.eteams.file.client.constant.FileOpType;
import java.util.Map;

@Data
public class RuntimeFileRightResult {
    private Map<FileOpType,  Boolean> rightResult;

    private Boolean dataInCur;
}
