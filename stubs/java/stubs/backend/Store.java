/*
 * Part of the stand-in for the app's backend (see BackendServer): the in-memory data that the
 * areas share. Users, sessions, groups, group memberships, and the group categories, which the
 * stand-in ships in group_categories.tsv next to this class on the class path. Areas keep data
 * of their own (boards, messages, ...) in their own classes. Nothing is seeded but the categories:
 * users come through the register API or addUser.
 * Dates are the backend's "yyyy-MM-dd HH:mm:ss" in local time.
 */
package stubs.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** A member of the service. Social ids are null when not connected. */
    public static class User {
        public int id;
        public String name = "";
        public String mail = "";
        /** null for a user who signed up through Facebook or Twitter only. */
        public String password;
        /** "m" or "f". */
        public String sex = "m";
        public int birthYear = 1980;
        public int prefectureId = 13;
        public boolean receiveMail;
        public boolean enablePushNotification;
        public String facebookId;
        public String facebookToken;
        public String twitterId;
        public String twitterToken;
        public String twitterSecret;
        /** Push registration ids of the user's devices (api_path_add_device). */
        public final List<String> deviceTokens = new ArrayList<String>();
        /** The token handed out by api_path_user_del, asked back by api_path_user_del_confirm. */
        public String withdrawToken;
        public String created;
        public String modified;
    }

    /** A group category; parentId is null for a top-level category. */
    public static class Category {
        public final int id;
        public final String name;
        public final String title;
        public final Integer parentId;

        public Category(int id, String name, String title, Integer parentId) {
            this.id = id;
            this.name = name;
            this.title = title;
            this.parentId = parentId;
        }
    }

    /** A group. Official groups are the ones with promotion set. */
    public static class Group {
        public int id;
        public String name = "";
        public String profile = "";
        public int categoryId;
        public int prefectureId = 13;
        public boolean visible = true;
        public boolean promotion;
        /** Of an official group: who runs it, and its one-line catch copy. */
        public String promoter = "";
        public String catchcopy = "";
        public int adminUserId;
        /** The picture of the group (thumbnail and full image), or null. */
        public byte[] image;
        public String imageType;
        public String created;
        public String modified;
    }

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Integer> sessions = new LinkedHashMap<String, Integer>();
    private final List<Category> categories = new ArrayList<Category>();
    private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
    /** group id -> (user id -> date joined), in joining order. */
    private final Map<Integer, Map<Integer, String>> members = new LinkedHashMap<Integer, Map<Integer, String>>();
    private int nextUserId = 1;
    private int nextGroupId = 1;

    public Store() {
        loadCategories();
    }

    // ---- time ------------------------------------------------------------------------------

    public static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    /**
     * A new "modified" value that differs from the previous one: the app re-reads a row only
     * when its modified text changed, so two edits within one second must still differ.
     */
    public static String modifiedAfter(String previous) {
        String now = now();
        if (previous == null || now.compareTo(previous) > 0) {
            return now;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            return format.format(new Date(format.parse(previous).getTime() + 1000));
        } catch (ParseException e) {
            return now;
        }
    }

    // ---- users -----------------------------------------------------------------------------

    /** Keeps a new user, giving it an id and dates. */
    public synchronized User addUser(User user) {
        user.id = nextUserId++;
        user.created = now();
        user.modified = user.created;
        users.put(user.id, user);
        return user;
    }

    /** A mail/password user with default profile values, for tests and demos. */
    public synchronized User addUser(String name, String mail, String password) {
        User user = new User();
        user.name = name;
        user.mail = mail;
        user.password = password;
        return addUser(user);
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(users.values());
    }

    public synchronized User userByMail(String mail) {
        for (User user : users.values()) {
            if (user.mail != null && user.mail.equalsIgnoreCase(mail)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByFacebookId(String facebookId) {
        for (User user : users.values()) {
            if (facebookId != null && facebookId.equals(user.facebookId)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByTwitterId(String twitterId) {
        for (User user : users.values()) {
            if (twitterId != null && twitterId.equals(user.twitterId)) {
                return user;
            }
        }
        return null;
    }

    /** Marks a user as changed (after an edit). */
    public synchronized void touch(User user) {
        user.modified = modifiedAfter(user.modified);
    }

    /** Removes a user with its sessions and memberships. */
    public synchronized void removeUser(int userId) {
        users.remove(userId);
        sessions.values().removeIf(id -> id == userId);
        for (Map<Integer, String> groupMembers : members.values()) {
            groupMembers.remove(userId);
        }
    }

    // ---- sessions --------------------------------------------------------------------------

    /** Starts a session for the user and returns its id (the session cookie's value). */
    public synchronized String openSession(int userId) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, userId);
        return sessionId;
    }

    /** The user of a session, or null for no, unknown or ended session. */
    public synchronized User sessionUser(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        Integer userId = sessions.get(sessionId);
        return userId == null ? null : users.get(userId);
    }

    public synchronized void closeSession(String sessionId) {
        if (sessionId != null) {
            sessions.remove(sessionId);
        }
    }

    // ---- categories ------------------------------------------------------------------------

    public synchronized List<Category> categories() {
        return new ArrayList<Category>(categories);
    }

    public synchronized Category category(int id) {
        for (Category category : categories) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    /** Reads group_categories.tsv: id, name, title, parent id (empty for a top-level one). */
    private void loadCategories() {
        for (String[] cols : readTsv("group_categories.tsv")) {
            Integer parent = cols.length > 3 && !cols[3].isEmpty() ? Integer.valueOf(cols[3]) : null;
            categories.add(new Category(Integer.parseInt(cols[0]), cols[1], cols[2], parent));
        }
    }

    /**
     * The rows of a data file the stand-in ships in stubs/backend on the class path, each cell
     * trimmed; blank lines and lines starting with # are left out.
     */
    static List<String[]> readTsv(String name) {
        InputStream in = Store.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("stubs/backend/" + name + " is not on the class path");
        }
        List<String[]> rows = new ArrayList<String[]>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cols = line.split("\t", -1);
                for (int i = 0; i < cols.length; i++) {
                    cols[i] = cols[i].trim();
                }
                rows.add(cols);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** Whether the user may edit or delete a group's item: its author or the group's admin. */
    public synchronized boolean isAuthorOrAdmin(int groupId, int authorId, int userId) {
        Group group = group(groupId);
        return authorId == userId || (group != null && group.adminUserId == userId);
    }

    // ---- groups and members ----------------------------------------------------------------

    /** Keeps a new group, giving it an id and dates; its admin becomes its first member. */
    public synchronized Group addGroup(Group group) {
        group.id = nextGroupId++;
        group.created = now();
        group.modified = group.created;
        groups.put(group.id, group);
        members.put(group.id, new LinkedHashMap<Integer, String>());
        if (users.containsKey(group.adminUserId)) {
            addMember(group.id, group.adminUserId);
        }
        return group;
    }

    public synchronized Group group(int id) {
        return groups.get(id);
    }

    public synchronized List<Group> groups() {
        return new ArrayList<Group>(groups.values());
    }

    /** Marks a group as changed (after an edit). */
    public synchronized void touch(Group group) {
        group.modified = modifiedAfter(group.modified);
    }

    public synchronized void removeGroup(int groupId) {
        groups.remove(groupId);
        members.remove(groupId);
    }

    /** Adds the user to the group (no change if already a member). */
    public synchronized void addMember(int groupId, int userId) {
        Map<Integer, String> groupMembers = members.get(groupId);
        if (groupMembers != null && !groupMembers.containsKey(userId)) {
            groupMembers.put(userId, now());
        }
    }

    public synchronized void removeMember(int groupId, int userId) {
        Map<Integer, String> groupMembers = members.get(groupId);
        if (groupMembers != null) {
            groupMembers.remove(userId);
        }
    }

    public synchronized boolean isMember(int groupId, int userId) {
        Map<Integer, String> groupMembers = members.get(groupId);
        return groupMembers != null && groupMembers.containsKey(userId);
    }

    /** The members of a group in joining order (empty for an unknown group). */
    public synchronized List<User> members(int groupId) {
        List<User> result = new ArrayList<User>();
        Map<Integer, String> groupMembers = members.get(groupId);
        if (groupMembers != null) {
            for (Integer userId : groupMembers.keySet()) {
                User user = users.get(userId);
                if (user != null) {
                    result.add(user);
                }
            }
        }
        return result;
    }

    /** The groups the user belongs to, in creation order. */
    public synchronized List<Group> groupsOf(int userId) {
        List<Group> result = new ArrayList<Group>();
        for (Group group : groups.values()) {
            if (isMember(group.id, userId)) {
                result.add(group);
            }
        }
        return result;
    }
}
