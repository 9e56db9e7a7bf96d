/*
 * Abstract base for string-keyed models that pairs an id of up to 50 characters with the same
 * audit columns and status flag as BaseDto, exposed through IBaseDto<String>. Unlike BaseDto, it
 * declares the id itself. It also excludes both timestamps from inserts and updates, leaving them
 * to the database defaults.
 */
package org.dalsania.core.mysql.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.gitee.sunchenbin.mybatis.actable.annotation.ColumnComment;
import com.gitee.sunchenbin.mybatis.actable.annotation.ColumnType;
import com.gitee.sunchenbin.mybatis.actable.annotation.DefaultValue;
import com.gitee.sunchenbin.mybatis.actable.annotation.IsNativeDefValue;
import com.gitee.sunchenbin.mybatis.actable.constants.MySqlTypeConstant;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * 自定义通用 Entity 基类，方便修改通用字段
 *
 */
@Getter
@Setter
public abstract class BaseEntity implements IBaseDto<String>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No generation strategy is declared, so the database does not produce this id; it is whatever
	 * value the object carries at insert.
	 */
	@Id
	@ColumnComment("主键ID")
	@ColumnType(length = 50)
	@Column(name = "`id`" , unique = true)
	private String id;

	/**
	 * Marked neither insertable nor updatable, so the value comes from the CURRENT_TIMESTAMP
	 * default rather than from anything set on the object.
	 */
	@ColumnComment("创建时间")
	@DefaultValue("CURRENT_TIMESTAMP")
	@ColumnType(MySqlTypeConstant.TIMESTAMP)
	@Column(name = "`create_time`" , insertable=false ,updatable=false ,columnDefinition="timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP COMMENT '创建时间'",nullable = false)
	@IsNativeDefValue
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date createTime;

	@ColumnComment("创建用户")
	@DefaultValue("-1")
	@ColumnType(value=MySqlTypeConstant.VARCHAR,length=50)
	@Column(name = "`create_user`" , columnDefinition="varchar(50) DEFAULT '-1' COMMENT '创建用户'")
	private String createUser;

	/**
	 * Also excluded from writes; MySQL sets it on insert and refreshes it whenever the row
	 * changes.
	 */
	@ColumnComment("修改时间")
	@DefaultValue("CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP")
	@ColumnType(MySqlTypeConstant.TIMESTAMP)
	@Column(name = "`modify_time`" , insertable=false ,updatable=false, columnDefinition="timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP COMMENT '修改时间'")
	@IsNativeDefValue
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date modifyTime;

	@ColumnComment("修改用户")
	@DefaultValue("-1")
	@ColumnType(value=MySqlTypeConstant.VARCHAR,length=50)
	@Column(name = "`modify_user`" , columnDefinition="varchar(50) DEFAULT '-1' COMMENT '修改用户'")
	private String modifyUser;

	/**
	 * Left out of inserts so new rows start at 1 (IBaseDto.NORMAL). Updates may still change it,
	 * for example to DELETED (0).
	 */
	@ColumnComment("状态：1--正常，非1--删除")
	@DefaultValue("1")
	@ColumnType(MySqlTypeConstant.TINYINT)
	@Column(name = "`status`" , insertable=false ,columnDefinition="tinyint(4) NOT NULL DEFAULT '1' COMMENT '状态：1--正常，非1--删除'")
	private Short status;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BaseEntity{");
		builder.append("id=").append(getId());
		builder.append(", createTime=").append(createTime);
		builder.append(", createUser='").append(createUser).append('\'');
		builder.append(", modifyTime=").append(modifyTime);
		builder.append(", modifyUser='").append(modifyUser).append('\'');
		builder.append(", status=").append(status);
		builder.append('}');
		return builder.toString();
	}
}
