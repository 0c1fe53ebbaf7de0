/*
 * Serializable settings record for a grid view. It does not extend BaseEntity, so it declares its
 * own id, timestamps, creator, deletion marker and tenant key. Beyond these it holds the grid size
 * in rows and columns, width settings, and two parallel groups of display settings: one for a
 * title field and one for an image field. Each group has a link type, a link target, an open mode
 * and a page width. Every accessor is a bare get or set with no validation.
 */
package com.zalmevel.ebuilder.form.common.entity.advancedview.gridview;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.Date;

/**
 * On read, JSON properties with no matching field are skipped instead of failing. On write, null
 * fields are left out, so a partly filled instance produces only the values that were set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GridView implements Serializable {
    /**
     * Fixed serial version for Java serialization. Changing it makes instances serialized earlier
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1619494121762L;

    /**
     * Written to JSON as a string, like every other Long id here. This keeps all 64 bits for
     * clients that parse numbers as doubles; 1619494121762001234, for example, would be rounded as
     * a number.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * The two Date fields have no serializer annotation, so their JSON form follows the
     * ObjectMapper's own date settings.
     */
    private Date createTime;

    private Date updateTime;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long creator;

    /**
     * Boxed, so an unset value stays null and is dropped from JSON rather than written as 0.
     */
    private Integer deleteType;

    private String tenantKey;

    private String gridViewName;

    /**
     * 应用id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 高级条件id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long conditionId;

    /**
     * 格子数（行）
     */
    private Integer row;

    /**
     * 格子数（列）
     */
    private Integer col;

    /**
     * 宽度类型 1：最小宽度;2:最大宽度;3:最小宽度&最大宽度
     */
    private String widthType;

    /**
     * 最小宽度
     */
    private Integer width;

    /**
     * 最大宽度
     */
    private Integer height;

    /**
     * 标题字段id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long titleField;

    /**
     * 标题超链接类别 1：对应地址;2:对应字段;
     */
    private Integer titleHrefType;

    /**
     * 标题外链字段
     */
    private String titleHrefLink;

    /**
     * 标题打开方式 1：新窗口 2：同页跳转
     */
    private Integer titleOpenType;

    /**
     * 标题页面宽度 1：最大化，2：最小化
     */
    private Integer titlePageWidth;

    /**
     * 图片字段id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long imgField;

    /**
     * 默认展示
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long defaultShowImg;

    /**
     * 显示效果 1：裁剪到适合大小,2：扩展到适合大小
     */
    private Integer imgShowEffect;

    /**
     * 图片超链接类别 1：对应地址;2:对应字段;
     */
    private Integer imgHrefType;

    /**
     * 图片外链字段
     */
    private String imgHrefLink;

    /**
     * 图片打开方式 1：新窗口 2：同页跳转
     */
    private Integer imgOpenType;

    /**
     * 图片页面宽度 1：最大化，2：最小化
     */
    private Integer imgPageWidth;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Integer getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(Integer deleteType) {
        this.deleteType = deleteType;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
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

    /**
     * Row and column counts may be null, and nothing here checks that they are positive.
     */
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

    /**
     * The width type is a String code such as "3", unlike the Integer codes beside it, so callers
     * must compare it as text.
     */
    public String getWidthType() {
        return widthType;
    }

    public void setWidthType(String widthType) {
        this.widthType = widthType;
    }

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

    /**
     * Returned exactly as stored; nothing here limits it to the listed codes.
     */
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

    /**
     * The image settings mirror the title settings one for one, but add a default image and a
     * display effect.
     */
    public Long getImgField() {
        return imgField;
    }

    public void setImgField(Long imgField) {
        this.imgField = imgField;
    }

    /**
     * Also a Long sent to JSON as a string, although it is a default image rather than a field id.
     */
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
