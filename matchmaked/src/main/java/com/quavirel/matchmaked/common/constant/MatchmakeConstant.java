/*
 * Holds the numeric codes stored for demand state, supplier audit, WeChat payment, enrollment and
 * notification type, plus the session lifetime of 60 * 60 * 4 = 14400 seconds. Groups reuse the
 * same numbers: 1 means published, under review, paid, awaiting audit or a demand notice. A value
 * only has meaning next to the field it was read from, so compare it against the constant of that
 * group.
 */
package com.quavirel.matchmaked.common.constant;

/**
 * 对接平台常量
 *
 */
public class MatchmakeConstant {

    /**
     * 会话（token）有效期，单位秒：4小时
     */
    public static final Long TIME_OUT = 60 * 60 * 4L;

    /**
     * 需求状态：已发布
     */
    public static final Integer DEMAND_PUBLISHED = 1;

    /**
     * 需求状态：已完成
     */
    public static final Integer DEMAND_DONE = 2;

    /**
     * 供应商审核状态：待审核（信息修改后重新审核）
     */
    public static final Integer DEMAND_PENDING_APPROVAL = 0;

    /**
     * 供应商审核状态：审核中（新增）
     */
    public static final Integer DEMAND_APPROVAL = 1;

    /**
     * 微信支付状态：未支付
     */
    public static final Integer WX_UNPAID = 0;

    /**
     * 微信支付状态：已支付
     */
    public static final Integer WX_PAID = 1;

    /**
     * 微信支付状态：支付失败
     */
    public static final Integer WX_PAID_FAILURE = 2;

    /**
     * 报名状态：待审核
     */
    public static final Integer WAIT_ENROLL = 1;

    /**
     * 报名状态：报名成功
     */
    public static final Integer ENROLL_SUCCESS = 2;

    /**
     * 通知类型：需求
     */
    public static final Integer NOTIFY_TYPE_DEMAND = 1;

    /**
     * 通知类型：订单
     */
    public static final Integer NOTIFY_TYPE_ORDER = 2;

    /**
     * 通知类型：供应商
     */
    public static final Integer NOTIFY_TYPE_SUPPLIER = 3;

    /**
     * Constants only; the private constructor stops instances being made.
     */
    private MatchmakeConstant() {
    }
}
