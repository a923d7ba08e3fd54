/*
 * Part of the stand-in for the app's backend (see BackendServer): the schedule area. The
 * schedules of the signed-in user's groups with the user's read flag, a schedule's "show" (which
 * marks it read for the user), create, edit and delete. Members of a group see and create its
 * schedules (in a promotion group only its admin creates); the author and the group's admin
 * edit and delete one. Schedules and who has read them are kept here, in memory.
 * Dates are the backend's "yyyy-MM-dd HH:mm:ss" (Store.DATE_FORMAT); a schedule may have none.
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleApi implements BackendServer.Area {

    /** A schedule of a group. begin and end are null when not set. */
    public static class Schedule {
        public int id;
        public int groupId;
        public int userId;
        /** The author's name. */
        public String name = "";
        public String title = "";
        public String body = "";
        public String place = "";
        public String begin;
        public String end;
        public String created;
        public String modified;
        /** The users who have opened the schedule. */
        public final Set<Integer> readBy = new HashSet<Integer>();
    }

    private final Map<Integer, Schedule> schedules = new LinkedHashMap<Integer, Schedule>();
    private int nextId = 1;

    @Override
    public void register(BackendServer server) {
        server.get("/api/schedule/list.json", true, this::list);
        server.get("/api/group/%1$d/schedule/%2$d/show.json", true, this::show);
        server.post("/api/group/%d/schedule/new.json", true, this::create);
        server.post("/api/group/%1$d/schedule/%2$d/edit.json", true, this::edit);
        server.get("/api/group/%1$d/schedule/%2$d/delete.json", true, this::delete);
    }

    /** Keeps a new schedule, giving it an id and dates (unread by everyone). */
    public synchronized Schedule add(Schedule schedule) {
        schedule.id = nextId++;
        schedule.created = Store.now();
        schedule.modified = schedule.created;
        schedules.put(schedule.id, schedule);
        return schedule;
    }

    /** A schedule by the user in the group, for tests and demos. */
    public Schedule add(Store.Group group, Store.User author, String title, String begin, String end) {
        Schedule schedule = new Schedule();
        schedule.groupId = group.id;
        schedule.userId = author.id;
        schedule.name = author.name;
        schedule.title = title;
        schedule.begin = begin;
        schedule.end = end;
        return add(schedule);
    }

    public synchronized Schedule schedule(int id) {
        return schedules.get(id);
    }

    public synchronized List<Schedule> schedules() {
        return new ArrayList<Schedule>(schedules.values());
    }

    /** A schedule as api_path_schedule_list answers it, with the user's read flag. */
    private static Map<String, Object> scheduleJson(Schedule schedule, Store.User user) {
        return Json.obj(
                "id", schedule.id,
                "group_id", schedule.groupId,
                "user_id", schedule.userId,
                "name", schedule.name,
                "title", schedule.title,
                "body", schedule.body,
                "place", schedule.place,
                "begin_datetime", schedule.begin,
                "end_datetime", schedule.end,
                "read", Json.flag(schedule.readBy.contains(user.id)),
                "created", schedule.created,
                "modified", schedule.modified);
    }

    private synchronized Response list(Request request) {
        Store.User user = request.user();
        List<Object> result = new ArrayList<Object>();
        for (Schedule schedule : schedules.values()) {
            if (request.store().isMember(schedule.groupId, user.id)) {
                result.add(scheduleJson(schedule, user));
            }
        }
        return Response.data(Json.obj("schedules", result));
    }

    /** The schedule of the path (group id, schedule id) if the user is a member of its group. */
    private Schedule visible(Request request) {
        Schedule schedule = schedules.get(request.intArg(1));
        if (schedule == null || schedule.groupId != request.intArg(0)
                || !request.store().isMember(schedule.groupId, request.user().id)) {
            return null;
        }
        return schedule;
    }

    /** Whether the user may edit or delete the schedule: its author or the group's admin. */
    private static boolean mayChange(Request request, Schedule schedule) {
        return request.store().isAuthorOrAdmin(schedule.groupId, schedule.userId, request.user().id);
    }

    private synchronized Response show(Request request) {
        Schedule schedule = visible(request);
        if (schedule == null) {
            return Response.errors(404, "スケジュールが見つかりません。");
        }
        schedule.readBy.add(request.user().id);
        return Response.data(Json.obj("schedule", scheduleJson(schedule, request.user())));
    }

    /** The refusal of the form's values, or null: a title, and an end after the begin. */
    private static Response refusal(Schedule schedule) {
        if (schedule.title.isEmpty()) {
            return Response.errors(400, "タイトルを入力してください。");
        }
        if (schedule.begin != null && schedule.end != null && schedule.end.compareTo(schedule.begin) <= 0) {
            return Response.errors(400, "終了日時は開始日時より後にしてください。");
        }
        return null;
    }

    /** Takes the form's fields (title, body, place, begin_datetime, end_datetime). */
    private static void read(Request request, Schedule schedule) {
        schedule.title = request.text("title");
        schedule.body = request.text("body");
        schedule.place = request.text("place");
        schedule.begin = request.text("begin_datetime").isEmpty() ? null : request.text("begin_datetime");
        schedule.end = request.text("end_datetime").isEmpty() ? null : request.text("end_datetime");
    }

    private synchronized Response create(Request request) {
        Store.User user = request.user();
        Store.Group group = request.store().group(request.intArg(0));
        if (group == null || !request.store().isMember(group.id, user.id)) {
            return Response.errors(403, "このグループのメンバーではありません。");
        }
        if (group.promotion && group.adminUserId != user.id) {
            return Response.errors(403, "このグループにはスケジュールを作成できません。");
        }
        // user_id, name, created and modified of the form are the server's to set.
        Schedule schedule = new Schedule();
        schedule.groupId = group.id;
        schedule.userId = user.id;
        schedule.name = user.name;
        read(request, schedule);
        Response refusal = refusal(schedule);
        if (refusal != null) {
            return refusal;
        }
        add(schedule);
        // The author has seen what they wrote.
        schedule.readBy.add(user.id);
        return Response.data(Json.obj("schedule_id", schedule.id));
    }

    private synchronized Response edit(Request request) {
        Schedule schedule = visible(request);
        if (schedule == null) {
            return Response.errors(404, "スケジュールが見つかりません。");
        }
        if (!mayChange(request, schedule)) {
            return Response.errors(403, "このスケジュールは編集できません。");
        }
        Schedule changed = new Schedule();
        read(request, changed);
        Response refusal = refusal(changed);
        if (refusal != null) {
            return refusal;
        }
        read(request, schedule);
        schedule.modified = Store.modifiedAfter(schedule.modified);
        return Response.data(Json.obj("schedule_id", schedule.id));
    }

    private synchronized Response delete(Request request) {
        Schedule schedule = visible(request);
        if (schedule == null) {
            return Response.errors(404, "スケジュールが見つかりません。");
        }
        if (!mayChange(request, schedule)) {
            return Response.errors(403, "このスケジュールは削除できません。");
        }
        schedules.remove(schedule.id);
        return Response.ok();
    }
}
