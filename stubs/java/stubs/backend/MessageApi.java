/*
 * Part of the stand-in for the app's backend (see BackendServer): the message area. Group
 * messages (message_type_id 1), text (message_category_id 2) and voice (1), kept in memory with
 * their recipients, every field and file part the app sent, and each recipient's read and delete
 * state.
 *
 * A message is made by api_path_message_new (multipart or form) and reaches its recipients only
 * after api_path_message_send. Then it is in the recipients' received lists
 * (api_path_group_message_list, a group id or "all") and the sender's sent list
 * (api_path_group_message_sent_list); api_path_message_show gives it with its recipients to the
 * sender and the recipients; api_path_message_read marks it read for the asking recipient;
 * api_path_message_del and _sent_del take it out of the asking user's received or sent box;
 * api_path_message_attachment serves a text message's picture (its "attachment" file part), and
 * api_path_message_voide a voice message's recording (its "attachment" file part, as uploaded:
 * the stand-in mixes in no BGM or effects).
 *
 * Recipients: send_all_members=1 is every member of the group but the sender; in a promotion
 * (official) group a member who is not its admin sends to the admin only. Otherwise the repeated
 * user_ids, which must all be members.
 *
 * Refusals of api_path_message_new are status 400 with {"data":{"errors":[{"message":m}],
 * "error":m}}: the text form (HttpUtility) reads errors[0].message of a non-2xx answer, the voice
 * form (SoundSendProgressTask) reads data.error whatever the status.
 *
 * For tests and other areas: deliver() puts a sent text message in the store as if another
 * member had sent it from the app (deliverVoice() a voice message), attach() gives it a picture; addSentListener() tells of every message as it is sent
 * (e.g. to push it to the recipients' devices); message(id) and messages() give the kept
 * messages, whose fields and files hold what the app sent (a voice message's "attachment" with
 * recording_time, bgm_id or bgm/bgm_format, effect_ids, timings and format).
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageApi implements BackendServer.Area {

    public static final int CATEGORY_VOICE = 1;
    public static final int CATEGORY_TEXT = 2;
    /** The only message type the app sends: a message within a group. */
    public static final int TYPE_GROUP = 1;

    /** A message, as made by api_path_message_new. */
    public static class Message {
        public int id;
        public int typeId = TYPE_GROUP;
        public int categoryId = CATEGORY_TEXT;
        public int groupId;
        public int fromUserId;
        /** The message this one answers, or 0. */
        public int replyId;
        public String title = "";
        public String body = "";
        public boolean sendAllMembers;
        public boolean isPr;
        /** The recipients' user ids, fixed when the message is made. */
        public final List<Integer> recipients = new ArrayList<Integer>();
        /** Every text field the app sent, by name, in order (repeated ones have several values). */
        public final Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
        /** Every file part the app sent, by field name, in order. */
        public final Map<String, List<Request.Part>> files = new LinkedHashMap<String, List<Request.Part>>();
        /** Set by api_path_message_send: only then do the recipients see it. */
        public boolean sent;
        /** Recipients who have read it. */
        public final Set<Integer> readBy = new HashSet<Integer>();
        /** Recipients who deleted it from their received box. */
        public final Set<Integer> deletedBy = new HashSet<Integer>();
        /** The sender deleted it from the sent box. */
        public boolean sentDeleted;
        public String created;
        public String modified;
        /** How often its recording was fetched (api_path_message_voide). */
        public int voiceDownloads;

        /** The first value of a text field the app sent, or null. */
        public String field(String name) {
            List<String> values = fields.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** The first file part of that name, or null. */
        public Request.Part file(String name) {
            List<Request.Part> parts = files.get(name);
            return parts == null || parts.isEmpty() ? null : parts.get(0);
        }

        /** In the user's received box: sent to them and not deleted by them. */
        public boolean receivedBy(int userId) {
            return sent && recipients.contains(userId) && !deletedBy.contains(userId);
        }

        /** In the user's sent box. */
        public boolean sentBy(int userId) {
            return sent && fromUserId == userId && !sentDeleted;
        }
    }

    /** Told of each message as it is sent. */
    public interface SentListener {
        void sent(Message message);
    }

    private BackendServer server;
    private final Map<Integer, Message> messages = new LinkedHashMap<Integer, Message>();
    private final List<SentListener> sentListeners = new ArrayList<SentListener>();
    private int nextId = 1;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.get("/api/group/%s/message/list.json", true, request -> list(request, false));
        server.get("/api/group/%s/message/sent_list.json", true, request -> list(request, true));
        server.get("/api/message/%d/show.json", true, this::show);
        server.post("/api/message/new.json", true, this::create);
        server.get("/api/message/%d/send.json", true, this::send);
        server.get("/api/message/%d/read.json", true, this::read);
        server.get("/api/message/%d/del.json", true, request -> delete(request, false));
        server.get("/api/message/%d/sent_del.json", true, request -> delete(request, true));
        server.get("/api/message/%d/attachment", true, this::attachment);
        server.get("/api/message/%d/voice", true, this::voice);
    }

    // ---- for tests and other areas ---------------------------------------------------------

    public synchronized Message message(int id) {
        return messages.get(id);
    }

    /** Every message made, sent or not, in the order made. */
    public synchronized List<Message> messages() {
        return new ArrayList<Message>(messages.values());
    }

    public synchronized void addSentListener(SentListener listener) {
        sentListeners.add(listener);
    }

    /**
     * A text message that the member from sends to the group, as the app would: to the given
     * members, or with none given to everyone (send_all_members, under the promotion rule).
     * It is made and sent, and the sent listeners are told.
     */
    public Message deliver(Store.User from, Store.Group group, String title, String body, Store.User... to) {
        Message message = new Message();
        message.categoryId = CATEGORY_TEXT;
        message.body = body;
        return deliver(message, from, group, title, to);
    }

    /**
     * A voice message that the member from sends, as the app would: its recording (the
     * "attachment" part) lasting the given seconds, to the given members or to everyone.
     */
    public Message deliverVoice(Store.User from, Store.Group group, String title, int seconds, String contentType,
            byte[] recording, Store.User... to) {
        Message message = new Message();
        message.categoryId = CATEGORY_VOICE;
        message.fields.put("recording_time", new ArrayList<String>(Arrays.asList(String.valueOf(seconds))));
        attach(message, "voice_message.mp4", contentType, recording);
        return deliver(message, from, group, title, to);
    }

    private Message deliver(Message message, Store.User from, Store.Group group, String title, Store.User... to) {
        message.groupId = group.id;
        message.fromUserId = from.id;
        message.title = title;
        message.sendAllMembers = to.length == 0;
        List<Integer> userIds = new ArrayList<Integer>();
        for (Store.User user : to) {
            userIds.add(user.id);
        }
        message.recipients.addAll(recipients(server.store(), group, from.id, message.sendAllMembers, userIds));
        add(message);
        markSent(message);
        return message;
    }

    /** Gives a text message a picture, as the app's "attachment" file part does. */
    public synchronized Message attach(Message message, String fileName, String contentType, byte[] content) {
        List<Request.Part> parts = message.files.get("attachment");
        if (parts == null) {
            parts = new ArrayList<Request.Part>();
            message.files.put("attachment", parts);
        }
        parts.add(new Request.Part("attachment", fileName, contentType, content));
        return message;
    }

    // ---- the app's paths -------------------------------------------------------------------

    private Response list(Request request, boolean sentBox) {
        int userId = request.user().id;
        String group = request.arg(0);
        List<Message> found = new ArrayList<Message>();
        synchronized (this) {
            for (Message message : messages.values()) {
                boolean inBox = sentBox ? message.sentBy(userId) : message.receivedBy(userId);
                if (inBox && (group.equals("all") || group.equals(String.valueOf(message.groupId)))) {
                    found.add(message);
                }
            }
        }
        Collections.reverse(found);
        List<Object> rows = new ArrayList<Object>();
        for (Message message : found) {
            rows.add(messageJson(request.store(), message, userId));
        }
        return Response.data(Json.obj("messages", rows));
    }

    private Response show(Request request) {
        int userId = request.user().id;
        Message message = visible(request.intArg(0), userId);
        if (message == null) {
            return Response.notFound();
        }
        Map<String, Object> json = messageJson(request.store(), message, userId);
        if (message.categoryId == CATEGORY_TEXT) {
            json.put("text", Json.obj(
                    "body", message.body,
                    "exists_attachment", Json.flag(message.file("attachment") != null)));
        } else if (message.categoryId == CATEGORY_VOICE) {
            json.put("voice", Json.obj("recording_time", message.field("recording_time")));
        }
        json.put("user_ids", new ArrayList<Integer>(message.recipients));
        return Response.data(Json.obj("message", json));
    }

    private Response create(Request request) {
        Store store = request.store();
        Store.User user = request.user();
        Store.Group group = store.group(request.intParam("group_id", 0));
        if (group == null || !store.isMember(group.id, user.id)) {
            return refuse("このグループのメンバーではありません。");
        }
        int category = request.intParam("message_category_id", 0);
        String title = request.text("title");
        String body = request.param("body") == null ? "" : request.param("body");
        if (category != CATEGORY_TEXT && category != CATEGORY_VOICE) {
            return refuse("メッセージの種類が正しくありません。");
        }
        if (title.isEmpty()) {
            return refuse("件名を入力してください。");
        }
        if (category == CATEGORY_TEXT && body.trim().isEmpty()) {
            return refuse("本文を入力してください。");
        }
        if (category == CATEGORY_VOICE && request.file("attachment") == null) {
            return refuse("音声ファイルがありません。");
        }
        boolean sendAll = request.flagParam("send_all_members");
        List<Integer> userIds = new ArrayList<Integer>();
        for (String id : request.params("user_ids")) {
            try {
                userIds.add(Integer.valueOf(id.trim()));
            } catch (NumberFormatException e) {
                return refuse("宛先が正しくありません。");
            }
        }
        for (int id : userIds) {
            if (!sendAll && !store.isMember(group.id, id)) {
                return refuse("宛先にグループのメンバーでない人が含まれています。");
            }
        }
        List<Integer> recipients = recipients(store, group, user.id, sendAll, userIds);
        if (recipients.isEmpty()) {
            return refuse("宛先を選択してください。");
        }

        Message message = new Message();
        message.typeId = request.intParam("message_type_id", TYPE_GROUP);
        message.categoryId = category;
        message.groupId = group.id;
        message.fromUserId = user.id;
        message.replyId = request.intParam("reply_id", 0);
        message.title = title;
        message.body = body;
        message.sendAllMembers = sendAll;
        message.recipients.addAll(recipients);
        message.fields.putAll(request.params());
        message.files.putAll(request.files());
        add(message);
        return Response.data(Json.obj("message_id", message.id));
    }

    private Response send(Request request) {
        Message message = message(request.intArg(0));
        if (message == null || message.fromUserId != request.user().id) {
            return Response.notFound();
        }
        if (!message.sent) {
            markSent(message);
        }
        return Response.ok();
    }

    private Response read(Request request) {
        int userId = request.user().id;
        Message message = visible(request.intArg(0), userId);
        if (message == null) {
            return Response.notFound();
        }
        synchronized (this) {
            if (message.recipients.contains(userId)) {
                message.readBy.add(userId);
            }
        }
        return Response.ok();
    }

    private Response delete(Request request, boolean sentBox) {
        int userId = request.user().id;
        Message message = message(request.intArg(0));
        synchronized (this) {
            if (message == null || !(sentBox ? message.sentBy(userId) : message.receivedBy(userId))) {
                return Response.notFound();
            }
            if (sentBox) {
                message.sentDeleted = true;
            } else {
                message.deletedBy.add(userId);
            }
        }
        return Response.ok();
    }

    private Response attachment(Request request) {
        Message message = visible(request.intArg(0), request.user().id);
        Request.Part part = message == null || message.categoryId != CATEGORY_TEXT ? null : message.file("attachment");
        if (part == null) {
            return Response.notFound();
        }
        return Response.bytes(part.contentType == null ? "application/octet-stream" : part.contentType, part.bytes);
    }

    private Response voice(Request request) {
        Message message = visible(request.intArg(0), request.user().id);
        Request.Part part = message == null || message.categoryId != CATEGORY_VOICE ? null : message.file("attachment");
        if (part == null) {
            return Response.notFound();
        }
        synchronized (this) {
            message.voiceDownloads++;
        }
        return Response.bytes(part.contentType == null ? "application/octet-stream" : part.contentType, part.bytes);
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** The message if the user may see it (its sender, or a recipient once sent), else null. */
    private synchronized Message visible(int id, int userId) {
        Message message = messages.get(id);
        if (message == null || !(message.fromUserId == userId || (message.sent && message.recipients.contains(userId)))) {
            return null;
        }
        return message;
    }

    private synchronized void add(Message message) {
        message.id = nextId++;
        message.created = Store.now();
        message.modified = message.created;
        messages.put(message.id, message);
    }

    private void markSent(Message message) {
        List<SentListener> listeners;
        synchronized (this) {
            message.sent = true;
            listeners = new ArrayList<SentListener>(sentListeners);
        }
        for (SentListener listener : listeners) {
            listener.sent(message);
        }
    }

    /**
     * Everyone in the group but the sender when sending to all (only the admin, when a member who
     * is not the admin of a promotion group sends), else the chosen users.
     */
    private static List<Integer> recipients(Store store, Store.Group group, int fromUserId, boolean sendAll, List<Integer> userIds) {
        List<Integer> result = new ArrayList<Integer>();
        if (!sendAll) {
            for (int id : userIds) {
                if (!result.contains(id)) {
                    result.add(id);
                }
            }
        } else if (group.promotion && group.adminUserId != fromUserId) {
            result.add(group.adminUserId);
        } else {
            for (Store.User member : store.members(group.id)) {
                if (member.id != fromUserId) {
                    result.add(member.id);
                }
            }
        }
        return result;
    }

    /** A message as the lists and show answer it, with read as the asking user sees it. */
    private Map<String, Object> messageJson(Store store, Message message, int userId) {
        Store.User from = store.user(message.fromUserId);
        boolean read;
        synchronized (this) {
            read = message.fromUserId == userId || message.readBy.contains(userId);
        }
        return Json.obj(
                "id", message.id,
                "message_type_id", message.typeId,
                "message_category_id", message.categoryId,
                "reply_id", message.replyId == 0 ? null : message.replyId,
                "title", message.title,
                "body", message.body,
                "read", Json.flag(read),
                "is_pr", Json.flag(message.isPr),
                "group_id", message.groupId,
                "send_all_members", Json.flag(message.sendAllMembers),
                "from_user_id", message.fromUserId,
                "from_user_name", from == null ? "" : from.name,
                "recording_time", message.field("recording_time"),
                "modified", message.modified,
                "created", message.created);
    }

    /** A refusal of api_path_message_new, readable by the text and the voice form (see above). */
    private static Response refuse(String message) {
        return Response.json(400, Json.obj("data", Json.obj(
                "errors", Arrays.asList(Json.obj("message", message)),
                "error", message)));
    }
}
