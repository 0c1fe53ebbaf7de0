/*
 * Action kinds, including IF, ELSEIF and ELSE branch markers and JsCode.
 */
package com.zalmevel.ebuilder.common.module.designer.enums;

public enum ActionType {
    ELSE, ELSEIF, ExecLogicFlow, IF, JsCode, LoginAuthentication, NewPage, RefreshComp, ScanUpload, ShowHideComponent;
}
