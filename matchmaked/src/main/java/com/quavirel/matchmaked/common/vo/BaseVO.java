/*
 * Copies entities into VO classes, either one object or a whole page. Page conversions keep the
 * page number, size and total and replace only the records.
 */
package com.quavirel.matchmaked.common.vo;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * 实体与 VO 的转换
 *
 */
public class BaseVO {

    /**
     * 复制同名属性到新的 clazz 对象，source 为 null 时返回 null
     */
    public static <T> T conversion(Object source, Class<T> clazz) {
        // The null check lets callers convert an optional lookup without checking it first.
        if (source == null) {
            return null;
        }
        // clazz needs an accessible no-arg constructor. Only properties with the same name and a
        // compatible type are copied, and nested objects are shared, not cloned.
        T target = BeanUtils.instantiateClass(clazz);
        BeanUtils.copyProperties(source, target);
        return target;
    }

    /**
     * 分页转换：逐条转换记录
     */
    public static <T> Page<T> conversion(Page<?> page, Class<T> clazz) {
        // Each record goes through the single-object conversion, so a null record becomes a null
        // entry. A page whose record list is null fails here.
        List<T> records = new ArrayList<>();
        for (Object record : page.getRecords()) {
            records.add(conversion(record, clazz));
        }
        return conversion(page, records);
    }

    /**
     * 分页转换：沿用分页数据，换成新的记录
     */
    public static <T> Page<T> conversion(Page<?> page, List<T> records) {
        // Only current, size and total carry over. Page 2 of size 10 with 35 in total stays page
        // 2, size 10, total 35, and settings such as sort orders are not copied.
        Page<T> result = new Page<>(page.getCurrent(), page.getSize(), page.getTotal());
        result.setRecords(records);
        return result;
    }
}
