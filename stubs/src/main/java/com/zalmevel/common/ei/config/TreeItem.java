/*
 * Stand-in for the platform export-import (ei) library: TreeItem, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * A node of a tree: its data and children.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TreeItem<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private T data;
    private List<TreeItem<T>> children;
}
