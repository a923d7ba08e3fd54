/*
 * Part of the stand-in for the app's backend (see BackendServer): the group area as far as the
 * app's start needs it. The category list (from group_categories.tsv), the signed-in user's
 * groups, and the banner spots (the service has no banners: every spot answers id -1, which the
 * app's banner view takes as "show nothing").
 * Further group paths (create, edit, show, join, images, members, invitations) are added here
 * with server.get/post in register().
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupApi implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        server.get("/api/group_category/list.json", false, this::categoryList);
        server.get("/api/group/list.json", true, this::groupList);
        // Banner requests carry no cookie, so they need no login.
        server.get("/api/banner/spot/%d.json", false, request -> Response.data(Json.obj("id", -1)));
        server.get("/api/banner/%d.json", false, request -> Response.notFound());
    }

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
}
