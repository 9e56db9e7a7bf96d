/*
 * Abstract root for string-keyed models that holds only an id of up to 50 characters and
 * implements IBaseIdDto<String> through Lombok accessors.
 */
package org.dalsania.core.mysql.model;

import com.gitee.sunchenbin.mybatis.actable.annotation.ColumnComment;
import com.gitee.sunchenbin.mybatis.actable.annotation.ColumnType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * 自定义通用 Entity 只有 ID 基类，方便修改通用字段
 *
 */
@Getter
@Setter
public abstract class BaseIdEntity implements Serializable ,IBaseIdDto<String> {

	private static final long serialVersionUID = 2L;

	/**
	 * No generation strategy is declared, so the id comes from whoever builds the object rather
	 * than from the database.
	 */
	@Id
	@ColumnComment("主键ID")
	@ColumnType(length = 50)
	@Column(name = "`id`" ,unique = true)
	private String id;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BaseIdEntity{");
		builder.append("id=").append(id);
		builder.append('}');
		return builder.toString();
	}
}
