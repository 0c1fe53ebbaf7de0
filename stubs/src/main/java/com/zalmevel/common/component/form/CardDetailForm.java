// Stand-in for CardDetailForm of the platform UI component library (common.component) (not in this repository); members as the parts use them.
package com.zalmevel.common.component.form;

import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.form.group.WeaFormGroup;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import lombok.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A detail card: groups of form items, shown for PC or mobile. The card of a record's matters (made for PC or mobile)
 * has the items its callers read: the matters linked by the user ("my") and by everyone ("common"), each a
 * multiple-choice browser of the relevance module, and the attachments ("upload"); its layout is one cell per item,
 * all in one row on PC and a row each on mobile.
 */
@Data
public class CardDetailForm {
    private boolean isMobile;
    private List<WeaFormGroup> groups = new ArrayList<>();
    /** The items of the card by key. */
    private Map<String, WeaFormItem> items = new LinkedHashMap<>();
    /** The layout: rows of cells (on PC the first row holds all). */
    private List<List<WeaFormLayout>> layout = new ArrayList<>();

    public CardDetailForm() {
    }

    public CardDetailForm(boolean isMobile) {
        this.isMobile = isMobile;
        items.put("my", browser("my"));
        items.put("common", browser("common"));
        WeaFormItem upload = new WeaFormItem(WeaFormItemType.UPLOAD);
        upload.setOtherParams(new HashMap<>(Collections.singletonMap("uploadParams", new HashMap<String, Object>())));
        items.put("upload", upload);
        List<WeaFormLayout> cells = new ArrayList<>();
        cells.add(new WeaFormLayout("my", "我的事项", new String[]{"my"}));
        cells.add(new WeaFormLayout("common", "相关事项", new String[]{"common"}));
        cells.add(new WeaFormLayout("upload", "附件", new String[]{"upload"}));
        if (isMobile) {
            cells.forEach(cell -> layout.add(new ArrayList<>(Collections.singletonList(cell))));
        } else {
            layout.add(cells);
        }
    }

    public CardDetailForm(List<WeaFormGroup> groups) {
        this.groups = groups;
    }

    private static WeaFormItem browser(String type) {
        WeaFormItem item = new WeaFormItem(WeaFormItemType.BROWSER);
        item.setBrowserBean(new WeaBrowserBean("relevance", type, true));
        item.setOtherParams(new HashMap<>());
        return item;
    }
}
