package org.dalsania.core.security;

public enum AppUserType {
    /**
     * system 账号
     */
    SYS(1),
    /**
     * 后台用户
     */
    ADMIN(2),
    /**
     * 客户端(小程序、APP)用户
     */
    USER(3),
    /**
     * 转换后 APP 用户
     */
    APP_USER(4),
    /**
     * 外调平台
     */
    CLIENT(5),

    /**
     * DBM 用户
     */
    DBM(9);

    private final Integer rank;

    AppUserType(Integer rank) {
        this.rank = rank;
    }

    public Integer value() {
        return rank;
    }
}
