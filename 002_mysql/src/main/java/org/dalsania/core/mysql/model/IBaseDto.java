/*
 * Accessor contract for the audit columns and status flag, implemented by BaseDto and BaseEntity.
 */
package org.dalsania.core.mysql.model;

import java.util.Date;

/**
 * 通用字段（创建、修改、状态）的访问接口
 *
 */
public interface IBaseDto<T> extends IBaseIdDto<T> {

	 /**
	  * Status values: 0 marks a deleted row and 1 a normal one.
	  */
	 Short DELETED = 0;
	 Short NORMAL = 1;
	 
	Date getCreateTime();

	void setCreateTime(Date createTime);

	String getCreateUser();

	void setCreateUser(String createUser);

	Date getModifyTime();

	void setModifyTime(Date modifyTime);

	String getModifyUser();

	void setModifyUser(String modifyUser);

	Short getStatus();

	void setStatus(Short status);

}
