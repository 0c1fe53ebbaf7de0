/*
 * One page of buttons: the Button rows, a total count, vformInfo and a map from list id to name.
 */
package com.zalmevel.ebuilder.form.common.entity.button;

import lombok.Data;
import java.util.List;
import java.util.Map;

@Data
public class EbuilderButtonListVo {
    private Map<String, String> vformInfo;

    private Integer total;

    private Map<String, String> listIdToName;

    private List<Button> datas;
}
