/*
 * Abstract root for integer-keyed models that holds only a database-generated id and implements
 * IBaseIdDto<Integer> through Lombok accessors; BaseDto extends it.
 */
package org.dalsania.core.mysql.model;

import com.gitee.sunchenbin.mybatis.actable.annotation.ColumnComment;
import com.gitee.sunchenbin.mybatis.actable.annotation.ColumnType;
import com.gitee.sunchenbin.mybatis.actable.annotation.IsAutoIncrement;
import com.gitee.sunchenbin.mybatis.actable.constants.MySqlTypeConstant;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * 自定义通用 DTO 只有 ID 基类，方便修改通用字段
 *
 */
@Getter
@Setter
public abstract class BaseIdDto implements Serializable ,IBaseIdDto<Integer> {

	private static final long serialVersionUID = 2L;

	/**
	 * IDENTITY together with AUTO_INCREMENT leaves key assignment to MySQL, which by default
	 * numbers successive rows 1, 2, 3.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@ColumnComment("主键ID")
	@ColumnType(MySqlTypeConstant.INT)
	@IsAutoIncrement
	@Column(name = "`id`",unique = true,columnDefinition="int(10) NOT NULL AUTO_INCREMENT COMMENT '主键ID'")
	private Integer id;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BaseIdDto{");
		// An object whose id is unset prints as BaseIdDto{id=null}.
		builder.append("id=").append(id);
		builder.append('}');
		return builder.toString();
	}
}
