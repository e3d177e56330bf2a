// Stand-in for LitePal (org.litepal): a query built by chained calls, run by find/findFirst.
package org.litepal;

import org.litepal.crud.Tables;

import java.util.List;

/**
 * Unlike LitePal's FluentQuery, this one has no select, count, aggregate or async methods.
 */
public class FluentQuery {
    String[] conditions;
    private String order;
    private int limit = -1;
    private int offset;

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return Tables.find(modelClass, conditions, order, limit, offset);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = Tables.find(modelClass, conditions, order, 1, offset);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
