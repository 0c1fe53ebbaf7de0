/*
 * Adds a panel height, typed as Object, to the base browser bean, and equals and hashCode also
 * compare the inherited fields.
 */
package com.zalmevel.ebuilder.form.ebrowser.dto;

import com.zalmevel.common.component.browser.entity.WeaBrowserBaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EbuilderBrowserBaseBean extends WeaBrowserBaseBean {

    private Object panelHeight;

}
