package org.dalsania.core.mysql.model;

/**
 * 主键 ID 的访问接口
 *
 */
public interface IBaseIdDto<T> {

	/**
	 * T is Integer for auto-increment ids and String for ids the caller assigns.
	 */
	void setId(T id);

	T getId();

}
