/*
 * Builds and runs CREATE TABLE IF NOT EXISTS and DROP TABLE IF EXISTS statements, with table and
 * column names wrapped in double quotes.
 */
package com.ixletor.vstb.cache3;

import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Creates the stores' tables, each column a text column.
 */
final class StoreTables {

    private StoreTables() {
    }

    static void create(SQLiteDatabase db, String table, String... columns) {
        // A LinkedHashSet drops repeated column names but keeps first-seen order, since a table
        // cannot declare the same column twice.
        Set<String> distinct = new LinkedHashSet<String>();
        for (String column : columns) {
            distinct.add(column);
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
        // For example, create(db, "t", "a", "b", "a") runs CREATE TABLE IF NOT EXISTS "t" ("a"
        // TEXT, "b" TEXT).
        String separator = "";
        for (String column : distinct) {
            sql.append(separator).append('"').append(column).append("\" TEXT");
            separator = ", ";
        }
        // An existing table is left as it is, even when its columns differ from the ones given.
        db.execSQL(sql.append(')').toString());
    }

    static void drop(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
    }
}
