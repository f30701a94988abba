/*
 * Stand-in for the LitePal ORM (org.litepal), which no package registry serves: a query built by
 * chained calls (LitePal.where(...).order(...).find(Class)).
 */
package org.litepal;

import java.util.List;

public class FluentQuery {
    private String[] conditions;
    private String order;

    /** The where clause first, then its arguments. */
    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.order = column;
        return this;
    }

    /** Rows in id order unless order(...) says otherwise. */
    public <T> List<T> find(Class<T> modelClass) {
        return Mapper.query(modelClass, conditions, order == null ? "id" : order, null);
    }
}
