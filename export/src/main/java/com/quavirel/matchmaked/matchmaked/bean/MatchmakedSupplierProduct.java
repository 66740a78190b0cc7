/*
 * One element of the JSON array in MatchmakedSupplier.products; it is Serializable so it travels
 * inside a supplier.
 */
package com.quavirel.matchmaked.matchmaked.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 供货商产品
 */
@Data
public class MatchmakedSupplierProduct implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 产品名称
     */
    private String name;
}
