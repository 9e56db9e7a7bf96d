/*
 * Keeps the current project id and hospital id per thread in inheritable thread-locals, so a
 * thread created from this one starts with the same values. The setters store them, the getters
 * fail through Assert with a code and message when a value is absent, and clear removes both.
 */
package org.dalsania.core.auth;

import org.dalsania.core.util.Assert;

/**
 * 当前项目上下文
 */
public class CurrentProject {

    private static final ThreadLocal<Integer> projectHolder = new InheritableThreadLocal<>();
    private static final ThreadLocal<Integer> hospitalHolder = new InheritableThreadLocal<>();

    public static void setProjectId(Integer projectId) {
        projectHolder.set(projectId);
    }

    public static void setHospitalId(String hospitalId) {
        try {
            // Only a positive integer is kept; null, non-numeric or non-positive input such as "0"
            // or "abc" is swallowed and leaves any earlier value in place.
            int id = Integer.parseInt(hospitalId);
            if (id > 0) {
                hospitalHolder.set(id);
            }
        } catch (Exception e) {
            // 非法的医院ID直接忽略
        }
    }

    /**
     * 获取当前项目ID
     */
    public static Integer projectId() {
        return Assert.nonNullThenGet(projectHolder.get(), "500110", "项目ID参数为空");
    }

    public static Integer hospitalId() {
        return Assert.nonNullThenGet(hospitalHolder.get(),"500111", "医院ID参数为空");
    }

    /**
     * 清除当前项目信息
     */
    public static void clear() {
        // Removing both stops a reused thread from carrying old ids into its next task.
        projectHolder.remove();
        hospitalHolder.remove();
    }
}
