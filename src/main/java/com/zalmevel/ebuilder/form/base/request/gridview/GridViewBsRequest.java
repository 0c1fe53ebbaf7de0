/*
 * Holds the back-office settings of a grid view: its id, name, form and condition, the grid's
 * rows, columns and size, and two parallel groups of options for the title and the image, each
 * with a link type, link content, open type and page width. The id-like Long fields are written to
 * JSON as strings, while codes and sizes stay Integer numbers. Every field is boxed and stays null
 * until set, and nothing here checks ranges or ties one field to another.
 */
package com.zalmevel.ebuilder.form.base.request.gridview;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "网格视图后台配置参数实体", description = "网格视图后台配置参数实体")
public class GridViewBsRequest {

    /**
     * Long id written as a JSON string, which keeps every digit of a 64-bit value for clients that
     * read JSON numbers as doubles; objId, conditionId, titleField, imgField and defaultShowImg
     * are handled the same way.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "id", value = "ID")
    private Long id;

    @ApiModelProperty(name = "gridViewName", value = "网格视图名称")
    private String gridViewName;

    /**
     * Id of the form the view belongs to, written as a string like id.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "objId", value = "表单id")
    private Long objId;

    /**
     * Condition id, written as a string; null when no condition has been set.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "conditionId", value = "条件id")
    private Long conditionId;

    /**
     * Row and column counts, held as Integer and not range-checked, so zero, negative or null
     * values pass through as given.
     */
    @ApiModelProperty(name = "row", value = "行")
    private Integer row;

    @ApiModelProperty(name = "col", value = "列")
    private Integer col;

    /**
     * Width type kept as a free string; width and height below hold the fixed sizes their
     * annotations name.
     */
    @ApiModelProperty(name = "widthType", value = "宽度类型")
    private String widthType;

    @ApiModelProperty(name = "width", value = "固定宽度")
    private Integer width;

    @ApiModelProperty(name = "height", value = "固定高度")
    private Integer height;

    /**
     * Field id used for the title, written as a string; the four title settings after it pair with
     * the four image settings further down.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "titleField", value = "标题字段")
    private Long titleField;

    /**
     * Link type code for the title, an Integer whose values are not defined in this class.
     */
    @ApiModelProperty(name = "titleHrefType", value = "标题链接类型")
    private Integer titleHrefType;

    @ApiModelProperty(name = "titleHrefLink", value = "标题链接内容")
    private String titleHrefLink;

    @ApiModelProperty(name = "titleOpenType", value = "标题打开类型")
    private Integer titleOpenType;

    /**
     * Width of the page the title opens; an Integer with no range check.
     */
    @ApiModelProperty(name = "titlePageWidth", value = "标题打开页面宽度")
    private Integer titlePageWidth;

    /**
     * Field id used for the image, written as a string.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "imgField", value = "图片字段")
    private Long imgField;

    /**
     * Default image reference, a Long written as a string like the other ids.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "defaultShowImg", value = "默认显示图片")
    private Long defaultShowImg;

    /**
     * Display effect code for the image, an Integer not interpreted here.
     */
    @ApiModelProperty(name = "imgShowEffect", value = "图片显示效果")
    private Integer imgShowEffect;

    /**
     * Image link type, link content, open type and page width mirror the title settings of the
     * same names.
     */
    @ApiModelProperty(name = "imgHrefType", value = "图片链接类型")
    private Integer imgHrefType;

    @ApiModelProperty(name = "imgHrefLink", value = "图片链接内容")
    private String imgHrefLink;

    @ApiModelProperty(name = "imgOpenType", value = "图片打开类型")
    private Integer imgOpenType;

    @ApiModelProperty(name = "imgPageWidth", value = "图片打开页面宽度")
    private Integer imgPageWidth;

    /**
     * Getters and setters below only read and write their fields; no value is defaulted, converted
     * or checked.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGridViewName() {
        return gridViewName;
    }

    public void setGridViewName(String gridViewName) {
        this.gridViewName = gridViewName;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Long getConditionId() {
        return conditionId;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    public Integer getRow() {
        return row;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public Integer getCol() {
        return col;
    }

    public void setCol(Integer col) {
        this.col = col;
    }

    public String getWidthType() {
        return widthType;
    }

    public void setWidthType(String widthType) {
        this.widthType = widthType;
    }

    /**
     * Fixed width; returns null when unset, and no default is supplied here.
     */
    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Long getTitleField() {
        return titleField;
    }

    public void setTitleField(Long titleField) {
        this.titleField = titleField;
    }

    public Integer getTitleHrefType() {
        return titleHrefType;
    }

    public void setTitleHrefType(Integer titleHrefType) {
        this.titleHrefType = titleHrefType;
    }

    public String getTitleHrefLink() {
        return titleHrefLink;
    }

    public void setTitleHrefLink(String titleHrefLink) {
        this.titleHrefLink = titleHrefLink;
    }

    public Integer getTitleOpenType() {
        return titleOpenType;
    }

    public void setTitleOpenType(Integer titleOpenType) {
        this.titleOpenType = titleOpenType;
    }

    public Integer getTitlePageWidth() {
        return titlePageWidth;
    }

    public void setTitlePageWidth(Integer titlePageWidth) {
        this.titlePageWidth = titlePageWidth;
    }

    public Long getImgField() {
        return imgField;
    }

    public void setImgField(Long imgField) {
        this.imgField = imgField;
    }

    public Long getDefaultShowImg() {
        return defaultShowImg;
    }

    public void setDefaultShowImg(Long defaultShowImg) {
        this.defaultShowImg = defaultShowImg;
    }

    public Integer getImgShowEffect() {
        return imgShowEffect;
    }

    public void setImgShowEffect(Integer imgShowEffect) {
        this.imgShowEffect = imgShowEffect;
    }

    public Integer getImgHrefType() {
        return imgHrefType;
    }

    public void setImgHrefType(Integer imgHrefType) {
        this.imgHrefType = imgHrefType;
    }

    public String getImgHrefLink() {
        return imgHrefLink;
    }

    public void setImgHrefLink(String imgHrefLink) {
        this.imgHrefLink = imgHrefLink;
    }

    public Integer getImgOpenType() {
        return imgOpenType;
    }

    public void setImgOpenType(Integer imgOpenType) {
        this.imgOpenType = imgOpenType;
    }

    public Integer getImgPageWidth() {
        return imgPageWidth;
    }

    public void setImgPageWidth(Integer imgPageWidth) {
        this.imgPageWidth = imgPageWidth;
    }
}
