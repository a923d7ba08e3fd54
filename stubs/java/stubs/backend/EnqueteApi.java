/*
 * Part of the stand-in for the app's backend (see BackendServer): the enquete (survey) area.
 * A group's enquetes with their choices and the members' answers, kept in memory here: list,
 * show (with choices and answers), create, answer and delete, for members of the group only.
 * Each member has at most one answer per enquete; answering again replaces its choices. An
 * answer changes the enquete's "modified", as the app re-reads an enquete only then.
 * Refusals of the POSTs come with an error status (the app reads their message from the
 * HttpPostException); refusals of the GETs come as the errors envelope.
 */
package stubs.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EnqueteApi implements BackendServer.Area {

    /** An enquete of a group. answerMultiple: several choices may be picked. */
    public static class Enquete {
        public int id;
        public int groupId;
        public int userId;
        public String title = "";
        public String body = "";
        /** "yyyy-MM-dd HH:mm:ss"; after it the enquete takes no answers. */
        public String deadline;
        public boolean answerMultiple;
        public final List<Choice> choices = new ArrayList<Choice>();
        public final List<Answer> answers = new ArrayList<Answer>();
        public String created;
        public String modified;
    }

    public static class Choice {
        public int id;
        public String title;
    }

    /** One member's answer: the ids of the choice answers and of the choices they picked. */
    public static class Answer {
        public int id;
        public int userId;
        public String body = "";
        public final Map<Integer, Integer> choiceIdByChoiceAnswerId = new LinkedHashMap<Integer, Integer>();
        public String created;
        public String modified;
    }

    private final Map<Integer, Enquete> enquetes = new LinkedHashMap<Integer, Enquete>();
    private int nextEnqueteId = 1;
    private int nextChoiceId = 1;
    private int nextAnswerId = 1;
    private int nextChoiceAnswerId = 1;

    @Override
    public void register(BackendServer server) {
        server.get("/api/group/%d/enquete/list.json", true, this::list);
        server.get("/api/group/%1$d/enquete/%2$d/show.json", true, this::show);
        server.post("/api/group/%d/enquete/new.json", true, this::create);
        server.post("/api/group/%1$d/enquete/%2$d/answer.json", true, this::answer);
        server.get("/api/group/%1$d/enquete/%2$d/delete.json", true, this::delete);
    }

    // ---- data ------------------------------------------------------------------------------

    /** Keeps a new enquete with the given choice titles, giving ids and dates. */
    public synchronized Enquete addEnquete(Enquete enquete, String... choiceTitles) {
        enquete.id = nextEnqueteId++;
        enquete.created = Store.now();
        enquete.modified = enquete.created;
        for (String title : choiceTitles) {
            Choice choice = new Choice();
            choice.id = nextChoiceId++;
            choice.title = title;
            enquete.choices.add(choice);
        }
        enquetes.put(enquete.id, enquete);
        return enquete;
    }

    public synchronized Enquete enquete(int id) {
        return enquetes.get(id);
    }

    /** The enquetes of a group, oldest first. */
    public synchronized List<Enquete> enquetes(int groupId) {
        List<Enquete> result = new ArrayList<Enquete>();
        for (Enquete enquete : enquetes.values()) {
            if (enquete.groupId == groupId) {
                result.add(enquete);
            }
        }
        return result;
    }

    /** Marks an enquete as changed (after an edit). */
    public synchronized void touch(Enquete enquete) {
        enquete.modified = Store.modifiedAfter(enquete.modified);
    }

    /** The user's answer to the enquete, or null. */
    public synchronized Answer answerOf(Enquete enquete, int userId) {
        for (Answer answer : enquete.answers) {
            if (answer.userId == userId) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Keeps the user's answer with these choices (replacing the choices of an earlier answer,
     * which keeps its id) and marks the enquete as changed.
     */
    public synchronized Answer addAnswer(Enquete enquete, int userId, List<Integer> choiceIds) {
        Answer answer = answerOf(enquete, userId);
        if (answer == null) {
            answer = new Answer();
            answer.id = nextAnswerId++;
            answer.userId = userId;
            answer.created = Store.now();
            enquete.answers.add(answer);
        }
        answer.modified = Store.modifiedAfter(answer.modified);
        answer.choiceIdByChoiceAnswerId.clear();
        for (Integer choiceId : choiceIds) {
            answer.choiceIdByChoiceAnswerId.put(nextChoiceAnswerId++, choiceId);
        }
        touch(enquete);
        return answer;
    }

    public synchronized void removeEnquete(int id) {
        enquetes.remove(id);
    }

    public static boolean isExpired(Enquete enquete) {
        return Store.now().compareTo(enquete.deadline) > 0;
    }

    // ---- JSON ------------------------------------------------------------------------------

    private static String nameOf(Store store, int userId) {
        Store.User user = store.user(userId);
        return user == null ? "" : user.name;
    }

    /** An enquete as the list answers it (the show answer adds choices and answers). */
    private Map<String, Object> enqueteJson(Store store, Enquete enquete, Store.User viewer) {
        return Json.obj(
                "id", enquete.id,
                "group_id", enquete.groupId,
                "user_id", enquete.userId,
                "name", nameOf(store, enquete.userId),
                "title", enquete.title,
                "body", enquete.body,
                "answered", Json.flag(answerOf(enquete, viewer.id) != null),
                "answer_multiple", Json.flag(enquete.answerMultiple),
                "deadline", enquete.deadline,
                "modified", enquete.modified,
                "created", enquete.created);
    }

    private Map<String, Object> detailJson(Store store, Enquete enquete, Store.User viewer) {
        Map<String, Object> json = enqueteJson(store, enquete, viewer);
        List<Object> choices = new ArrayList<Object>();
        for (Choice choice : enquete.choices) {
            choices.add(Json.obj("id", choice.id, "enquete_id", enquete.id, "title", choice.title));
        }
        List<Object> answers = new ArrayList<Object>();
        for (Answer answer : enquete.answers) {
            List<Object> choiceAnswers = new ArrayList<Object>();
            for (Map.Entry<Integer, Integer> e : answer.choiceIdByChoiceAnswerId.entrySet()) {
                choiceAnswers.add(Json.obj("id", e.getKey(), "enquete_answer_id", answer.id, "enquete_choice_id", e.getValue()));
            }
            answers.add(Json.obj(
                    "id", answer.id,
                    "body", answer.body,
                    "enquete_id", enquete.id,
                    "group_id", enquete.groupId,
                    "user_id", answer.userId,
                    "name", nameOf(store, answer.userId),
                    "modified", answer.modified,
                    "created", answer.created,
                    "choice_answers", choiceAnswers));
        }
        json.put("choices", choices);
        json.put("answers", answers);
        return json;
    }

    // ---- handlers --------------------------------------------------------------------------

    private static Response notMember() {
        return Response.errors(403, "このグループのメンバーではありません。");
    }

    private static Response noEnquete() {
        return Response.errors(404, "アンケートが見つかりません。");
    }

    /** The enquete of the path's group, or null. */
    private Enquete enqueteOf(int groupId, int enqueteId) {
        Enquete enquete = enquete(enqueteId);
        return enquete != null && enquete.groupId == groupId ? enquete : null;
    }

    private Response list(Request request) {
        int groupId = request.intArg(0);
        Store.User user = request.user();
        if (!request.store().isMember(groupId, user.id)) {
            return notMember();
        }
        List<Object> list = new ArrayList<Object>();
        synchronized (this) {
            for (Enquete enquete : enquetes(groupId)) {
                list.add(enqueteJson(request.store(), enquete, user));
            }
        }
        return Response.data(Json.obj("enquetes", list));
    }

    private Response show(Request request) {
        Store.User user = request.user();
        if (!request.store().isMember(request.intArg(0), user.id)) {
            return notMember();
        }
        synchronized (this) {
            Enquete enquete = enqueteOf(request.intArg(0), request.intArg(1));
            if (enquete == null) {
                return noEnquete();
            }
            return Response.data(Json.obj("enquete", detailJson(request.store(), enquete, user)));
        }
    }

    private Response create(Request request) {
        int groupId = request.intArg(0);
        Store.User user = request.user();
        if (!request.store().isMember(groupId, user.id)) {
            return notMember();
        }
        List<String> errors = new ArrayList<String>();
        if (request.text("title").isEmpty()) {
            errors.add("タイトルを入力してください。");
        }
        if (request.text("body").isEmpty()) {
            errors.add("本文を入力してください。");
        }
        String deadline = request.text("deadline");
        try {
            SimpleDateFormat format = new SimpleDateFormat(Store.DATE_FORMAT);
            format.setLenient(false);
            if (format.parse(deadline).before(new Date())) {
                errors.add("回答期限には未来の日時を指定してください。");
            }
        } catch (ParseException e) {
            errors.add("回答期限を指定してください。");
        }
        List<String> titles = new ArrayList<String>();
        for (String choice : request.params("choices")) {
            if (!choice.trim().isEmpty()) {
                titles.add(choice.trim());
            }
        }
        if (titles.size() < 2) {
            errors.add("選択肢を2つ以上入力してください。");
        }
        if (!errors.isEmpty()) {
            return Response.errors(400, errors.toArray(new String[0]));
        }
        Enquete enquete = new Enquete();
        enquete.groupId = groupId;
        enquete.userId = user.id;
        enquete.title = request.text("title");
        enquete.body = request.text("body");
        enquete.deadline = deadline;
        enquete.answerMultiple = request.flagParam("answer_multiple");
        synchronized (this) {
            addEnquete(enquete, titles.toArray(new String[0]));
            return Response.data(Json.obj("enquete", enqueteJson(request.store(), enquete, user)));
        }
    }

    private Response answer(Request request) {
        Store.User user = request.user();
        if (!request.store().isMember(request.intArg(0), user.id)) {
            return notMember();
        }
        synchronized (this) {
            Enquete enquete = enqueteOf(request.intArg(0), request.intArg(1));
            if (enquete == null) {
                return noEnquete();
            }
            if (isExpired(enquete)) {
                return Response.errors(400, "回答期限を過ぎています。");
            }
            List<Integer> choiceIds = new ArrayList<Integer>();
            for (String value : request.params("enquete_choice_ids")) {
                for (Choice choice : enquete.choices) {
                    if (String.valueOf(choice.id).equals(value.trim()) && !choiceIds.contains(choice.id)) {
                        choiceIds.add(choice.id);
                    }
                }
            }
            if (choiceIds.isEmpty()) {
                return Response.errors(400, "選択肢を選んでください。");
            }
            if (!enquete.answerMultiple && choiceIds.size() > 1) {
                return Response.errors(400, "このアンケートで選べる選択肢は1つです。");
            }
            addAnswer(enquete, user.id, choiceIds).body = request.text("body");
        }
        return Response.ok();
    }

    private Response delete(Request request) {
        int groupId = request.intArg(0);
        Store.User user = request.user();
        if (!request.store().isMember(groupId, user.id)) {
            return notMember();
        }
        synchronized (this) {
            Enquete enquete = enqueteOf(groupId, request.intArg(1));
            if (enquete == null) {
                return noEnquete();
            }
            if (!request.store().isAuthorOrAdmin(groupId, enquete.userId, user.id)) {
                return Response.errors(403, "アンケートを削除できるのは作成者と管理者だけです。");
            }
            removeEnquete(enquete.id);
        }
        return Response.ok();
    }
}
