package com.zalmevel.ebuilder.form.common.utils.button;

import lombok.Data;
import java.util.List;

@Data
public class ButtonShowPositionType {
    // AUTOFILLED
    private List<String> rightTopKeys;

    private List<String> lineKeys;
}
