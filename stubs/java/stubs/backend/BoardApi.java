/*
 * Part of the stand-in for the app's backend (see BackendServer): the board (掲示板) area.
 * A group's threads and their comments, kept in memory here: list of threads, a thread's
 * comments, new thread or comment (form or multipart with an "attachment" picture), delete, and
 * the attached picture, for members of the group only. A thread has reply_id null in the
 * answers; a comment has its thread's id. A comment moves its thread's last_replied and modified,
 * as the app re-reads a thread only when modified changed. Only the author or the group's admin
 * may delete a post; deleting a thread deletes its comments.
 * Refusals of the POST come with an error status (the app reads their message from the
 * HttpPostException); refusals of the GETs come as the errors envelope.
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BoardApi implements BackendServer.Area {

    /** A post: a thread (replyId 0) or a comment on the thread replyId. */
    public static class Post {
        public int id;
        public int groupId;
        public int userId;
        public int replyId;
        public String title;
        public String body = "";
        public boolean allowReply = true;
        /** The attached picture, or null; mime is its type. */
        public byte[] attachment;
        public String mime;
        public String lastReplied;
        public String created;
        public String modified;
    }

    private final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
    private int nextPostId = 1;

    @Override
    public void register(BackendServer server) {
        server.get("/api/group/%d/board/list.json", true, this::list);
        server.get("/api/group/%1$d/board/%2$d/show.json", true, this::show);
        server.post("/api/group/%d/board/new.json", true, this::create);
        server.get("/api/group/%1$d/board/%2$d/delete.json", true, this::delete);
        server.get("/api/group/%1$d/board/%2$d/attachment", true, this::attachment);
    }

    // ---- data ------------------------------------------------------------------------------

    /** Keeps a new post, giving it an id and dates; a comment moves its thread's dates. */
    public synchronized Post addPost(Post post) {
        post.id = nextPostId++;
        post.created = Store.now();
        post.modified = post.created;
        post.lastReplied = post.created;
        posts.put(post.id, post);
        Post thread = posts.get(post.replyId);
        if (thread != null) {
            thread.lastReplied = post.created;
            thread.modified = Store.modifiedAfter(thread.modified);
        }
        return post;
    }

    public synchronized Post post(int id) {
        return posts.get(id);
    }

    /** The posts of a group under replyId (0: its threads), oldest first. */
    public synchronized List<Post> posts(int groupId, int replyId) {
        List<Post> result = new ArrayList<Post>();
        for (Post post : posts.values()) {
            if (post.groupId == groupId && post.replyId == replyId) {
                result.add(post);
            }
        }
        return result;
    }

    // ---- JSON ------------------------------------------------------------------------------

    /** A post with the 12 keys that the list and the show answer carry. */
    private static Map<String, Object> postJson(Store store, Post post) {
        Store.User author = store.user(post.userId);
        return Json.obj(
                "id", post.id,
                "title", post.title,
                "body", post.body,
                "last_replied", post.lastReplied,
                "mime", post.mime,
                "is_allow_reply", Json.flag(post.allowReply),
                // null marks a thread: the app keeps exactly those in its list.
                "reply_id", post.replyId == 0 ? null : post.replyId,
                "user_name", author == null ? "" : author.name,
                "user_id", post.userId,
                "group_id", post.groupId,
                "modified", post.modified,
                "created", post.created);
    }

    private Response boards(Store store, int groupId, int replyId) {
        List<Object> list = new ArrayList<Object>();
        synchronized (this) {
            for (Post post : posts(groupId, replyId)) {
                list.add(postJson(store, post));
            }
        }
        return Response.data(Json.obj("boards", list));
    }

    // ---- handlers --------------------------------------------------------------------------

    private static Response notMember() {
        return Response.errors(403, "このグループのメンバーではありません。");
    }

    private static Response noPost() {
        return Response.errors(404, "掲示板が見つかりません。");
    }

    /** The post of the path's group, or null. */
    private synchronized Post postOf(int groupId, int postId) {
        Post post = posts.get(postId);
        return post != null && post.groupId == groupId ? post : null;
    }

    private Response list(Request request) {
        int groupId = request.intArg(0);
        if (!request.store().isMember(groupId, request.user().id)) {
            return notMember();
        }
        return boards(request.store(), groupId, 0);
    }

    private Response show(Request request) {
        int groupId = request.intArg(0);
        if (!request.store().isMember(groupId, request.user().id)) {
            return notMember();
        }
        if (postOf(groupId, request.intArg(1)) == null) {
            return noPost();
        }
        return boards(request.store(), groupId, request.intArg(1));
    }

    private Response create(Request request) {
        int groupId = request.intArg(0);
        Store.User user = request.user();
        if (!request.store().isMember(groupId, user.id)) {
            return notMember();
        }
        int replyId = request.intParam("reply_id", 0);
        Post post = new Post();
        post.groupId = groupId;
        post.userId = user.id;
        post.replyId = replyId;
        post.body = request.text("body");
        List<String> errors = new ArrayList<String>();
        if (replyId == 0) {
            post.title = request.text("title");
            if (post.title.isEmpty()) {
                errors.add("タイトルを入力してください。");
            }
            if (post.body.isEmpty()) {
                errors.add("本文を入力してください。");
            }
        } else {
            Post thread = postOf(groupId, replyId);
            if (thread == null || thread.replyId != 0) {
                return noPost();
            }
            if (!thread.allowReply) {
                errors.add("この掲示板にはコメントできません。");
            }
            if (post.body.isEmpty()) {
                errors.add("コメントを入力してください。");
            }
        }
        if (!errors.isEmpty()) {
            return Response.errors(400, errors.toArray(new String[0]));
        }
        Request.Part file = request.file("attachment");
        if (file != null && file.bytes.length > 0) {
            post.attachment = file.bytes;
            post.mime = file.contentType != null ? file.contentType : "application/octet-stream";
        }
        synchronized (this) {
            addPost(post);
            return Response.data(Json.obj("board", postJson(request.store(), post)));
        }
    }

    private Response delete(Request request) {
        int groupId = request.intArg(0);
        Store.User user = request.user();
        if (!request.store().isMember(groupId, user.id)) {
            return notMember();
        }
        synchronized (this) {
            Post post = postOf(groupId, request.intArg(1));
            if (post == null) {
                return noPost();
            }
            if (!request.store().isAuthorOrAdmin(groupId, post.userId, user.id)) {
                return Response.errors(403, "掲示板を削除できるのは投稿者と管理者だけです。");
            }
            posts.remove(post.id);
            posts.values().removeIf(comment -> comment.replyId == post.id);
        }
        return Response.ok();
    }

    private Response attachment(Request request) {
        int groupId = request.intArg(0);
        if (!request.store().isMember(groupId, request.user().id)) {
            return notMember();
        }
        Post post = postOf(groupId, request.intArg(1));
        if (post == null || post.attachment == null) {
            return Response.notFound();
        }
        return Response.bytes(post.mime, post.attachment);
    }
}
