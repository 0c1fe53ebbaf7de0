/*
 * Names the data ids of one object that an event is run for by hand, and the employee who runs it.
 */
package com.zalmevel.ebuilder.form.client.entity.esb;

import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
import java.util.List;

import lombok.Data;

@Data
public class EbuilderESBEventManualExecDto {

    private List<Long> dataIds;
    private Long objId;
    private EBSimpleEmployee simpleEmployee;
}
