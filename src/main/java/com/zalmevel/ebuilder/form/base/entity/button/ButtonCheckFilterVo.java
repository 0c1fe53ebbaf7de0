/*
 * Lombok-backed Serializable holder of a condition flag and three id lists, each with a separate
 * Integer count set independently of its list.
 */
package com.zalmevel.ebuilder.form.base.entity.button;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class ButtonCheckFilterVo implements Serializable {

    private Boolean meetCondition;

    private List<String> noRightIdList;

    private Integer noRightIdCount;

    private List<String> notMeetConditionIdList;

    private Integer notMeetConditionIdCount;


    private List<String> successIdList;

    private Integer successIdCount;


}
