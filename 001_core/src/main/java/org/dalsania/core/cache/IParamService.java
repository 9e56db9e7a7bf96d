/*
 * Loads a parameter value by its code; ParamCache calls it on cache misses.
 */
package org.dalsania.core.cache;

public interface IParamService {

    String getValue(String code);
}
