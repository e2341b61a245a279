/*
 * Records viewed articles in the history table using the same pattern as bookmarks: a list of
 * articles plus a set of news ids, loaded from every row at construction. addHistory ignores news
 * ids already present. Otherwise it appends to the cache and inserts a row. The size cap is
 * applied only inside load, by deleting rows with low autoincrement ids. Between loads, the
 * in-memory list can therefore grow past maxSize.
 */
package com.zenvenix.mob.news.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HistoryStore {
    private final DatabaseHelper database;

    private List<Article> items = new ArrayList<>();
    private HashSet<Long> ids = new HashSet<>();
    /**
     * Compared against the cache size to decide whether to trim, and used as the row-id window
     * when deleting.
     */
    private int maxSize = 50;
    public HistoryStore(DatabaseHelper database) {
        this.database = database;
        load();
    }

    private void clearCache() {
        items.clear();
        ids.clear();
    }
    public void addHistory(Article entry) {
        // A duplicate is skipped entirely, so viewing an article again does not move it to the end
        // of the list.
        if(!ids.contains(entry.getNewsId())) {
            items.add(entry);
            ids.add(entry.getNewsId());
            ContentValues values = new ContentValues();
            values.put("idArticle", entry.getNewsId());
            values.put("catId", entry.getCategoryId());
            values.put("source", entry.getSource());
            values.put("timeUp", entry.getDateLabel());
            values.put("title", entry.getTitle());
            values.put("urlImage", entry.getImageUrl());
            values.put("description", entry.getDestination());
            values.put("content", entry.getContents() == null ? null : entry.getContents().toString());
            values.put("url", entry.getLink());
            values.put("isExVideo", entry.getVideoFlag());
            database.getWritableDatabase().insert("history", null, values);
        }
    }

    public List <Article> getHistory(){
        return items;
    }

    /**
     * Deletes rows whose row id is at most last minus maxSize, for example last 120 removes ids
     * up to 70. The trim runs only after the cache holds more than maxSize items, so up to that
     * many rows stay.
     */
    public void trimOldEntries(int last) {
        Log.v("test:", items.size()+":"+last);
        // Relies on load having just filled the cache, so items.size() equals the row count at
        // that moment.
        if (items.size() > maxSize) {
            database.getWritableDatabase().delete("history", "id <= ?", new String[]{
                    String.valueOf(last - maxSize)});
        }
    }

    public void load() {
        clearCache();
        Cursor cursor  = database.getReadableDatabase().query("history", null, null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Log.v("test1", cursor.getInt(0)+"");
            ids.add(cursor.getLong(1));
            items.add(new Article(cursor));
            cursor.moveToNext();
        }
        // With an empty table, moveToLast fails and isAfterLast is true, so -1 is passed. The size
        // check then stops the trim anyway. With rows, the last id goes in. Example: 55 rows with
        // last id 120 delete ids up to 70.
        cursor.moveToLast();
        trimOldEntries(cursor.isAfterLast() ? -1 : cursor.getInt(0));
        // The trim does not reload the cache, so items still holds the deleted rows until the next
        // load.
        cursor.close();
    }

    public void clearAll() {
        // Deletes every history row; the cache is then emptied to match.
        database.getWritableDatabase().delete("history",null, null);
        clearCache();
    }
}
