/*
 * Holds one logged-in account's id, account name, real name, type, token and expiry, plus a
 * free-form map of extra values; Lombok generates a getter and setter for every field.
 */
package org.dalsania.core.auth;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.dalsania.core.security.Constant;

/**
 * 用户账户信息
 */
@Getter
@Setter
public class AppUserInfo {
    
    /**
     * 用户ID
     */
    private String id;
    
    /**
     * 账号
     */
    private String userName;
    
    /**
     * 真实姓名
     */
    private String realName;
    
    /**
     * 用户类型
     */
    private Integer userType;
    
    /**
     * token
     */
    private String token;
    
    /**
     * 过期时间
     */
    private Long expiredAt;
    
    /**
     * 其他信息
     */
    private Map<String, Object> exts;
    
    public AppUserInfo() {
    }
    
    /**
     * Fills every field except exts, which stays null until its setter is called.
     */
    public AppUserInfo(String id, String userName, String realName, Integer userType, String token, Long expiredAt) {
        this.id = id;
        this.userName = userName;
        this.realName = realName;
        this.userType = userType;
        this.token = token;
        this.expiredAt = expiredAt;
    }
    
    /**
     * 缓存key
     */
    public String cacheKey() {
        // The key is built from the token, not the user id; a null token yields the prefix
        // followed by the text null.
        return Constant.CACHE_USER_PREFIX + token;
    }
}
