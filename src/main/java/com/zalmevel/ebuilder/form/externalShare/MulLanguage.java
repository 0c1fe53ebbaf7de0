/*
 * Holds a display alias and its label id for multilingual resource prompt text: a plain mutable
 * bean with no-arg, alias-only and full constructors, where any field not passed stays null until
 * its setter is called.
 */
package com.zalmevel.ebuilder.form.externalShare;

/**
 * 资源 提示语多语言参数
 *
 **/
public class MulLanguage {
    private String nameAlias;//英文名
    private String nameAliasLabelId;//英文名的labelID

    public MulLanguage(){}

    public MulLanguage(String nameAlias) {
        this.nameAlias = nameAlias;
    }

    public MulLanguage(String nameAlias, String nameAliasLabelId) {
        this.nameAlias = nameAlias;
        this.nameAliasLabelId = nameAliasLabelId;
    }

    public String getNameAlias() {
        return nameAlias;
    }

    public void setNameAlias(String nameAlias) {
        this.nameAlias = nameAlias;
    }

    public String getNameAliasLabelId() {
        return nameAliasLabelId;
    }

    public void setNameAliasLabelId(String nameAliasLabelId) {
        this.nameAliasLabelId = nameAliasLabelId;
    }
}
