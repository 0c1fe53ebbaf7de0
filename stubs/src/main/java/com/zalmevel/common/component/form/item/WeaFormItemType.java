// Stand-in for WeaFormItemType of the platform common library (common.component) (not in this repository); members as the parts use them.
package com.zalmevel.common.component.form.item;

public enum WeaFormItemType {
    SELECT, BROWSER, UPLOAD;
}
