/*
 * JPA entity for the sys_log_api table, one row per recorded API call. LogUtil.addRequestInfoToLog
 * fills the client and request columns, and addOtherInfoToLog fills service, server, environment
 * and creation time.
 */
package org.dalsania.core.log;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 接口访问记录
 */
@Entity
@Table(name = "sys_log_api")
public class LogApi {

    /**
     * Assigned by the database identity column, so it stays null until the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Getter
    @Setter
    private Long id;

    @Getter
    @Setter
    private String serviceId; //服务ID

    @Getter
    @Setter
    private String serverIp; //服务器IP

    @Getter
    @Setter
    private String env; //环境

    @Getter
    @Setter
    private String title; //接口标题

    @Getter
    @Setter
    private String remoteIp; //请求IP

    @Getter
    @Setter
    private String userAgent; //客户端User Agent

    @Getter
    @Setter
    private String requestUri; //请求URI

    @Getter
    @Setter
    private String method; //请求方式

    @Getter
    @Setter
    private String methodClass; //请求类名

    @Getter
    @Setter
    private String methodName; //请求方法名

    @Getter
    @Setter
    private String params; //请求参数

    /**
     * Stored as text rather than as a number.
     */
    @Getter
    @Setter
    private String time; //请求耗时

    @Getter
    @Setter
    private String createBy; //请求用户

    /**
     * Serialized to JSON with the yyyy-MM-dd HH:mm:ss pattern.
     */
    @Getter
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Setter
    private Date createTime;
}
