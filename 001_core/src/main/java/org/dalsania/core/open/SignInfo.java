/*
 * Stored credentials and scope for one appid. expired compares the current local time with
 * expireTime, so a null expireTime never expires.
 */
package org.dalsania.core.open;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Set;

public record SignInfo(Integer projectId, Integer eventId, Integer hospitalId, Set<Integer> hospitalIds,
                       String appid, String pubKey, String secretKey, String userName,
                       LocalDateTime expireTime, Boolean actived) {

    public boolean expired() {
        if (Objects.nonNull(expireTime)) {
            return LocalDateTime.now().isAfter(expireTime);
        }
        return false;
    }
}
