/*
 * Sends a text message through an HTTP gateway configured by the cached system parameter
 * ziyun_sms_config. The public send checks the number and loads the config, then the private send
 * builds form fields, has sign add appKey, a timestamp and an MD5 signature, posts them and reads
 * the JSON reply. Bad input or config throws; failures during the request return false.
 */
package org.dalsania.core.sms;

import cn.hutool.core.util.PhoneUtil;
import cn.hutool.http.HttpUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;
import org.springframework.util.DigestUtils;
import org.dalsania.core.cache.ParamCache;
import org.dalsania.core.tool.utils.JsonUtil;

@Slf4j
public class SmsUtil {

    /**
     * Second-precision local time for the _timestamp field, which is also part of the signed text.
     */
    public static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static boolean send(String mobile, String content) {
        Assert.isTrue(PhoneUtil.isMobile(mobile), "手机号不合法");
        String configJson = ParamCache.getValue("ziyun_sms_config");
        // An empty or absent parameter ends here with an exception rather than a false result.
        if (StringUtils.isEmpty(configJson)) {
            log.error("未配置短信基本参数, 请在系统参数中添加: key为 ziyun_sms_config value 为 {\"appKey\":\"xxxxxx\", \"appSecret\":\"xxxxxx\", \"url\":\"xxxxxx\"}");
            throw new IllegalStateException("未配置短信基本参数");
        }
        SmsConfig smsConfig = JsonUtil.parseObject(configJson, SmsConfig.class);
        return send(smsConfig, mobile, content);
    }

    private static boolean send(SmsConfig smsConfig, String mobile, String content) {
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("mobile", mobile);
            param.put("content", "【示例科技】" + content);
            param.put("codeType", smsConfig.getCodeType());
            sign(smsConfig.getAppKey(), smsConfig.getAppSecret(), param);
            if (log.isDebugEnabled()) {
                log.info("接口发送报文 {}", param);
            }
            String result = HttpUtil.post(smsConfig.getUrl(), param);
            if (log.isDebugEnabled()) {
                log.info("接口返回 {}", result);
            }
            Map<String, Object> data = JsonUtil.readValueToMap(result);
            // Succeeds only when the reply's code is the integer 200; a string such as "200" does
            // not match.
            return Objects.equals(200, data.get("code"));
        } catch (Exception e) {
            log.error("send sms failed", e);
            return false;
        }
    }

    /**
     * 签名: 按 key 排序拼接 key+value, 首尾加 appSecret, 取 MD5 大写
     */
    private static void sign(String appKey, String appSecret, Map<String, Object> param) {
        param.put("appKey", appKey);
        param.put("_timestamp", LocalDateTime.now().format(FORMATTER));
        // Keys sort by char code, so _timestamp comes before appKey, codeType, content and mobile;
        // a null codeType is written as "null".
        String signSource = param.keySet().stream()
                .sorted()
                .map(f -> f + param.getOrDefault(f, ""))
                .collect(Collectors.joining("", appSecret, appSecret));
        String sign = DigestUtils.md5DigestAsHex(signSource.getBytes()).toUpperCase();
        param.put("_sign", sign);
    }

}
