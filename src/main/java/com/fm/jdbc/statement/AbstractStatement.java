/*
 * Base class for the statement binders; subclasses reach the ConvertUtils instance through
 * getConvertUtils.
 */
package com.fm.jdbc.statement;

import com.fm.libcore4all.utils.ConvertUtils;

public class AbstractStatement {

    public ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }
}
