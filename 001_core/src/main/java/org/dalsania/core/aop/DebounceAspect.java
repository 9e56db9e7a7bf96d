package org.dalsania.core.aop;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.dalsania.core.auth.CurrentUser;

/**
 * 防抖切面
 * 基于Redis实现分布式防抖功能
 * 
 */
@Aspect
@RequiredArgsConstructor
public class DebounceAspect {
    
    private final StringRedisTemplate redisTemplate;
    
    /**
     * 拦截使用@Debounce注解的方法
     * 
     * @param joinPoint 连接点
     * @param debounce 防抖注解
     * @return 方法执行结果
     * @throws Throwable 异常
     */
    @Around("@annotation(debounce)")
    public Object around(ProceedingJoinPoint joinPoint, Debounce debounce) throws Throwable {
        // 生成防抖key
        String lockKey = generateDebounceKey(joinPoint, debounce);
        
        // 使用Redis原子地设置防抖标记（不存在时才设置），过期时间为防抖间隔
        Boolean set = redisTemplate.opsForValue().setIfAbsent(lockKey, "1", debounce.interval(), debounce.timeUnit());
        // A null reply counts as no mark, so the call goes ahead.
        if (set != null && !set) {
            // 如果存在防抖标记，说明在时间窗口内已经调用过，直接拒绝
            throw new RuntimeException(debounce.message());
        }
        
        // The mark is kept after a normal return, so a repeat call within the interval is
        // rejected. Only an Exception clears it; an Error leaves it until it expires.
        try {
            // 执行方法
            return joinPoint.proceed();
        } catch (Exception e) {
            // 方法执行失败时，删除防抖标记，允许重试
            redisTemplate.delete(lockKey);
            throw e;
        }
    }
    
    /**
     * 生成防抖key
     * 
     * @param joinPoint 连接点
     * @param debounce 防抖注解
     * @return 防抖key
     */
    private String generateDebounceKey(ProceedingJoinPoint joinPoint, Debounce debounce) {
        // Example: key "order" with user 42 gives "debounce:order:user:42".
        StringBuilder key = new StringBuilder("debounce:");
        
        // 添加方法标识
        if (StringUtils.isNotBlank(debounce.key())) {
            key.append(debounce.key());
        } else {
            key.append(joinPoint.getSignature().getDeclaringTypeName())
               .append(".")
               .append(joinPoint.getSignature().getName());
        }
        
        // 如果按用户隔离，添加用户ID
        if (debounce.userIsolation()) {
            // The key is built before any Redis call. With isolation on and no user set, the login
            // check runs before anything is written.
            key.append(":user:").append(CurrentUser.getUserIdNonNull());
        }
        
        return key.toString();
    }
}
