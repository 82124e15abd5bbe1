/*
 * Stand-in for ActiveAndroid's query.From (the ORM library is not served): the WHERE, GROUP BY,
 * ORDER BY and LIMIT parts of a Select, run on the platform's SQLite; rows come back as new model
 * instances.
 */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only where, groupBy, orderBy and limit are kept; ActiveAndroid's From also has joins, offset and
 * having.
 */
public final class From {
    private final Class<? extends Model> table;
    private final List<String> where = new ArrayList<String>();
    private final List<Object> args = new ArrayList<Object>();
    private String groupBy;
    private String orderBy;
    private String limit;

    From(Class<? extends Model> table) {
        this.table = table;
    }

    /** Several where() calls are joined with AND. */
    public From where(String clause, Object... clauseArgs) {
        where.add("(" + clause + ")");
        args.addAll(Arrays.asList(clauseArgs));
        return this;
    }

    public From groupBy(String columns) {
        groupBy = columns;
        return this;
    }

    public From orderBy(String columns) {
        orderBy = columns;
        return this;
    }

    public From limit(int count) {
        limit = String.valueOf(count);
        return this;
    }

    private String toSql(TableInfo info) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(info.getTableName());
        if (!where.isEmpty()) {
            sql.append(" WHERE ");
            for (int i = 0; i < where.size(); i++) {
                sql.append(i == 0 ? "" : " AND ").append(where.get(i));
            }
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(table);
        return info.query(toSql(info), TableInfo.toSqlArgs(args.toArray()));
    }

    public <T extends Model> T executeSingle() {
        limit = "1";
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
