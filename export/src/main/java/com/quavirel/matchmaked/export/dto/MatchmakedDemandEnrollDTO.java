/*
 * Input to the enrollment service's update: the enrollment id, the review outcome and a reject
 * type. It is Serializable so it can be sent to that service.
 */
package com.quavirel.matchmaked.export.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 后台审核需求报名的参数
 */
@Data
public class MatchmakedDemandEnrollDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 报名id
     */
    private Integer id;

    /**
     * 状态：2 审核通过，3 审核拒绝
     */
    private Integer status;

    /**
     * 拒绝类型
     */
    private Integer rejectType;
}
