/*
 * Abstract base for integer-keyed models that adds creation and modification time and user, plus a
 * status flag, to the auto-increment id inherited from BaseIdDto. The column annotations give each
 * column's definition and default. Lombok's generated getters and setters satisfy
 * IBaseDto<Integer>.
 */
package org.dalsania.core.mysql.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.gitee.sunchenbin.mybatis.actable.annotation.ColumnComment;
import com.gitee.sunchenbin.mybatis.actable.annotation.ColumnType;
import com.gitee.sunchenbin.mybatis.actable.annotation.DefaultValue;
import com.gitee.sunchenbin.mybatis.actable.annotation.IsNativeDefValue;
import com.gitee.sunchenbin.mybatis.actable.constants.MySqlTypeConstant;

import java.util.Date;

import javax.persistence.Column;

import lombok.Getter;
import lombok.Setter;

/**
 * 自定义通用 DTO 基类，方便修改通用字段
 *
 */
@Getter
@Setter
public abstract class BaseDto extends BaseIdDto implements IBaseDto<Integer> {

	private static final long serialVersionUID = 1L;

	/**
	 * Serialized to JSON as yyyy-MM-dd HH:mm:ss in GMT+8, so an instant of 00:00 UTC appears as
	 * 08:00:00 that day.
	 */
	@ColumnComment("创建时间")
	@DefaultValue("CURRENT_TIMESTAMP")
	@ColumnType(MySqlTypeConstant.TIMESTAMP)
	@Column(name = "`create_time`",columnDefinition="timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP COMMENT '创建时间'",nullable = false)
	@IsNativeDefValue
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date createTime;
	
	@ColumnComment("创建用户")
	@DefaultValue("-1")
	@ColumnType(value=MySqlTypeConstant.VARCHAR,length=50)
	@Column(name = "`create_user`" , columnDefinition="varchar(50) DEFAULT '-1' COMMENT '创建用户'")
	private String createUser;

	/**
	 * The database refreshes this timestamp on every update of the row through ON UPDATE
	 * CURRENT_TIMESTAMP.
	 */
	@ColumnComment("修改时间")
	@DefaultValue("CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP")
	@ColumnType(MySqlTypeConstant.TIMESTAMP)
	@Column(name = "`modify_time`",columnDefinition="timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP COMMENT '修改时间'")
	@IsNativeDefValue
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date modifyTime;

	@ColumnComment("修改用户")
	@DefaultValue("-1")
	@ColumnType(value=MySqlTypeConstant.VARCHAR,length=50)
	@Column(name = "`modify_user`" , columnDefinition="varchar(50) DEFAULT '-1' COMMENT '修改用户'")
	private String modifyUser;

	/**
	 * Left out of inserts, so a new row takes the column default 1, matching IBaseDto.NORMAL; any
	 * other value counts as deleted.
	 */
	@ColumnComment("状态：1--正常，非1--删除")
	@DefaultValue("1")
	@ColumnType(MySqlTypeConstant.TINYINT)
	@Column(name = "`status`" , insertable=false ,columnDefinition="tinyint(4) NOT NULL DEFAULT '1' COMMENT '状态：1--正常，非1--删除'")
	private Short status;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BaseDto{");
		// The id field is private to BaseIdDto, hence the getter. Null fields print as null, so an
		// unset createUser shows as createUser='null'.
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
