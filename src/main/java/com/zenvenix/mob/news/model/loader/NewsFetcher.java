/*
 * Downloads JSON news over HTTP GET and turns it into ListItem rows, with AdItem rows placed among
 * the Article rows. Each fetch method gets a reader from openReader, joins the lines, parses the
 * JSON and wraps each entry in an Article. fetchArticles pages through a Category's URL and keeps
 * articlePosition between calls, so ad placement and page offsets carry on across pages.
 * fetchTemplateArticles fills a format string with a category id and keeps no state. A non-200
 * response yields an empty string, an empty list or null rather than an exception.
 */
package com.zenvenix.mob.news.model.loader;

import android.util.Log;

import com.zenvenix.mob.news.model.AppConfig;
import com.zenvenix.mob.news.model.Category;
import com.zenvenix.mob.news.model.Config;
import com.zenvenix.mob.news.model2.AdItem;
import com.zenvenix.mob.news.model2.Article;
import com.zenvenix.mob.news.model2.ListItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * articlePosition counts articles across pages to place ads at the 1-based positions listed in
 * AppConfig.adsPosArr.
 */
public class NewsFetcher {
    /**
     * Used only by fetchArticles, so that method needs the Category constructor.
     */
    private Category urlProvider;
    /**
     * One-based count of the next article to arrive; reset to 1 when fetchArticles gets offset 0.
     */
    private int articlePosition = 1;
    /**
     * Filled with the category id by fetchTemplateArticles, its only user.
     */
    private String urlTemplate;

    public NewsFetcher(){}

    public NewsFetcher(Category urlProvider) {
        this.urlProvider = urlProvider;
    }

    public NewsFetcher(String urlTemplate){
        this.urlTemplate = urlTemplate;
    }

    private ListItem parseArticle(JSONObject obj) throws JSONException {
        return new Article(obj);
    }

    /**
     * Lines are joined with no separator, so line breaks in the body are lost.
     */
    public String fetchText(String link) throws IOException {
        BufferedReader reader = openReader(link);
        StringBuilder sb = new StringBuilder();
        if(reader != null){
            String line = null;
            while((line = reader.readLine()) != null){
                sb.append(line);
            }
            reader.close();
        }
        return sb.toString();
    }

    /**
     * The key fills the placeholder in the config's base URL format; a 200 body that is not a JSON
     * object throws JSONException.
     */
    public ListItem fetchArticle(Config apiConfig, String key) throws IOException, JSONException {
        BufferedReader reader = openReader(String.format(apiConfig.getBaseUrlFormat(), key));
        StringBuilder sb = new StringBuilder();
        if(reader != null){
            String line = null;
            while((line = reader.readLine()) != null){
                sb.append(line);
            }
            reader.close();
            return parseArticle(new JSONObject(sb.toString()));
        }
        return null;
    }

    public List<ListItem> fetchArticles(int offset) throws IOException, JSONException {
        List<ListItem> articles = new ArrayList<>();
        // Any nonzero offset is otherwise ignored, since the offset is recomputed below:
        // articlePosition 1 gives 0, and 11 gives (19 / 10) * 10 = 10.
        if(offset == 0)
            articlePosition = 1;
        // The next page starts after the articles already fetched (articlePosition - 1, ad rows
        // left out), rounded up to a multiple of 10, for example 16 becomes 20.
        offset = ((articlePosition + 8) / 10) * 10;


        String urlLink = urlProvider.formatUrl(offset);
        Log.v("content", urlLink);
        BufferedReader reader = openReader(urlLink);

        StringBuilder sb = new StringBuilder();
        Set<Integer> positions = new HashSet<Integer>();

        // Read on every call; entries that are not plain integers, such as " 5" with a space or an
        // empty entry, are logged and skipped.
        String[] positionsStr = AppConfig.adsPosArr.split(",");
        for(String positionStr : positionsStr){
            try {
                int position = Integer.parseInt(positionStr);
                positions.add(position);
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }
        if(reader != null){
            String line = null;
            while((line = reader.readLine()) != null){
                sb.append(line);
            }
            reader.close();

            JSONObject rootObj = new JSONObject(sb.toString());

            // Throws JSONException if the root has no "news" array.
            JSONArray newsArr = rootObj.getJSONArray("news");
            // Example: with adsPosArr "3,8" and a fresh ten-article page, ads follow the third and
            // eighth articles, giving 12 rows, and articlePosition ends at 11.
            for(int idx = 0; idx < newsArr.length(); idx ++){
                JSONObject newsObj = newsArr.getJSONObject(idx);
                ListItem a = parseArticle(newsObj);

                articles.add(a);
                // The ad goes after the article at global position articlePosition.
                if(positions.contains(articlePosition))
                    articles.add(new AdItem());

                articlePosition ++;
            }
        }
        return articles;
    }

    public List<ListItem> fetchTemplateArticles(int categoryId) throws IOException, JSONException {
        List<ListItem> articles = new ArrayList<>();

        String urlLink = String.format(urlTemplate, categoryId);
        Log.v("content", urlLink);
        BufferedReader reader = openReader(urlLink);

        StringBuilder sb = new StringBuilder();
        int count = 0;

        if(reader != null){
            String line = null;
            while((line = reader.readLine()) != null){
                sb.append(line);
            }
            reader.close();

            JSONObject rootObj = new JSONObject(sb.toString());

            JSONArray newsArr = rootObj.getJSONArray("news");
            for(int idx = 0; idx < newsArr.length(); idx ++){
                JSONObject newsObj = newsArr.getJSONObject(idx);
                ListItem a = parseArticle(newsObj);
                articles.add(a);
                count ++;
            }
        }if(count > 8){
            articles.add(5, new AdItem());
        }
        return articles;
    }

    /**
     * Both timeouts are 20 seconds, and connection failures surface as IOException from
     * getResponseCode. The caller must close the returned reader, as each fetch method here does.
     */
    public BufferedReader openReader(String urlLink) throws IOException {
        URL url = new URL(urlLink);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", "Mozilla/5.0");
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);

        BufferedReader reader = null;
        int responseCode = conn.getResponseCode();
        // Any non-200 status returns null, skips reading the body and drops the connection.
        if(responseCode == HttpURLConnection.HTTP_OK){
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } else {
            conn.disconnect();
        }
        return reader;
    }
}
