/*
 * Immutable carrier of a code, a cachable flag, a type and a version.
 */
package org.dalsania.core.tool.dic;

public record DicInfo(String code, Boolean cachable, String type, String version) {
}
