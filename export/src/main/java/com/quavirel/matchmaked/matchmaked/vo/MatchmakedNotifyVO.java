/*
 * Display subtype of MatchmakedNotify with no extra fields; it exposes exactly the notification
 * row's properties.
 */
package com.quavirel.matchmaked.matchmaked.vo;

import com.quavirel.matchmaked.matchmaked.entity.MatchmakedNotify;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 消息通知展示
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MatchmakedNotifyVO extends MatchmakedNotify {

    private static final long serialVersionUID = 1L;
}
