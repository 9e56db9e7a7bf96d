/*
 * Holds the logged-in account for the current thread in a plain ThreadLocal, so threads started
 * from it do not see the account. setAccount stores it and clear removes it; in between, the
 * NonNull getters, the role checks and the Required methods fail through Assert when no account is
 * set, while getAccount and getUserId return null or an empty string instead.
 */
package org.dalsania.core.auth;

import org.springframework.lang.NonNull;
import org.dalsania.core.security.AppUserType;
import org.dalsania.core.util.Assert;

/**
 * 当前登录用户
 */
public class CurrentUser {
    private static final ThreadLocal<AppUserInfo> accountHolder = new ThreadLocal<>();
    
    public static AppUserInfo getAccount() {
        return accountHolder.get();
    }
    
    @NonNull
    public static AppUserInfo getAccountNonNull() {
        AppUserInfo userInfo = accountHolder.get();
        Assert.notNull(userInfo, "用户未登陆");
        return userInfo;
    }
    
    @NonNull
    public static String getUserIdNonNull() {
        AppUserInfo userInfo = accountHolder.get();
        Assert.notNull(userInfo, "用户未登陆");
        return userInfo.getId();
    }
    
    public static String getUserId() {
        AppUserInfo userInfo = accountHolder.get();
        // Returns an empty string rather than null when nobody is logged in, so callers can
        // concatenate it without a null check.
        return userInfo == null ? "" : userInfo.getId();
    }
    
    public static boolean isAdminAccount() {
        // Calling equals on the enum's value means a null user type gives false rather than an
        // exception.
        return AppUserType.ADMIN.value().equals(getAccountNonNull().getUserType());
    }
    
    public static boolean isClientAccount() {
        return AppUserType.CLIENT.value().equals(getAccountNonNull().getUserType());
    }
    
    public static boolean isSysAccount() {
        Integer userType = getAccountNonNull().getUserType();
        // Both SYS and DBM types count as system accounts, so a DBM account also passes
        // sysAccountRequired.
        return AppUserType.SYS.value().equals(userType) || AppUserType.DBM.value().equals(userType);
    }
    
    public static boolean isDbmAccount() {
        Integer userType = getAccountNonNull().getUserType();
        return AppUserType.DBM.value().equals(userType);
    }
    
    public static void sysAccountRequired() {
        Assert.isTrue(isSysAccount(), "需要系统管理员权限进行操作");
    }
    
    public static void dbmAccountRequired() {
        Assert.isTrue(isDbmAccount(), "需要数据管理员权限进行操作");
    }
    
    public static void setAccount(AppUserInfo account) {
        accountHolder.set(account);
    }
    
    public static void clear() {
        accountHolder.remove();
    }
}
