/*
 * Query-side subtype of MatchmakedSupplier with no fields of its own; it is the findPage argument.
 */
package com.quavirel.matchmaked.matchmaked.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 供货商查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MatchmakedSupplierExtend extends MatchmakedSupplier {

    private static final long serialVersionUID = 1L;
}
