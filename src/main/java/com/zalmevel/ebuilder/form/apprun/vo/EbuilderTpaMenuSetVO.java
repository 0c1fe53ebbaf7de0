/*
 * An object's menu setting: the allow flag, whether details changed, the related id and the detail
 * list.
 */
package com.zalmevel.ebuilder.form.apprun.vo;

import lombok.Data;
import java.util.List;

@Data
public class EbuilderTpaMenuSetVO {
    private Integer allowSet;

    private Boolean detailChange;

    private Long relId;

    private Long objId;

    private List<EbuilderTpaMenuAllowSetDetailVO> details;
}
