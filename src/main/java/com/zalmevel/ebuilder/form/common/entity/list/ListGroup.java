/*
 * A group option of a list view with its display, filter, tile, count and order settings. Lombok
 * adds a no-arg constructor beside the six-argument one. The six-argument constructor sets only
 * option id, option name, showed, defaultChecked, color and view type. Every other field stays
 * null, except showed, which is primitive.
 */
package com.zalmevel.ebuilder.form.common.entity.list;

import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ShowCountNumType;
import lombok.Data;
import lombok.NoArgsConstructor;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
@NoArgsConstructor
public class ListGroup extends EBBaseEntity {
    private Long showNameLabelId;

    private Long listId;

    private Long groupField;

    private Integer enableSimpleType;

    /**
     * This is a primitive boolean, so an unset value reads false rather than null, unlike the
     * Boolean fields such as multiSelect.
     */
    private boolean showed;

    private String enableFilter;

    private String showName;

    private Long optionId;

    private String tileOptionAllConfig;

    private String tileOptionNoGroupConfig;

    private String enableCustomFilter;

    private String customFilterOptions;

    private Integer enableBrowserFilter;

    private String tabStyle;

    private String showPosition;

    private Boolean multiSelect;

    private String optionName;

    private String color;

    private Boolean defaultChecked;

    private Integer showOrder;

    private String viewtype;

    private Integer enableShowCountNum;

    /**
     * The count display kind is typed as the ShowCountNumType enum, while the switches beside it
     * are Integer codes.
     */
    private ShowCountNumType showCountNumType;

    private Integer enableShowCountNumLimit;

    private String optionOrderConfig;

    private Integer thirdPartyFlag;

    private Integer opened;

    /** A group option of a list: its option, name, whether shown and checked by default, its color and view. */
    public ListGroup(Long optionId, String optionName, boolean showed, boolean defaultChecked, String color, String viewtype) {
        this.optionId = optionId;
        this.optionName = optionName;
        this.showed = showed;
        // Autoboxes the primitive argument, so an object built by this constructor never has a
        // null defaultChecked.
        this.defaultChecked = defaultChecked;
        this.color = color;
        this.viewtype = viewtype;
    }
}
