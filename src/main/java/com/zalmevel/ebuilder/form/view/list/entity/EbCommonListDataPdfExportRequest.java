/*
 * Collects the options for exporting one list record to PDF: which object, form data and data row,
 * the output file name, layout and page settings, optional header and footer HTML with its CSS,
 * logo entries, an HTML file style, and the operator and tenant. All 19 fields are mutable through
 * plain accessors, and equals, hashCode and toString each cover all 19, so two requests built from
 * the same values compare equal and hash alike. The fields have no access modifier, so any class
 * in this package can also read or write them directly.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import com.zalmevel.ebuilder.form.view.list.dto.ExportHtmlFileStyle;

import java.util.Map;

public class EbCommonListDataPdfExportRequest {
    /**
     * The getter is isMobile() and the setter is setMobile, so bean-based tools such as Jackson
     * treat this as a property named mobile, not isMobile. Being a primitive, it is false until
     * set.
     */
    boolean isMobile;

    String objId;

    String formDataId;

    String dataId;

    String fileName;

    String layoutId;

    /**
     * Integer rather than int, so null and 0 are different values. In equals, a request with null
     * here is unequal to one with 0.
     */
    Integer hiddenTitle;

    Integer hiddenHeader;

    /**
     * zoom and pageSize are kept and compared as text, so "1" and "1.0" make two requests unequal
     * even though they parse to the same number.
     */
    String zoom;
    String layoutType;
    String pageSize;
    String background;
    String headerHtml;
    String footerHtml;
    String headerFooterCss;
    /**
     * Compared with Map.equals, so two maps with the same entries match whatever their
     * implementation or insertion order.
     */
    Map<String, String> logos;
    /**
     * Request equality depends on ExportHtmlFileStyle's own equals. If that class does not
     * override it, two separately built but identical styles make the requests unequal.
     */
    ExportHtmlFileStyle exportHtmlFileStyle;

    /**
     * Nullable; like every object field here, a null value contributes 43 to hashCode.
     */
    Long operator;

    String tenantKey;


    public boolean isMobile() {
        return isMobile;
    }

    public void setMobile(boolean mobile) {
        isMobile = mobile;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getFormDataId() {
        return formDataId;
    }

    public void setFormDataId(String formDataId) {
        this.formDataId = formDataId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public Integer getHiddenTitle() {
        return hiddenTitle;
    }

    public void setHiddenTitle(Integer hiddenTitle) {
        this.hiddenTitle = hiddenTitle;
    }

    public Integer getHiddenHeader() {
        return hiddenHeader;
    }

    public void setHiddenHeader(Integer hiddenHeader) {
        this.hiddenHeader = hiddenHeader;
    }

    public String getZoom() {
        return zoom;
    }

    public void setZoom(String zoom) {
        this.zoom = zoom;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getHeaderHtml() {
        return headerHtml;
    }

    public void setHeaderHtml(String headerHtml) {
        this.headerHtml = headerHtml;
    }

    public String getFooterHtml() {
        return footerHtml;
    }

    public void setFooterHtml(String footerHtml) {
        this.footerHtml = footerHtml;
    }

    public String getHeaderFooterCss() {
        return headerFooterCss;
    }

    public void setHeaderFooterCss(String headerFooterCss) {
        this.headerFooterCss = headerFooterCss;
    }

    public Map<String, String> getLogos() {
        return logos;
    }

    public void setLogos(Map<String, String> logos) {
        this.logos = logos;
    }

    public ExportHtmlFileStyle getExportHtmlFileStyle() {
        return exportHtmlFileStyle;
    }

    public Long getOperator() {
        return operator;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setExportHtmlFileStyle(final ExportHtmlFileStyle exportHtmlFileStyle) {
        this.exportHtmlFileStyle = exportHtmlFileStyle;
    }

    public void setOperator(final Long operator) {
        this.operator = operator;
    }

    public void setTenantKey(final String tenantKey) {
        this.tenantKey = tenantKey;
    }


    /**
     * Returns true on identity, then checks the type, then asks the other side's canEqual, then
     * compares each field in turn and returns false at the first difference. Field order affects
     * only how much work is done, not the result.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof EbCommonListDataPdfExportRequest)) return false;
        final EbCommonListDataPdfExportRequest other = (EbCommonListDataPdfExportRequest) o;
        // Asks the other object rather than this one. A subclass that overrides canEqual to accept
        // only its own type then refuses a plain instance from either side, keeping a.equals(b)
        // the same as b.equals(a).
        if (!other.canEqual((Object) this)) return false;
        if (this.isMobile() != other.isMobile()) return false;
        final Object this$hiddenTitle = this.getHiddenTitle();
        final Object other$hiddenTitle = other.getHiddenTitle();
        // Every object field uses this null-safe test: two nulls match, a null and a non-null
        // never do, and otherwise this side's equals decides. For example, hiddenTitle null
        // against hiddenTitle 0 returns false here.
        if (this$hiddenTitle == null ? other$hiddenTitle != null : !this$hiddenTitle.equals(other$hiddenTitle))
            return false;
        final Object this$hiddenHeader = this.getHiddenHeader();
        final Object other$hiddenHeader = other.getHiddenHeader();
        if (this$hiddenHeader == null ? other$hiddenHeader != null : !this$hiddenHeader.equals(other$hiddenHeader))
            return false;
        final Object this$operator = this.getOperator();
        final Object other$operator = other.getOperator();
        if (this$operator == null ? other$operator != null : !this$operator.equals(other$operator)) return false;
        final Object this$objId = this.getObjId();
        final Object other$objId = other.getObjId();
        if (this$objId == null ? other$objId != null : !this$objId.equals(other$objId)) return false;
        final Object this$formDataId = this.getFormDataId();
        final Object other$formDataId = other.getFormDataId();
        if (this$formDataId == null ? other$formDataId != null : !this$formDataId.equals(other$formDataId))
            return false;
        final Object this$dataId = this.getDataId();
        final Object other$dataId = other.getDataId();
        if (this$dataId == null ? other$dataId != null : !this$dataId.equals(other$dataId)) return false;
        final Object this$fileName = this.getFileName();
        final Object other$fileName = other.getFileName();
        if (this$fileName == null ? other$fileName != null : !this$fileName.equals(other$fileName)) return false;
        final Object this$layoutId = this.getLayoutId();
        final Object other$layoutId = other.getLayoutId();
        if (this$layoutId == null ? other$layoutId != null : !this$layoutId.equals(other$layoutId)) return false;
        final Object this$zoom = this.getZoom();
        final Object other$zoom = other.getZoom();
        if (this$zoom == null ? other$zoom != null : !this$zoom.equals(other$zoom)) return false;
        final Object this$layoutType = this.getLayoutType();
        final Object other$layoutType = other.getLayoutType();
        if (this$layoutType == null ? other$layoutType != null : !this$layoutType.equals(other$layoutType))
            return false;
        final Object this$pageSize = this.getPageSize();
        final Object other$pageSize = other.getPageSize();
        if (this$pageSize == null ? other$pageSize != null : !this$pageSize.equals(other$pageSize)) return false;
        final Object this$background = this.getBackground();
        final Object other$background = other.getBackground();
        if (this$background == null ? other$background != null : !this$background.equals(other$background))
            return false;
        final Object this$headerHtml = this.getHeaderHtml();
        final Object other$headerHtml = other.getHeaderHtml();
        if (this$headerHtml == null ? other$headerHtml != null : !this$headerHtml.equals(other$headerHtml))
            return false;
        final Object this$footerHtml = this.getFooterHtml();
        final Object other$footerHtml = other.getFooterHtml();
        if (this$footerHtml == null ? other$footerHtml != null : !this$footerHtml.equals(other$footerHtml))
            return false;
        final Object this$headerFooterCss = this.getHeaderFooterCss();
        final Object other$headerFooterCss = other.getHeaderFooterCss();
        if (this$headerFooterCss == null ? other$headerFooterCss != null : !this$headerFooterCss.equals(other$headerFooterCss))
            return false;
        final Object this$logos = this.getLogos();
        final Object other$logos = other.getLogos();
        if (this$logos == null ? other$logos != null : !this$logos.equals(other$logos)) return false;
        final Object this$exportHtmlFileStyle = this.getExportHtmlFileStyle();
        final Object other$exportHtmlFileStyle = other.getExportHtmlFileStyle();
        if (this$exportHtmlFileStyle == null ? other$exportHtmlFileStyle != null : !this$exportHtmlFileStyle.equals(other$exportHtmlFileStyle))
            return false;
        final Object this$tenantKey = this.getTenantKey();
        final Object other$tenantKey = other.getTenantKey();
        // tenantKey is the last field checked, so reaching the return below means all 19 fields
        // matched.
        if (this$tenantKey == null ? other$tenantKey != null : !this$tenantKey.equals(other$tenantKey))
            return false;
        return true;
    }

    /**
     * Protected so subclasses can override it. A subclass that does not override it still accepts,
     * and is accepted by, a plain instance with the same field values.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof EbCommonListDataPdfExportRequest;
    }

    /**
     * Mixes in the same 19 fields that equals compares, so equal requests always get equal hash
     * codes. The value changes whenever a field changes, so a request used as a HashMap or HashSet
     * key must not be modified while stored.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running result by 59 and adds the field's part. int arithmetic
        // wraps silently on overflow, which still yields a usable hash.
        final int PRIME = 59;
        int result = 1;
        // true adds 79 and false adds 97 in place of Boolean.hashCode. For a request with every
        // object field null and isMobile false, this gives 1*59+97 = 156. The null hiddenTitle
        // then gives 156*59+43 = 9247, and hiddenHeader gives 9247*59+43 = 545616, continuing
        // through the remaining 16 fields.
        result = result * PRIME + (this.isMobile() ? 79 : 97);
        final Object $hiddenTitle = this.getHiddenTitle();
        result = result * PRIME + ($hiddenTitle == null ? 43 : $hiddenTitle.hashCode());
        final Object $hiddenHeader = this.getHiddenHeader();
        result = result * PRIME + ($hiddenHeader == null ? 43 : $hiddenHeader.hashCode());
        final Object $operator = this.getOperator();
        result = result * PRIME + ($operator == null ? 43 : $operator.hashCode());
        final Object $objId = this.getObjId();
        result = result * PRIME + ($objId == null ? 43 : $objId.hashCode());
        final Object $formDataId = this.getFormDataId();
        result = result * PRIME + ($formDataId == null ? 43 : $formDataId.hashCode());
        final Object $dataId = this.getDataId();
        result = result * PRIME + ($dataId == null ? 43 : $dataId.hashCode());
        final Object $fileName = this.getFileName();
        result = result * PRIME + ($fileName == null ? 43 : $fileName.hashCode());
        final Object $layoutId = this.getLayoutId();
        result = result * PRIME + ($layoutId == null ? 43 : $layoutId.hashCode());
        final Object $zoom = this.getZoom();
        result = result * PRIME + ($zoom == null ? 43 : $zoom.hashCode());
        final Object $layoutType = this.getLayoutType();
        result = result * PRIME + ($layoutType == null ? 43 : $layoutType.hashCode());
        final Object $pageSize = this.getPageSize();
        result = result * PRIME + ($pageSize == null ? 43 : $pageSize.hashCode());
        final Object $background = this.getBackground();
        result = result * PRIME + ($background == null ? 43 : $background.hashCode());
        final Object $headerHtml = this.getHeaderHtml();
        result = result * PRIME + ($headerHtml == null ? 43 : $headerHtml.hashCode());
        final Object $footerHtml = this.getFooterHtml();
        result = result * PRIME + ($footerHtml == null ? 43 : $footerHtml.hashCode());
        final Object $headerFooterCss = this.getHeaderFooterCss();
        result = result * PRIME + ($headerFooterCss == null ? 43 : $headerFooterCss.hashCode());
        final Object $logos = this.getLogos();
        // Map.hashCode sums the entry hashes, so it does not depend on iteration order, matching
        // how equals compares the map.
        result = result * PRIME + ($logos == null ? 43 : $logos.hashCode());
        final Object $exportHtmlFileStyle = this.getExportHtmlFileStyle();
        // If ExportHtmlFileStyle does not override hashCode, this is its identity hash, consistent
        // with identity-based equals.
        result = result * PRIME + ($exportHtmlFileStyle == null ? 43 : $exportHtmlFileStyle.hashCode());
        final Object $tenantKey = this.getTenantKey();
        result = result * PRIME + ($tenantKey == null ? 43 : $tenantKey.hashCode());
        return result;
    }

    /**
     * Lists all 19 fields by name, printing null fields as null. headerHtml, footerHtml and
     * headerFooterCss are inserted in full, so the output can be long.
     */
    @Override
    public String toString() {
        return "EbCommonListDataPdfExportRequest(isMobile=" + this.isMobile() + ", objId=" + this.getObjId() + ", formDataId=" + this.getFormDataId() + ", dataId=" + this.getDataId() + ", fileName=" + this.getFileName() + ", layoutId=" + this.getLayoutId() + ", hiddenTitle=" + this.getHiddenTitle() + ", hiddenHeader=" + this.getHiddenHeader() + ", zoom=" + this.getZoom() + ", layoutType=" + this.getLayoutType() + ", pageSize=" + this.getPageSize() + ", background=" + this.getBackground() + ", headerHtml=" + this.getHeaderHtml() + ", footerHtml=" + this.getFooterHtml() + ", headerFooterCss=" + this.getHeaderFooterCss() + ", logos=" + this.getLogos() + ", exportHtmlFileStyle=" + this.getExportHtmlFileStyle() + ", operator=" + this.getOperator() + ", tenantKey=" + this.getTenantKey() + ")";
    }
}
