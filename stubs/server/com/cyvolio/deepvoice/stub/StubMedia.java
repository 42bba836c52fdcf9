/*
 * STAND-IN: part of the replacement backend in stubs/ (not the real service). The server's own
 * pages (original articles, account pages, search result pages) and the parsing of that markup,
 * plus placeholder media: solid PNG images and WAV tones (speech synthesis is not rebuilt).
 */
package com.cyvolio.deepvoice.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class StubMedia {
    static final int SEARCH_PAGE_SIZE = 3;

    // One markup per item kind; the parse endpoints read these back.
    private static final Pattern ACCOUNT_LI = Pattern.compile("<li class=\"account\" data-id=\"(\\d+)\"><img src=\"([^\"]*)\">"
            + "<a class=\"name\" href=\"([^\"]*)\">([^<]*)</a><span class=\"weixin\">([^<]*)</span><p class=\"desc\">([^<]*)</p></li>");
    private static final Pattern ARTICLE_LI = Pattern.compile("<li class=\"article\" data-id=\"(\\d+)\"><img src=\"([^\"]*)\">"
            + "<a class=\"title\" href=\"([^\"]*)\">([^<]*)</a><span class=\"weixin\">([^<]*)</span>"
            + "<span class=\"time\">([^<]*)</span><p class=\"desc\">([^<]*)</p></li>");
    private static final Pattern PROFILE = Pattern.compile("<div class=\"profile\" data-id=\"(\\d+)\"");
    private static final Pattern NEXT = Pattern.compile("<a id=\"next\" href=");

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String unesc(String s) {
        return s.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }

    private static String head(String title) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>\n";
    }

    /** The original page of an article: title and paragraphs. */
    static String articlePage(StubData.Article a, StubData.Account acc) {
        StringBuilder sb = new StringBuilder(head(a.title));
        sb.append("<h1>").append(esc(a.title)).append("</h1>\n");
        sb.append("<p class=\"meta\">").append(esc(acc.name)).append(" ").append(esc(a.createTime)).append("</p>\n");
        for (String p : a.text.split("\n")) {
            sb.append("<p>").append(esc(p)).append("</p>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    private static void articleLi(StringBuilder sb, StubData.Article a, StubData.Account acc) {
        sb.append("<li class=\"article\" data-id=\"").append(a.id).append("\"><img src=\"").append(esc(a.coverUrl())).append("\">")
                .append("<a class=\"title\" href=\"").append(esc(a.pageUrl())).append("\">").append(esc(a.title)).append("</a>")
                .append("<span class=\"weixin\">").append(esc(acc.weixin)).append("</span>")
                .append("<span class=\"time\">").append(esc(a.createTime)).append("</span>")
                .append("<p class=\"desc\">").append(esc(a.description)).append("</p></li>\n");
    }

    /** An account's page (its href): header and its articles. */
    static String accountPage(StubData.Account acc, List<StubData.Article> list) {
        StringBuilder sb = new StringBuilder(head(acc.name));
        sb.append("<div class=\"profile\" data-id=\"").append(acc.id).append("\" data-weixin=\"").append(esc(acc.weixin)).append("\">")
                .append("<img src=\"").append(esc(acc.cover)).append("\"><h1>").append(esc(acc.name)).append("</h1>")
                .append("<p class=\"desc\">").append(esc(acc.description)).append("</p></div>\n<ul class=\"articles\">\n");
        for (StubData.Article a : list) {
            articleLi(sb, a, acc);
        }
        return sb.append("</ul>\n</body></html>\n").toString();
    }

    /** A search result page: type 1 accounts, type 2 articles; items are StubData.Account or StubData.Article. */
    static String searchPage(StubData data, int type, String query, int page, List<?> matches) {
        StringBuilder sb = new StringBuilder(head("搜索 " + query));
        sb.append("<ul class=\"results\">\n");
        int from = (page - 1) * SEARCH_PAGE_SIZE;
        for (int i = from; i < Math.min(matches.size(), from + SEARCH_PAGE_SIZE); i++) {
            Object item = matches.get(i);
            if (item instanceof StubData.Account) {
                StubData.Account c = (StubData.Account) item;
                sb.append("<li class=\"account\" data-id=\"").append(c.id).append("\"><img src=\"").append(esc(c.cover)).append("\">")
                        .append("<a class=\"name\" href=\"").append(esc(c.href())).append("\">").append(esc(c.name)).append("</a>")
                        .append("<span class=\"weixin\">").append(esc(c.weixin)).append("</span>")
                        .append("<p class=\"desc\">").append(esc(c.description)).append("</p></li>\n");
            } else {
                StubData.Article a = (StubData.Article) item;
                articleLi(sb, a, data.accounts.get(a.accountId));
            }
        }
        sb.append("</ul>\n");
        if (matches.size() > from + SEARCH_PAGE_SIZE) {
            String q;
            try {
                q = java.net.URLEncoder.encode(query, "UTF-8");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sb.append("<a id=\"next\" href=\"").append(esc(StubData.SEARCH + "?type=" + type + "&query=" + q + "&page=" + (page + 1)))
                    .append("\">下一页</a>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    static boolean matches(String words, String... fields) {
        String hay = String.join(" ", fields).toLowerCase(Locale.ROOT);
        for (String w : words.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!w.isEmpty() && !hay.contains(w)) {
                return false;
            }
        }
        return true;
    }

    static boolean hasNext(String html) {
        return NEXT.matcher(html).find();
    }

    /** Account entries of a search page, as SubscribeDataInfo (followed filled in by the caller). */
    static JsonArray parseAccounts(String html) {
        JsonArray out = new JsonArray();
        Matcher m = ACCOUNT_LI.matcher(html);
        while (m.find()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Long.parseLong(m.group(1)));
            o.addProperty("cover_img_id", unesc(m.group(2)));
            o.addProperty("href", unesc(m.group(3)));
            o.addProperty("name", unesc(m.group(4)));
            o.addProperty("weixin", unesc(m.group(5)));
            o.addProperty("description", unesc(m.group(6)));
            out.add(o);
        }
        return out;
    }

    /** Article entries of a search or account page, as WeixinArticle / WeixinArticleDataInfo. */
    static JsonArray parseArticles(String html) {
        JsonArray out = new JsonArray();
        Matcher m = ARTICLE_LI.matcher(html);
        while (m.find()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Long.parseLong(m.group(1)));
            o.addProperty("img_src", unesc(m.group(2)));
            o.addProperty("href", unesc(m.group(3)));
            o.addProperty("title", unesc(m.group(4)));
            o.addProperty("weixin", unesc(m.group(5)));
            o.addProperty("publish_time", unesc(m.group(6)));
            o.addProperty("create_time", unesc(m.group(6)));
            o.addProperty("update_time", unesc(m.group(6)));
            o.addProperty("description", unesc(m.group(7)));
            out.add(o);
        }
        return out;
    }

    /** The account id of an account page, or -1. */
    static long parseProfileId(String html) {
        Matcher m = PROFILE.matcher(html);
        return m.find() ? Long.parseLong(m.group(1)) : -1;
    }

    // ---- placeholder media ----

    /** A small solid PNG (64x64), its colour taken from the path. */
    static byte[] png(String path) {
        int rgb = (path.hashCode() & 0x7f7f7f) | 0x404040;
        int w = 64, h = 64;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            deflated.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", deflated.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A WAV tone (PCM 16-bit, 8 kHz, mono), about 0.1 s per character, 0.3 s to 30 s; pitch per speaker. */
    static byte[] wav(int chars, long speakerId) {
        int rate = 8000;
        double seconds = Math.max(0.3, Math.min(30.0, chars * 0.1));
        int n = (int) (seconds * rate);
        double freq = 300 + 60 * (speakerId % 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n * 2);
        writeAscii(out, "RIFF");
        writeLittleEndian(out, 36 + n * 2, 4);
        writeAscii(out, "WAVEfmt ");
        writeLittleEndian(out, 16, 4);
        writeLittleEndian(out, 1, 2);          // PCM
        writeLittleEndian(out, 1, 2);          // mono
        writeLittleEndian(out, rate, 4);
        writeLittleEndian(out, rate * 2, 4);   // byte rate
        writeLittleEndian(out, 2, 2);          // block align
        writeLittleEndian(out, 16, 2);         // bits per sample
        writeAscii(out, "data");
        writeLittleEndian(out, n * 2, 4);
        int fade = rate / 50;
        for (int i = 0; i < n; i++) {
            double env = Math.min(1.0, Math.min(i, n - 1 - i) / (double) fade);
            writeLittleEndian(out, (int) (Math.sin(2 * Math.PI * freq * i / rate) * 8000 * env), 2);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void writeLittleEndian(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }
}
