-- matchmaked tables (MariaDB). Run by spring.sql.init at every start, so every statement is idempotent.

CREATE TABLE IF NOT EXISTS basic_user (
    id                 INT          NOT NULL AUTO_INCREMENT,
    nickname           VARCHAR(255) NULL,
    avatar_url         VARCHAR(512) NULL,
    name               VARCHAR(64)  NULL,
    mobile             VARCHAR(32)  NULL,
    company            VARCHAR(255) NULL,
    short_name         VARCHAR(64)  NULL,
    logo_url           VARCHAR(512) NULL,
    main_product       VARCHAR(255) NULL,
    mp_open_id         VARCHAR(64)  NULL,
    matchmaked_open_id VARCHAR(64)  NULL,
    unionid            VARCHAR(64)  NULL,
    sex                TINYINT      NULL,
    province           VARCHAR(64)  NULL,
    city               VARCHAR(64)  NULL,
    remark             VARCHAR(255) NULL,
    status             INT          NULL,
    create_time        DATETIME     NULL,
    update_time        DATETIME     NULL,
    PRIMARY KEY (id),
    KEY idx_basic_user_matchmaked_open_id (matchmaked_open_id),
    KEY idx_basic_user_unionid (unionid)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '基础用户';

CREATE TABLE IF NOT EXISTS basic_user_app (
    id          INT         NOT NULL AUTO_INCREMENT,
    appid       VARCHAR(64) NULL,
    openid      VARCHAR(64) NULL,
    user_id     INT         NULL,
    create_time DATETIME    NULL,
    update_time DATETIME    NULL,
    PRIMARY KEY (id),
    KEY idx_basic_user_app_user_id (user_id),
    KEY idx_basic_user_app_openid (appid, openid)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '用户关联的小程序应用';

CREATE TABLE IF NOT EXISTS matchmaked_demand (
    id                    INT          NOT NULL AUTO_INCREMENT,
    user_id               INT          NULL,
    project_no            VARCHAR(32)  NULL,
    demand_type           INT          NULL COMMENT '1 需求, 2 订单',
    name                  VARCHAR(255) NULL,
    type                  VARCHAR(255) NULL,
    description           TEXT         NULL,
    technology            JSON         NULL,
    material_quality      VARCHAR(255) NULL,
    regional_requirements VARCHAR(255) NULL,
    payment_method        VARCHAR(255) NULL,
    end_time              DATETIME     NULL,
    status                INT          NULL DEFAULT 1 COMMENT '1 已发布, 2 已完成',
    online                TINYINT(1)   NOT NULL DEFAULT 1,
    order_priority        INT          NOT NULL DEFAULT 0 COMMENT '置顶为 1',
    create_time           DATETIME     NULL,
    update_time           DATETIME     NULL,
    PRIMARY KEY (id),
    KEY idx_matchmaked_demand_user_id (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '需求表';

CREATE TABLE IF NOT EXISTS matchmaked_demand_enroll (
    id          INT        NOT NULL AUTO_INCREMENT,
    demand_id   INT        NULL,
    user_id     INT        NULL,
    status      INT        NOT NULL DEFAULT 1 COMMENT '1 待审核, 2 审核通过, 3 审核拒绝',
    reject_type INT        NULL,
    deleted     TINYINT(1) NOT NULL DEFAULT 0,
    create_time DATETIME   NULL,
    update_time DATETIME   NULL,
    PRIMARY KEY (id),
    KEY idx_matchmaked_demand_enroll_demand_id (demand_id),
    KEY idx_matchmaked_demand_enroll_user_id (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '需求报名表';

CREATE TABLE IF NOT EXISTS matchmaked_supplier (
    id                   INT          NOT NULL AUTO_INCREMENT,
    user_id              INT          NULL,
    name                 VARCHAR(64)  NULL,
    business_name        VARCHAR(255) NULL,
    mobile               VARCHAR(32)  NULL,
    customer_industry    JSON         NULL,
    technology           JSON         NULL,
    products             JSON         NULL,
    business_license_url VARCHAR(512) NULL,
    status               INT          NULL,
    quick                VARCHAR(32)  NULL,
    quick_time           DATETIME     NULL,
    remark               VARCHAR(255) NULL,
    deleted              TINYINT(1)   NOT NULL DEFAULT 0,
    create_time          DATETIME     NULL,
    update_time          DATETIME     NULL,
    PRIMARY KEY (id),
    KEY idx_matchmaked_supplier_user_id (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '供货商';

CREATE TABLE IF NOT EXISTS matchmaked_collect (
    id          BIGINT   NOT NULL AUTO_INCREMENT,
    user_id     INT      NULL,
    type        INT      NULL COMMENT '1 需求, 2 订单, 3 供应商',
    source_id   INT      NULL,
    create_time DATETIME NULL,
    update_time DATETIME NULL,
    PRIMARY KEY (id),
    KEY idx_matchmaked_collect_user_id (user_id, type)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '信息收藏';

CREATE TABLE IF NOT EXISTS matchmaked_comment (
    id          BIGINT       NOT NULL AUTO_INCREMENT,
    parent_id   BIGINT       NULL,
    demand_id   INT          NULL,
    user_id     INT          NULL,
    nickname    VARCHAR(255) NULL,
    avatar_url  VARCHAR(512) NULL,
    content     TEXT         NULL,
    create_time DATETIME     NULL,
    update_time DATETIME     NULL,
    PRIMARY KEY (id),
    KEY idx_matchmaked_comment_demand_id (demand_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '供需评论';

CREATE TABLE IF NOT EXISTS matchmaked_config (
    id          INT           NOT NULL AUTO_INCREMENT,
    config_key  VARCHAR(64)   NOT NULL,
    value       VARCHAR(1024) NULL,
    create_time DATETIME      NULL,
    update_time DATETIME      NULL,
    PRIMARY KEY (id),
    UNIQUE KEY uk_matchmaked_config_key (config_key)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '配置表';

CREATE TABLE IF NOT EXISTS matchmaked_demand_report (
    id            INT           NOT NULL AUTO_INCREMENT,
    demand_id     INT           NULL,
    user_id       INT           NULL,
    nickname      VARCHAR(255)  NULL,
    avatar_url    VARCHAR(512)  NULL,
    report_reason VARCHAR(1024) NULL,
    create_time   DATETIME      NULL,
    update_time   DATETIME      NULL,
    PRIMARY KEY (id),
    KEY idx_matchmaked_demand_report_demand_id (demand_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '供需举报表';

CREATE TABLE IF NOT EXISTS matchmaked_evaluate (
    id          BIGINT     NOT NULL AUTO_INCREMENT,
    demand_id   INT        NULL,
    user_id     INT        NULL,
    content     TEXT       NULL,
    online      TINYINT(1) NOT NULL DEFAULT 1,
    create_time DATETIME   NULL,
    update_time DATETIME   NULL,
    PRIMARY KEY (id),
    KEY idx_matchmaked_evaluate_demand_id (demand_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '供需评价';

CREATE TABLE IF NOT EXISTS matchmaked_notify (
    id          BIGINT        NOT NULL AUTO_INCREMENT,
    user_id     INT           NULL,
    type        INT           NULL COMMENT '1 需求, 2 订单, 3 供应商',
    source_id   INT           NULL,
    content     VARCHAR(1024) NULL,
    read_flag   TINYINT(1)    NOT NULL DEFAULT 0,
    create_time DATETIME      NULL,
    update_time DATETIME      NULL,
    PRIMARY KEY (id),
    KEY idx_matchmaked_notify_user_id (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '消息通知';

CREATE TABLE IF NOT EXISTS matchmaked_pay_log (
    id             INT         NOT NULL AUTO_INCREMENT,
    order_sn       VARCHAR(64) NULL,
    transaction_id VARCHAR(64) NULL,
    result         VARCHAR(32) NULL,
    data           TEXT        NULL,
    create_time    DATETIME    NULL,
    update_time    DATETIME    NULL,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '支付记录';

CREATE TABLE IF NOT EXISTS matchmaked_stick_log (
    id          INT         NOT NULL AUTO_INCREMENT,
    demand_id   INT         NULL,
    order_sn    VARCHAR(64) NULL,
    pay_status  INT         NOT NULL DEFAULT 0 COMMENT '0 未支付, 1 已支付, 2 支付失败',
    price       INT         NULL COMMENT '分',
    day_num     INT         NULL,
    start_time  DATETIME    NULL,
    end_time    DATETIME    NULL,
    create_time DATETIME    NULL,
    update_time DATETIME    NULL,
    PRIMARY KEY (id),
    KEY idx_matchmaked_stick_log_order_sn (order_sn)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '置顶记录';
