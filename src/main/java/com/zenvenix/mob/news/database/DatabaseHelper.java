/*
 * Creates a SQLite database at schema version 2 with two tables, history and bookmark, that have
 * the same article columns. When the version changes, both tables are dropped and then recreated
 * empty.
 */
package com.zenvenix.mob.news.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "NewsDatabase", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order is a contract: id is column 0 and idArticle is column 1. The stores
        // read idArticle with cursor.getLong(1).
        String sql = "CREATE TABLE IF NOT EXISTS history(id INTEGER PRIMARY KEY AUTOINCREMENT,idArticle INTEGER,catId INTEGER,source TEXT,timeUp TEXT,title TEXT,urlImage TEXT,description TEXT,content TEXT,url TEXT,isExVideo INTEGER)";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS bookmark(id INTEGER PRIMARY KEY AUTOINCREMENT,idArticle INTEGER,catId INTEGER,source TEXT,timeUp TEXT,title TEXT,urlImage TEXT,description TEXT,content TEXT,url TEXT,isExVideo INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored history and bookmark row instead of migrating it.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS history");
            db.execSQL("DROP TABLE IF EXISTS bookmark");
        }
        onCreate(db);
    }
}
