/*
 * Static guards that throw AssertException, an unchecked exception that carries an optional code
 * next to its message. notNull and isTrue leave the code null. nonNullThenGet sets the code and
 * returns the checked value, so it can be used inline in an expression.
 */
package org.dalsania.core.util;

import lombok.Getter;

/**
 * Checks that throw {@link AssertException} with the given message, and code where one is given.
 */
public class Assert {

    public static void notNull(Object object, String message) {
        isTrue(object != null, message);
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new AssertException(null, message);
        }
    }

    public static <T> T nonNullThenGet(T value, String code, String message) {
        if (value == null) {
            throw new AssertException(code, message);
        }
        return value;
    }

    @Getter
    public static class AssertException extends RuntimeException {

        /**
         * Null when the exception comes from notNull or isTrue.
         */
        private final String code;

        public AssertException(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
