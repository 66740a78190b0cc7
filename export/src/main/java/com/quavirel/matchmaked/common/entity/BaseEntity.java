/*
 * Base of the table entities, giving them createTime and updateTime columns plus paging inputs.
 * pageNum and pageSize are excluded from SQL by exist=false and default to 1 and 10, so an object
 * built without setting them carries page 1, size 10.
 */
package com.quavirel.matchmaked.common.entity;

import com.baomidou.mybatisplus.annotation.TableField;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 实体基类：创建、更新时间，以及分页参数（分页参数不是表字段）
 */
@Data
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 创建时间
     */
    private LocalDateTime createTime;

    /**
     * 更新时间
     */
    private LocalDateTime updateTime;

    /**
     * 页码
     */
    @TableField(exist = false)
    private Integer pageNum = 1;

    /**
     * 每页条数
     */
    @TableField(exist = false)
    private Integer pageSize = 10;
}
