/*
 * Part of the stand-in for the app's backend (see BackendServer): the group area. The category
 * list (from group_categories.tsv), the signed-in user's groups, creating and editing a group
 * (multipart, with its picture), a group's detail, thumbnail and full image, its members and
 * removing one (or leaving), invitations (the invite text with its link, looking an invitation up
 * and accepting it), official groups (the groups with promotion set: their list and joining), and
 * the banner spots. Banners are kept per spot and set from a test with setBanner; a spot without
 * one answers id -1, which the app's banner view takes as "show nothing".
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GroupApi implements BackendServer.Area {

    /** The link the app opens for an invitation (MainActivity: host "android", p=invite/<code>). */
    public static final String INVITE_LINK = "allania://android?p=invite/";

    /** An invitation: who invited whom to which group. */
    public static final class Invitation {
        public final String code;
        public final int groupId;
        public final int inviterId;

        Invitation(String code, int groupId, int inviterId) {
            this.code = code;
            this.groupId = groupId;
            this.inviterId = inviterId;
        }
    }

    /** A banner shown on one spot: where a tap leads, and its picture. */
    public static final class Banner {
        public final int id;
        public final String url;
        public final byte[] image;

        Banner(int id, String url, byte[] image) {
            this.id = id;
            this.url = url;
            this.image = image;
        }
    }

    private final Map<String, Invitation> invitations = new LinkedHashMap<String, Invitation>();
    private final Map<Integer, Banner> banners = new LinkedHashMap<Integer, Banner>();
    private int nextBannerId = 1;
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.get("/api/group_category/list.json", false, this::categoryList);
        server.get("/api/group/list.json", true, this::groupList);
        server.post("/api/group/new.json", true, this::groupNew);
        server.post("/api/group/%d/edit.json", true, this::groupEdit);
        server.get("/api/group/%d/show.json", true, this::groupShow);
        server.get("/api/group/%d/join.json", true, this::join);
        server.get("/api/group/%d/thumbnail", false, this::image);
        server.get("/api/group/%d/image", false, this::image);
        server.get("/api/group/%d/member/list.json", true, this::memberList);
        server.post("/api/group/%d/member/del.json", true, this::memberDel);
        server.get("/api/group/%d/invite.json", true, this::invite);
        server.get("/api/invitation/%s", true, this::invitation);
        server.get("/api/invitation/%s/confirm.json", true, this::invitationConfirm);
        server.get("/api/official_group/list.json", false, this::officialGroupList);
        // Banner requests carry no cookie, so they need no login.
        server.get("/api/banner/spot/%d.json", false, this::bannerId);
        server.get("/api/banner/%d.json", false, this::banner);
        server.get("/api/banner/%d/image", false, this::bannerImage);
    }

    // ---- settings for tests ----------------------------------------------------------------

    /** Shows a banner on the spot (AllaniaBannerView spot id) whose tap opens url; its id. */
    public synchronized int setBanner(int spotId, String url) throws java.io.IOException {
        Banner banner = new Banner(nextBannerId++, url, BackendServer.resource("banner.png"));
        banners.put(spotId, banner);
        return banner.id;
    }

    /** Takes the banner off the spot. */
    public synchronized void clearBanner(int spotId) {
        banners.remove(spotId);
    }

    /** Hands out a new invitation of the inviter to the group, as api_path_invite does. */
    public synchronized Invitation addInvitation(int groupId, int inviterId) {
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        Invitation invitation = new Invitation(code, groupId, inviterId);
        invitations.put(code, invitation);
        return invitation;
    }

    /** The invitations handed out so far, oldest first. */
    public synchronized List<Invitation> invitations() {
        return new ArrayList<Invitation>(invitations.values());
    }

    // ---- JSON ------------------------------------------------------------------------------

    /** A group as api_path_group_list answers it; api_path_group_show reads these keys and
     *  member_count. */
    public static Map<String, Object> groupJson(Store.Group group) {
        return Json.obj(
                "id", group.id,
                "group_category_id", group.categoryId,
                "name", group.name,
                "prefecture_id", group.prefectureId,
                "profile", group.profile == null ? "" : group.profile,
                "visible", Json.flag(group.visible),
                "is_promotion", Json.flag(group.promotion),
                "admin_user_id", group.adminUserId,
                "created", group.created,
                "modified", group.modified);
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.port();
    }

    // ---- categories and my groups ----------------------------------------------------------

    private Response categoryList(Request request) {
        List<Object> categories = new ArrayList<Object>();
        for (Store.Category category : request.store().categories()) {
            categories.add(Json.obj(
                    "id", category.id,
                    "name", category.name,
                    "title", category.title,
                    "parent_group_category_id", category.parentId));
        }
        return Response.data(Json.obj("group_categories", categories));
    }

    private Response groupList(Request request) {
        List<Object> groups = new ArrayList<Object>();
        for (Store.Group group : request.store().groupsOf(request.user().id)) {
            groups.add(groupJson(group));
        }
        return Response.data(Json.obj("groups", groups));
    }

    // ---- create, edit, show ----------------------------------------------------------------

    private Response groupNew(Request request) {
        List<String> errors = formErrors(request);
        if (!errors.isEmpty()) {
            return Response.errors(errors.toArray(new String[0]));
        }
        Store.Group group = new Store.Group();
        group.adminUserId = request.user().id;
        readForm(request, group);
        request.store().addGroup(group);
        return Response.data(Json.obj("group_id", group.id));
    }

    private Response groupEdit(Request request) {
        Store store = request.store();
        Store.Group group = store.group(request.intArg(0));
        int userId = request.user().id;
        if (group == null || !store.isMember(group.id, userId)) {
            return Response.errors(404, "グループが見つかりません。");
        }
        if (group.promotion && group.adminUserId != userId) {
            return Response.errors(403, "このグループを編集する権限がありません。");
        }
        List<String> errors = formErrors(request);
        if (!errors.isEmpty()) {
            return Response.errors(errors.toArray(new String[0]));
        }
        synchronized (store) {
            readForm(request, group);
            store.touch(group);
        }
        return Response.data(Json.obj("group_id", group.id));
    }

    /** The checks of the group form (Group.toNameValuePairs: name, profile, prefecture_id,
     *  group_category_id, visible). */
    private static List<String> formErrors(Request request) {
        List<String> errors = new ArrayList<String>();
        if (request.text("name").isEmpty()) {
            errors.add("グループ名を入力してください。");
        }
        if (request.store().category(request.intParam("group_category_id", -1)) == null) {
            errors.add("カテゴリを選択してください。");
        }
        int prefecture = request.intParam("prefecture_id", 0);
        if (prefecture < 1 || prefecture > 47) {
            errors.add("都道府県を選択してください。");
        }
        return errors;
    }

    private static void readForm(Request request, Store.Group group) {
        group.name = request.text("name");
        group.profile = request.text("profile");
        group.prefectureId = request.intParam("prefecture_id", group.prefectureId);
        group.categoryId = request.intParam("group_category_id", group.categoryId);
        group.visible = request.flagParam("visible");
        Request.Part image = request.file("image");
        if (image != null && image.bytes.length > 0) {
            group.image = image.bytes;
            group.imageType = image.contentType == null ? "image/png" : image.contentType;
        }
    }

    private Response groupShow(Request request) {
        Store store = request.store();
        Store.Group group = store.group(request.intArg(0));
        if (group == null) {
            return Response.errors(404, "グループが見つかりません。");
        }
        Map<String, Object> json = groupJson(group);
        json.put("member_count", store.members(group.id).size());
        return Response.data(Json.obj("group", json));
    }

    /** The group's picture; the app asks for it as thumbnail and as full image. */
    private Response image(Request request) {
        Store.Group group = request.store().group(request.intArg(0));
        if (group == null || group.image == null) {
            return Response.notFound();
        }
        return Response.bytes(group.imageType, group.image);
    }

    // ---- members ---------------------------------------------------------------------------

    private Response memberList(Request request) {
        Store store = request.store();
        int groupId = request.intArg(0);
        if (!store.isMember(groupId, request.user().id)) {
            return Response.errors(403, "このグループのメンバーではありません。");
        }
        List<Object> users = new ArrayList<Object>();
        for (Store.User user : store.members(groupId)) {
            users.add(Json.obj("id", user.id, "name", user.name));
        }
        return Response.data(Json.obj("users", users));
    }

    /** Removes user_id from the group: anyone may remove himself (leave), the admin anyone. */
    private Response memberDel(Request request) {
        Store store = request.store();
        Store.Group group = store.group(request.intArg(0));
        int me = request.user().id;
        int target = request.intParam("user_id", 0);
        if (group == null || !store.isMember(group.id, me) || !store.isMember(group.id, target)) {
            return Response.errors(404, "メンバーが見つかりません。");
        }
        if (target != me && group.adminUserId != me) {
            return Response.errors(403, "このメンバーを削除する権限がありません。");
        }
        store.removeMember(group.id, target);
        return Response.ok();
    }

    // ---- invitations -----------------------------------------------------------------------

    /** The invite text with a new invitation's link; ?short=1 asks for the short text (SNS). */
    private Response invite(Request request) {
        Store store = request.store();
        Store.Group group = store.group(request.intArg(0));
        Store.User me = request.user();
        if (group == null || !store.isMember(group.id, me.id)) {
            return Response.errors(403, "このグループのメンバーではありません。");
        }
        String link = INVITE_LINK + addInvitation(group.id, me.id).code;
        String message;
        if ("1".equals(request.param("short"))) {
            message = "「" + group.name + "」に参加しよう！ " + link;
        } else {
            message = me.name + "さんから「" + group.name + "」への招待が届いています。\n"
                    + "次のリンクを開くと参加できます。\n" + link;
        }
        return Response.data(Json.obj("message", message));
    }

    private synchronized Invitation invitationOf(Request request) {
        return invitations.get(request.arg(0));
    }

    private Response invitation(Request request) {
        Invitation invitation = invitationOf(request);
        Store.Group group = invitation == null ? null : request.store().group(invitation.groupId);
        Store.User inviter = invitation == null ? null : request.store().user(invitation.inviterId);
        if (group == null || inviter == null) {
            return Response.errors(404, "この招待は無効です。");
        }
        return Response.data(Json.obj("invitation", Json.obj(
                "code", invitation.code,
                "group", Json.obj("id", group.id, "name", group.name),
                "user", Json.obj("id", inviter.id, "name", inviter.name),
                "params", Json.obj("target_group_id", String.valueOf(group.id)))));
    }

    private Response invitationConfirm(Request request) {
        Invitation invitation = invitationOf(request);
        if (invitation == null || request.store().group(invitation.groupId) == null) {
            return Response.errors(404, "この招待は無効です。");
        }
        request.store().addMember(invitation.groupId, request.user().id);
        return Response.ok();
    }

    // ---- official groups -------------------------------------------------------------------

    private Response officialGroupList(Request request) {
        List<Object> groups = new ArrayList<Object>();
        for (Store.Group group : request.store().groups()) {
            if (!group.promotion) {
                continue;
            }
            groups.add(Json.obj(
                    "group_id", group.id,
                    "category_id", group.categoryId,
                    "name", group.name,
                    "description", group.profile == null ? "" : group.profile,
                    "catchcopy", group.catchcopy,
                    "promoter", group.promoter,
                    "image_url", baseUrl() + "/api/group/" + group.id + "/image",
                    "icon_url", baseUrl() + "/api/group/" + group.id + "/thumbnail",
                    "date", group.created));
        }
        return Response.data(Json.obj("groups", groups));
    }

    /** Joins an official group; other groups are joined through an invitation only. */
    private Response join(Request request) {
        Store store = request.store();
        Store.Group group = store.group(request.intArg(0));
        if (group == null || !group.promotion) {
            return Response.errors(403, "このグループには招待されないと参加できません。");
        }
        store.addMember(group.id, request.user().id);
        return Response.ok();
    }

    // ---- banners ---------------------------------------------------------------------------

    private synchronized Response bannerId(Request request) {
        Banner banner = banners.get(request.intArg(0));
        return Response.data(Json.obj("id", banner == null ? -1 : banner.id));
    }

    private synchronized Banner bannerById(int id) {
        for (Banner banner : banners.values()) {
            if (banner.id == id) {
                return banner;
            }
        }
        return null;
    }

    private Response banner(Request request) {
        Banner banner = bannerById(request.intArg(0));
        if (banner == null) {
            return Response.notFound();
        }
        return Response.data(Json.obj("id", banner.id, "ad", Json.obj("url", banner.url)));
    }

    private Response bannerImage(Request request) {
        Banner banner = bannerById(request.intArg(0));
        if (banner == null) {
            return Response.notFound();
        }
        return Response.bytes("image/png", banner.image);
    }
}
