// Stand-in for Text of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.component.editable;

import com.zalmevel.common.form.component.base.EditableComponent;

public class Text extends EditableComponent {
}
