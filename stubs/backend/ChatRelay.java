// Stand-in for the app's backend: the chat relay the Easemob replacement uses (login, send, poll, files, groups and chat rooms).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static backend.BackendServer.*;

class ChatRelay {
    static void register(BackendServer s) {
        // The chat user name is the user id, the password the UserSecret the server handed out.
        s.on("chat/login", r -> {
            JSONObject u = r.s("username").matches("\\d{1,9}") ? s.users.get(r.i("username")) : null;
            if (u == null || r.s("password").isEmpty() || !r.s("password").equals(u.getString("UserSecret"))) {
                return code(0, "用户名或密码错误");
            }
            u.put("ChatDevice", r.s("device")); // the device logged in last; one logged in earlier is told of a conflict
            return obj("code", 1);
        });
        s.on("chat/send", r -> {
            // single: to a user; group / chatroom: to every member but the sender
            String from = r.s("from"), to = r.s("to");
            JSONArray rcpt = new JSONArray();
            if (r.s("chatType").equals("single")) {
                JSONObject u = to.matches("\\d{1,9}") ? s.users.get(r.i("to")) : null;
                if (u == null || u.getJSONArray("Black").contains(r.i("from"))) {
                    return code(0, u == null ? "用户不存在" : "对方已将你加入黑名单");
                }
                rcpt.add(to);
            } else {
                JSONObject g = group(s, to);
                if (g == null || !g.getJSONArray("members").contains(from)) {
                    return code(0, "不在该群组中");
                }
                rcpt.addAll(g.getJSONArray("members"));
                rcpt.remove(from);
            }
            int seq = s.nextId("msg");
            JSONObject m = obj("seq", seq, "msgId", "m" + seq + s.randomHex(6), "from", from, "to", to,
                    "chatType", r.s("chatType"), "time", System.currentTimeMillis(), "body", r.s("body"), "rcpt", rcpt);
            s.messages.add(m);
            return obj("code", 1, "msgId", m.getString("msgId"), "time", m.getLongValue("time"));
        });
        s.on("chat/poll", r -> {
            JSONObject me = r.s("username").matches("\\d{1,9}") ? s.users.get(r.i("username")) : null;
            String device = me == null ? null : me.getString("ChatDevice");
            if (device != null && !r.s("device").isEmpty() && !device.equals(r.s("device"))) {
                return code(0, "conflict: 账号已在其他设备登录");
            }
            int last = s.messages.isEmpty() ? 0 : s.messages.get(s.messages.size() - 1).getIntValue("seq");
            long since = Long.parseLong("0" + r.s("since").replaceAll("\\D", ""));
            since = since > last ? 0 : since; // a mark from before this server started
            JSONArray list = new JSONArray();
            for (JSONObject m : s.messages) {
                if (m.getIntValue("seq") > since && m.getJSONArray("rcpt").contains(r.s("username"))) {
                    list.add(pick(m, "seq", "msgId", "from", "to", "chatType", "time", "body"));
                }
            }
            return obj("code", 1, "last", last, "messages", list);
        });
        s.on("chat/file", r -> {
            byte[] data = r.parts.get("file");
            String name = r.s("name").isEmpty() ? r.fileNames.getOrDefault("file", "") : r.s("name");
            if (data == null) {
                return code(0, "没有文件");
            }
            String key = "chat/" + s.randomHex(16) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            s.files.put(key, data);
            return obj("code", 1, "url", s.url(key));
        });
        s.on("chat/group/create", r -> {
            JSONArray members = new JSONArray();
            for (String m : split(r.s("members"))) {
                if (!m.isEmpty()) {
                    members.add(m);
                }
            }
            JSONObject g = createGroup(s, r.s("owner"), r.s("name"), r.s("desc"), members, r.i("isChatRoom"));
            return obj("code", 1, "groupId", g.getString("groupId"));
        });
        s.on("chat/group/join", r -> answer(join(s, r.s("groupId"), r.s("username"))));
        s.on("chat/group/leave", r -> answer(leave(s, r.s("groupId"), r.s("username"))));
        s.on("chat/group/remove", r -> answer(leave(s, r.s("groupId"), r.s("username"))));
        s.on("chat/group/add", r -> {
            boolean found = group(s, r.s("groupId")) != null;
            for (String m : split(r.s("members"))) {
                found &= m.isEmpty() || join(s, r.s("groupId"), m);
            }
            return answer(found);
        });
        s.on("chat/group/destroy", r -> answer(s.groups.remove(group(s, r.s("groupId")))));
        s.on("chat/group/get", r -> group(s, r.s("groupId")) == null ? answer(false) : obj("code", 1, "group", group(s, r.s("groupId"))));
        s.on("chat/group/list", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject g : s.groups) {
                if (g.getJSONArray("members").contains(r.s("username"))) {
                    list.add(g);
                }
            }
            return obj("code", 1, "groups", list);
        });
    }

    private static JSONObject answer(boolean done) {
        return done ? obj("code", 1) : code(0, "群组不存在");
    }

    static JSONObject group(BackendServer s, String groupId) {
        for (JSONObject g : s.groups) {
            if (g.getString("groupId").equals(groupId)) {
                return g;
            }
        }
        return null;
    }

    /** A group or chat room {groupId, name, desc, owner, isChatRoom, members}; the owner is a member. */
    static JSONObject createGroup(BackendServer s, String owner, String name, String desc, JSONArray members, int chatRoom) {
        if (!members.contains(owner)) {
            members.add(0, owner);
        }
        JSONObject g = obj("groupId", String.valueOf(100000 + s.nextId("group")), "name", name, "desc", desc, "owner", owner,
                "isChatRoom", chatRoom, "members", members);
        s.groups.add(g);
        return g;
    }

    /** A text message the server sends in a group from one member to the others (the live rooms' notices), as the chat SDK's JSON. */
    static void tell(BackendServer s, String groupId, String from, String text, JSONObject attributes) {
        JSONObject g = group(s, groupId);
        if (g == null) {
            return;
        }
        JSONArray rcpt = new JSONArray();
        rcpt.addAll(g.getJSONArray("members"));
        rcpt.remove(from);
        int seq = s.nextId("msg");
        String msgId = "m" + seq + s.randomHex(6);
        JSONObject body = obj("msgId", msgId, "from", from, "to", groupId, "type", "TXT", "chatType", "GroupChat",
                "attributes", put(attributes, "em_ignore_notification", true), "body", obj("text", text));
        s.messages.add(obj("seq", seq, "msgId", msgId, "from", from, "to", groupId, "chatType", "group",
                "time", System.currentTimeMillis(), "body", body.toJSONString(), "rcpt", rcpt));
    }

    static boolean join(BackendServer s, String groupId, String user) {
        JSONObject g = group(s, groupId);
        if (g != null && !g.getJSONArray("members").contains(user)) {
            g.getJSONArray("members").add(user);
        }
        return g != null;
    }

    static boolean leave(BackendServer s, String groupId, String user) {
        JSONObject g = group(s, groupId);
        if (g != null) {
            g.getJSONArray("members").remove(user);
        }
        return g != null;
    }
}
