/*
 * Plain holder for one classification entry: an id, a numeric level, its display content and an
 * expiry kept as a string.
 */
package com.zalmevel.ebuilder.form.datasecurity.classfication;

public class DataClassificationInfo {
    private String id;
    /**
     * Integer rather than int, so an unset level is null and callers must check before unboxing;
     * the expiry is text and is not parsed here.
     */
    private Integer classificationLevel;
    private String classificationContent;
    private String classificationExpire;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getClassificationLevel() {
        return classificationLevel;
    }

    public void setClassificationLevel(Integer classificationLevel) {
        this.classificationLevel = classificationLevel;
    }

    public String getClassificationExpire() {
        return classificationExpire;
    }

    public void setClassificationExpire(String classificationExpire) {
        this.classificationExpire = classificationExpire;
    }

    public String getClassificationContent() {
        return classificationContent;
    }

    public void setClassificationContent(String classificationContent) {
        this.classificationContent = classificationContent;
    }
}
