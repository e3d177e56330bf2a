// Stand-in for LitePal (org.litepal): stores LitePalSupport models in SQLite through android.database.
package org.litepal;

import android.content.Context;

import org.litepal.crud.Tables;

import java.util.List;

public class LitePal {

    /** Remembers the context; the database named in assets/litepal.xml opens on first use. */
    public static void initialize(Context context) {
        Tables.init(context);
    }

    /** conditions[0] is an SQL condition with ? placeholders, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        FluentQuery query = new FluentQuery();
        query.conditions = conditions;
        return query;
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return Tables.count(Tables.table(modelClass));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Tables.delete(Tables.table(modelClass), conditions);
    }

    public static int deleteAll(String tableName, String... conditions) {
        Tables.db();
        return Tables.delete(tableName, conditions);
    }
}
