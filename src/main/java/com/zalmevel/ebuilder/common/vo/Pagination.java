package com.zalmevel.ebuilder.common.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a result: the total count, the page asked for and its rows.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Pagination<T> implements Serializable {
    /**
     * total counts every row, while data holds only this page. hasNext is set by the caller, not
     * computed.
     */
    private long total;

    private long pageNo;

    private long pageSize;

    private boolean hasNext;

    private List<T> data;
}
