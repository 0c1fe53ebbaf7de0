package com.zalmevel.ebuilder.coms.ei.reffields.mapping;

/**
 * 映射基类
 *
 */
public class BaseMapping {

    /**
     * 索引
     */
    private String index;

    /**
     * 索引名称
     */
    private String indexDesc;

    /**
     * Getter method for property <tt>index</tt>.
     *
     * @return property value of index
     */
    public String getIndex() {
        // Returns the stored reference as is; null until setIndex or a builder's index call
        // assigns it.
        return index;
    }

    /**
     * Getter method for property <tt>indexDesc</tt>.
     *
     * @return property value of indexDesc
     */
    public String getIndexDesc() {
        return indexDesc;
    }

    /**
     * Setter method for property <tt>index</tt>.
     *
     * @param index value to be assigned to property index
     */
    public void setIndex(final String index) {
        // Subclass builders write through this setter, so both mapping kinds share one index
        // field.
        this.index = index;
    }

    /**
     * Setter method for property <tt>indexDesc</tt>.
     *
     * @param indexDesc value to be assigned to property indexDesc
     */
    public void setIndexDesc(final String indexDesc) {
        this.indexDesc = indexDesc;
    }
}
