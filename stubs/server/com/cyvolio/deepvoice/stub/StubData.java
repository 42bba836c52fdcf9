/*
 * STAND-IN: part of the replacement backend in stubs/ (not the real service). It loads the
 * server's own plain data (stubs/data/*.json) and builds the JSON shapes the app's beans read.
 */
package com.cyvolio.deepvoice.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The server's catalogue (accounts, articles, labels, ...) and the JSON forms built from it. */
class StubData {
    // Where the server's own pages, texts, images and audio live (all served by StubServer).
    static final String IMG = "http://img.stub.example/img/";
    static final String PAGE = "http://mp.stub.example/s/";
    static final String PROFILE = "http://mp.stub.example/profile/";
    static final String SEARCH = "http://search.stub.example/weixin";
    static final String AUDIO = "http://audio.stub.example/audio/";
    static final String TEXT = "http://service.api.example/v1/article/text/";
    static final String FILE = "http://service.deepvoice.cyvolio.com/v1/file/";

    static class Account {
        long id;
        String name, weixin, description, cover, createTime, updateTime;
        int followersBase;

        String href() {
            return PROFILE + id;
        }
    }

    static class Article {
        long id, accountId, authorId, views;
        double price;
        boolean news;
        String title, description, createTime, updateTime, text, hash;
        List<Long> labels = new ArrayList<Long>();

        String pageUrl() {
            return PAGE + id;
        }

        String textUrl() {
            return TEXT + id + ".txt";
        }

        String coverUrl() {
            return IMG + "cover/" + id + ".png";
        }
    }

    static class User {
        long id;
        String mobile, nickName, headImg, weChatId, createTime;
        Integer sex;
        double balance;
    }

    static class Label {
        long id;
        String name, type;
        int weight;
    }

    final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    final Map<Long, Article> articles = new LinkedHashMap<Long, Article>();
    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<Long, Label> labels = new LinkedHashMap<Long, Label>();
    final List<JsonObject> speakers = new ArrayList<JsonObject>();
    final List<JsonObject> goods = new ArrayList<JsonObject>();
    final List<String> hotWords = new ArrayList<String>();

    StubData() {
        for (JsonElement e : load("accounts").getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = o.get("id").getAsLong();
            a.name = str(o, "name");
            a.weixin = str(o, "weixin");
            a.description = str(o, "description");
            a.cover = IMG + str(o, "cover");
            a.followersBase = o.get("followers").getAsInt();
            a.createTime = str(o, "create_time");
            a.updateTime = str(o, "update_time");
            accounts.put(a.id, a);
        }
        for (JsonElement e : load("users").getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsLong();
            u.nickName = str(o, "nick_name");
            u.sex = o.get("sex").getAsInt();
            u.headImg = IMG + str(o, "head_img");
            u.createTime = str(o, "create_time");
            users.put(u.id, u);
        }
        for (JsonElement e : load("articles").getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject();
            Article a = new Article();
            a.id = o.get("id").getAsLong();
            a.accountId = o.get("account_id").getAsLong();
            a.authorId = o.get("author_id").getAsLong();
            a.views = o.get("views").getAsLong();
            a.news = o.get("news").getAsBoolean();
            a.price = o.has("price") ? o.get("price").getAsDouble() : 0;
            a.title = str(o, "title");
            a.description = str(o, "description");
            a.createTime = str(o, "create_time");
            a.updateTime = str(o, "update_time");
            StringBuilder text = new StringBuilder();
            for (JsonElement p : o.getAsJsonArray("paragraphs")) {
                text.append(text.length() > 0 ? "\n" : "").append(p.getAsString());
            }
            a.text = text.toString();
            a.hash = md5(a.text);
            for (JsonElement l : o.getAsJsonArray("labels")) {
                a.labels.add(l.getAsLong());
            }
            articles.put(a.id, a);
        }
        for (JsonElement e : load("labels").getAsJsonArray("labels")) {
            JsonObject o = e.getAsJsonObject();
            Label l = new Label();
            l.id = o.get("id").getAsLong();
            l.name = str(o, "name");
            l.type = str(o, "type");
            l.weight = o.get("weight").getAsInt();
            labels.put(l.id, l);
        }
        for (JsonElement e : load("speakers").getAsJsonArray("speakers")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject sp = new JsonObject();
            sp.addProperty("id", o.get("id").getAsLong());
            sp.addProperty("name", str(o, "name"));
            sp.addProperty("photo_id", IMG + str(o, "photo"));
            sp.addProperty("description", str(o, "description"));
            sp.addProperty("create_time", "2023-08-01 00:00:00");
            sp.addProperty("update_time", "2023-08-01 00:00:00");
            speakers.add(sp);
        }
        for (JsonElement e : load("goods").getAsJsonArray("goods")) {
            goods.add(e.getAsJsonObject());
        }
        for (JsonElement e : load("hotwords").getAsJsonArray("hotwords")) {
            hotWords.add(e.getAsString());
        }
    }

    /** Reads stubdata/NAME.json from the classpath, else stubs/data/NAME.json from the working directory. */
    private static JsonObject load(String name) {
        try {
            InputStream in = StubData.class.getResourceAsStream("/stubdata/" + name + ".json");
            if (in == null) {
                in = new FileInputStream(new File("stubs/data/" + name + ".json"));
            }
            try {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub data " + name + ".json not readable", e);
        }
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Articles newest first. */
    List<Article> sortedArticles(List<Article> list) {
        List<Article> out = new ArrayList<Article>(list);
        Collections.sort(out, new Comparator<Article>() {
            public int compare(Article a, Article b) {
                int c = b.createTime.compareTo(a.createTime);
                return c != 0 ? c : Long.compare(b.id, a.id);
            }
        });
        return out;
    }

    List<Article> articlesOf(long accountId) {
        List<Article> out = new ArrayList<Article>();
        for (Article a : articles.values()) {
            if (a.accountId == accountId) {
                out.add(a);
            }
        }
        return sortedArticles(out);
    }

    /** The article whose original page or text is at this URL, or null. */
    Article articleAt(String url) {
        String u = normalize(url);
        for (Article a : articles.values()) {
            if (u.equals(a.pageUrl()) || u.equals(a.textUrl())) {
                return a;
            }
        }
        return null;
    }

    Account accountAt(String url) {
        String u = normalize(url);
        for (Account a : accounts.values()) {
            if (u.equals(a.href())) {
                return a;
            }
        }
        return null;
    }

    private static String normalize(String url) {
        String u = url.trim();
        int hash = u.indexOf('#');
        if (hash >= 0) {
            u = u.substring(0, hash);
        }
        if (u.startsWith("https://")) {
            u = "http://" + u.substring(8);
        } else if (!u.startsWith("http://")) {
            u = "http://" + u;
        }
        while (u.endsWith("/")) {
            u = u.substring(0, u.length() - 1);
        }
        return u;
    }

    // ---- JSON shapes, as the beans read them ----

    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("mobile", u.mobile);
        o.addProperty("email", "");
        o.addProperty("nick_name", u.nickName);
        o.addProperty("balance", u.balance);
        o.addProperty("sex", u.sex);
        o.addProperty("create_time", u.createTime);
        o.addProperty("update_time", u.createTime);
        o.addProperty("state", "1");
        o.addProperty("head_img_url", u.headImg);
        o.addProperty("we_chat_id", u.weChatId);
        return o;
    }

    /** SelectedForm. */
    JsonObject selJson(Article a, StubServer.State st, long userId) {
        Account acc = accounts.get(a.accountId);
        User author = users.get(a.authorId);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("author", author.nickName);
        o.addProperty("type", 1);
        o.addProperty("title", a.title);
        o.addProperty("recommend", "");
        o.addProperty("file_id_url", a.textUrl());
        o.addProperty("file_hash", a.hash);
        o.addProperty("description", a.description);
        o.addProperty("cover_img_id_url", a.coverUrl());
        o.addProperty("source_name", acc.name);
        o.addProperty("selected_type", "article");
        o.addProperty("post_total_minutes", Math.max(1, a.text.length() / 300));
        o.addProperty("views", a.views);
        o.addProperty("words", String.valueOf(a.text.length()));
        o.addProperty("price", a.price);
        o.addProperty("create_time", a.createTime);
        o.addProperty("update_time", a.updateTime);
        o.add("weixin_subscription", subJson(acc, st, userId, false));
        o.addProperty("payed", st.bought(userId, a.id));
        o.addProperty("is_personal", a.authorId == userId ? 1 : 0);
        JsonObject meta = new JsonObject();
        meta.addProperty("url", a.pageUrl());
        o.addProperty("metadata", meta.toString());
        o.add("user_info", userJson(author));
        return o;
    }

    /** When the account last changed: its newest article's time, or its own when it has none. */
    String updateTime(Account c) {
        List<Article> list = articlesOf(c.id);
        return list.isEmpty() ? c.updateTime : list.get(0).createTime;
    }

    /** SubscribeDataInfo; followed and followers reflect the users' follows. */
    JsonObject subJson(Account c, StubServer.State st, long userId, boolean withArticle) {
        List<Article> list = articlesOf(c.id);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("description", c.description);
        o.addProperty("href", c.href());
        o.addProperty("weixin", c.weixin);
        o.addProperty("cover_img_id", c.cover);
        o.addProperty("create_time", c.createTime);
        o.addProperty("update_time", updateTime(c));
        o.addProperty("first_article_id", list.isEmpty() ? 0 : list.get(0).id);
        o.addProperty("followers", c.followersBase + st.followersOf(c.id));
        o.addProperty("followed", st.followsAccount(userId, c.id) ? 1 : 0);
        if (withArticle && !list.isEmpty()) {
            o.add("weixin_article", wxArtJson(list.get(0), st, userId, true));
        }
        return o;
    }

    /** WeixinArticleDataInfo / OfficeAccountArticleDataInfo, optionally with its SelectedForm. */
    JsonObject wxArtJson(Article a, StubServer.State st, long userId, boolean withSelected) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("title", a.title);
        o.addProperty("description", a.description);
        o.addProperty("img_src", a.coverUrl());
        o.addProperty("href", a.pageUrl());
        o.addProperty("create_time", a.createTime);
        o.addProperty("update_time", a.updateTime);
        o.addProperty("publish_time", a.createTime);
        if (withSelected) {
            o.add("selected", selJson(a, st, userId));
        }
        return o;
    }

    JsonObject labelJson(Label l) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("name", l.name);
        o.addProperty("type", l.type);
        o.addProperty("weight", l.weight);
        o.addProperty("create_time", "2023-08-01 00:00:00");
        o.addProperty("update_time", "2023-08-01 00:00:00");
        return o;
    }

    JsonArray sels(List<Article> list, StubServer.State st, long userId) {
        JsonArray arr = new JsonArray();
        for (Article a : list) {
            arr.add(selJson(a, st, userId));
        }
        return arr;
    }
}
