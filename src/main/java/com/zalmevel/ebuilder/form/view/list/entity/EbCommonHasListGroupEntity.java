/*
 * Carries a group total and a last-page flag for a paged, grouped list.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

public class EbCommonHasListGroupEntity {
    private Long groupTotal;
    private boolean isLastPage;

    public Long getGroupTotal() {
        return groupTotal;
    }

    public void setGroupTotal(Long groupTotal) {
        this.groupTotal = groupTotal;
    }

    /**
     * Named getIsLastPage, so bean tools see a property named isLastPage.
     */
    public boolean getIsLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }
}
