/*
 * Keeps the bookmark table and an in-memory cache in step. The cache is a list of articles in row
 * order plus a set of news ids for quick membership checks. The constructor loads every row.
 * Adding writes to both the cache and the table. Removing deletes matching rows and then rebuilds
 * the cache from the table. Clearing empties both. isBookmarked and the duplicate check consult
 * only the cache.
 */
package com.zenvenix.mob.news.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BookmarkStore {
    private final DatabaseHelper database;
    private List<Article> items = new ArrayList<>();
    /**
     * Mirrors the news ids in items. addBookmark and isBookmarked read only this set.
     */
    private HashSet<Long> ids = new HashSet<>();

    public BookmarkStore(DatabaseHelper database) {
        this.database = database;
        load();
    }

    private void clearCache() {
        items.clear();
        ids.clear();
    }
    /**
     * An article already bookmarked, by news id, is neither cached nor inserted again.
     */
    public void addBookmark(Article entry) {
        // A duplicate return skips both the cache and the insert, so each news id gets at most one
        // row through this method.
        if(ids.contains(entry.getNewsId()))
            return;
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
        // Stores the content JSON as text, or null when the article has none.
        values.put("content", entry.getContents() == null ? null : entry.getContents().toString());
        values.put("url", entry.getLink());
        values.put("isExVideo", entry.getVideoFlag());
        database.getWritableDatabase().insert("bookmark", null, values);
    }

    public List <Article> getBookmarks(){
        // Returns the live list. load and clearAll empty this same object in place, so holders see
        // those changes.
        return items;
    }

    public boolean isBookmarked(Article entry) {
        return ids.contains(entry.getNewsId());
    }

    public void load() {
        clearCache();
        Cursor cursor  = database.getReadableDatabase().query("bookmark", null, null, null, null, null, null);
        // On an empty table, moveToFirst leaves the cursor past the end, so the loop body never
        // runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column 1 is idArticle because column 0 is the autoincrement id in the table schema.
            ids.add(cursor.getLong(1));
            items.add(new Article(cursor));
            cursor.moveToNext();
        }
        cursor.close();
    }

    public void removeBookmark(Article item) {
        database.getWritableDatabase().delete("bookmark","idArticle=?", new String[]{
                String.valueOf(item.getNewsId())});
        // The cache is rebuilt from the table rather than edited in place, so items and ids cannot
        // drift from the rows.
        load();
    }

    public void clearAll() {
        // Deletes every row; the cache is then emptied to match.
        database.getWritableDatabase().delete("bookmark",null, null);
        clearCache();
    }
}
