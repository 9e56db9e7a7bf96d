package org.dalsania.core.mysql.service;

import java.util.List;

import org.dalsania.core.mysql.model.IBaseIdDto;

/**
 * 指定继承了IBaseIdDto的 dto使用的主键为String类型为id
 * @param <T> 继承了IBaseIdDto对象
 */
public abstract class BaseIdService<T extends IBaseIdDto<String>>  extends SimpleService<T,String> {

    /**
     * Rows are written as given; no id or timestamps are filled in here. Row by row, because
     * MySqlMapper.insertList leaves the id column out, which suits only auto-increment ids.
     */
    public int insertList(List<T> list) {
        return list.stream().mapToInt(mapper::insert).sum();
    }

}
