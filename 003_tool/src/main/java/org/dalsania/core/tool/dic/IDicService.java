/*
 * Contract that DicUtil's default loaders call to fetch a dictionary's items by code.
 */
package org.dalsania.core.tool.dic;

import java.util.List;

/**
 * <h1>字典服务接口</h1>
 * <pre>应由使用者进行实现</pre>
 *
 */
public interface IDicService {

    List<TreeDicItem> findAllByCode(String code);

}
