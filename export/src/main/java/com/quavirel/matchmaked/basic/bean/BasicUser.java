/*
 * Maps one row of the basic_user table: a person's profile, the company they represent, and the
 * WeChat identifiers used to find them. BasicUserServiceImpl.login matches matchmakedOpenId,
 * findByUnionid matches unionid, and findByMatchmakedOpenIdAndUnionId matches either. Per-app
 * openids are kept in BasicUserApp rows instead. Creation and update times come from BaseEntity.
 */
package com.quavirel.matchmaked.basic.bean;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.quavirel.matchmaked.common.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 基础用户
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("basic_user")
public class BasicUser extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Auto-increment key: it is null on a new object, and MyBatis-Plus writes the generated value
     * back after insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;

    /**
     * 昵称
     */
    private String nickname;

    /**
     * 头像
     */
    private String avatarUrl;

    /**
     * 联系人姓名
     */
    private String name;

    /**
     * 手机号码
     */
    private String mobile;

    /**
     * 公司名称
     */
    private String company;

    /**
     * 公司简称
     */
    private String shortName;

    /**
     * 公司logo
     */
    private String logoUrl;

    /**
     * 主营产品
     */
    private String mainProduct;

    /**
     * 公众号openid
     */
    private String mpOpenId;

    /**
     * 小程序openid
     */
    private String matchmakedOpenId;

    private String unionid;

    /**
     * 性别
     */
    private Byte sex;

    private String province;

    private String city;

    /**
     * 备注（注册来源）
     */
    private String remark;

    /**
     * 状态
     */
    private Integer status;
}
