/*
 * Request bean for button actions that carries a button id, a data or form id, a list id, several
 * data ids and two free-form parameter maps. Lombok @Data generates its accessors, equals,
 * hashCode and toString.
 */
package com.zalmevel.ebuilder.form.base.request.button;

import com.zalmevel.ebuilder.form.entity.base.BaseRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.Map;

@Data
@EqualsAndHashCode(callSuper = true)
public class ButtonBaseRequest extends BaseRequest {

    private String buttonId;
    private String dataId;
    private String objId;
    private String listId;
    private List<String> dataIdList;
    private Map<String, Object> params;

    private Map<String,Object> paramWrapper;
}
