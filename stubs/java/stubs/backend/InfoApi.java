/*
 * Part of the stand-in for the app's backend (see BackendServer): the information area. The news
 * list (uri_news, an absolute URL in api.xml), each news item's web page, and the official groups'
 * web page /og/list, which the app's web screen loads for allania://og/list links.
 * The news the stand-in starts with are shipped in news.tsv next to this class on the class path;
 * a test adds more with addNews. The pages call the app's window.NavigationBar, as the service's
 * pages do.
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.List;

public class InfoApi implements BackendServer.Area {

    /** One news item; its page is at url(). */
    public static class News {
        public int id;
        public String title = "";
        public String body = "";
        public String date;

        /** The path of the news page, as the list gives it (the app puts the base URL in front). */
        public String url() {
            return "/news/" + id;
        }
    }

    private final List<News> news = new ArrayList<News>();
    private int nextNewsId = 1;

    public InfoApi() {
        loadNews();
    }

    @Override
    public void register(BackendServer server) {
        server.get("/api/news/list.json", false, this::newsList);
        server.get("/news/%d", false, this::newsPage);
        server.get("/og/list", false, this::officialListPage);
    }

    /** Publishes a news item dated now; it comes first in the list. */
    public synchronized News addNews(String title, String body) {
        News item = new News();
        item.id = nextNewsId++;
        item.title = title;
        item.body = body;
        item.date = Store.now();
        news.add(item);
        return item;
    }

    /** The news, newest first. */
    public synchronized List<News> news() {
        List<News> list = new ArrayList<News>();
        for (int i = news.size() - 1; i >= 0; i--) {
            list.add(news.get(i));
        }
        return list;
    }

    public synchronized News news(int id) {
        for (News item : news) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    // ---- answers ---------------------------------------------------------------------------

    private Response newsList(Request request) {
        List<Object> list = new ArrayList<Object>();
        for (News item : news()) {
            list.add(Json.obj("title", item.title, "newsUrl", item.url()));
        }
        return Response.data(Json.obj("news", list));
    }

    private Response newsPage(Request request) {
        News item = news(request.intArg(0));
        if (item == null) {
            return Response.notFound();
        }
        return Response.html(page(item.title,
                "<p>" + escape(item.date) + "</p>\n<p>" + escape(item.body) + "</p>\n"
                        + "<p><a href=\"allania://og/list\">公式グループ一覧</a></p>\n",
                "NavigationBar.setLeftButtonAction('historyBack', '');"));
    }

    private Response officialListPage(Request request) {
        StringBuilder body = new StringBuilder("<ul>\n");
        for (Store.Group group : request.store().groups()) {
            if (group.promotion) {
                body.append("<li><h2>").append(escape(group.name)).append("</h2><p>")
                        .append(escape(group.profile)).append("</p>")
                        .append("<a href=\"javascript:NavigationBar.gotoOfficialInvite(").append(group.id)
                        .append(")\">友だちを招待</a></li>\n");
            }
        }
        body.append("</ul>\n<p><a href=\"/help/what_is_official\">公式グループとは</a></p>\n");
        return Response.html(page("公式グループ", body.toString(),
                "NavigationBar.showTitle('公式グループ'); NavigationBar.setRightButtonAction('reload', '');"));
    }

    /** A page of the service; navigationBar is the script it runs on the app's navigation bar. */
    private static String page(String title, String body, String navigationBar) {
        return "<!DOCTYPE html>\n<html lang=\"ja\">\n<head>\n<meta charset=\"UTF-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>" + escape(title) + "</title>\n</head>\n<body>\n"
                + "<h1>" + escape(title) + "</h1>\n" + body
                + "<script>if (window.NavigationBar) { " + navigationBar + " }</script>\n"
                + "</body>\n</html>\n";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private void loadNews() {
        for (String[] cols : Store.readTsv("news.tsv")) {
            News item = addNews(cols[1], cols[2]);
            item.date = cols[0];
        }
    }
}
