package org.dalsania.core.mysql.mybatis;

import tk.mybatis.mapper.common.BaseMapper;
import tk.mybatis.mapper.common.ExampleMapper;
import tk.mybatis.mapper.common.MySqlMapper;
import tk.mybatis.mapper.common.RowBoundsMapper;

/**
 * 通用Mapper，聚合基础、Example、RowBounds及MySQL批量操作
 * @param <T> 实体类型
 */
public interface EmMapper<T> extends BaseMapper<T>, ExampleMapper<T>, RowBoundsMapper<T>, MySqlMapper<T> {

}
