/*
 * Cache names passed to CacheUtil and the Spring cache manager; ParamCache uses PARAM_CACHE.
 */
package org.dalsania.core.cache.constant;

public interface CacheConstant {

    String DEFAULT_CACHE = "default:cache";
    String SYS_CACHE = "station:sys";
    String USER_CACHE = "station:user";

    String DICT_CACHE = "station:dict";

    String BIZ_CACHE = "station:biz";

    String PARAM_CACHE = "station:param";
}
