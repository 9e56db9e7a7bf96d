/*
 * Holds SMS gateway settings parsed from a JSON system parameter, with generated accessors.
 */
package org.dalsania.core.sms;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
class SmsConfig {
    /** 接口地址 */
    private String url;
    /** appKey */
    private String appKey;
    /** appSecret */
    private String appSecret;
    private Integer codeType;
}
