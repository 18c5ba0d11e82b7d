// Stand-in for the Easemob chat SDK's EMGroupManager: the user's chat groups, held in memory. The app's own
// server decides who is in a group, so a group asked for is a group the user is in, and EMChatManager
// delivers a group's messages to the members that server names (command ChatGroupMembers, at the app's
// server address). A member's block of a group's messages is kept for the life of the process.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import net.quanotec.app.base.common.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class EMGroupManager {

	private static EMGroupManager instance = new EMGroupManager();

	private Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	/** Each user's blocked groups, as "user/groupId", kept across logins. */
	private Set<String> blocks = new HashSet<String>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups.values());
	}

	/**
	 * Groups are held in memory only, so they are always loaded.
	 */
	public void loadAllGroups() {
	}

	/**
	 * Returns the groups already held without any request, unlike the Easemob SDK, which fetches
	 * the joined groups from the chat server.
	 */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		return getAllGroups();
	}

	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			group = new EMGroup(groupId);
			group.msgBlocked = isBlocked(EMChatManager.getInstance().currentUser, groupId);
		}
		return group;
	}

	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		groups.put(group.getGroupId(), group);
	}

	/**
	 * The chat names of the group's members, as the app's server has them now; none when it can't be asked.
	 */
	List<String> getMembers(String groupId) {
		List<String> members = new ArrayList<String>();
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("command", "ChatGroupMembers");
			params.put("groupId", groupId);
			InputStream in = new URL(Constants.URL.getAPI(Constants.URL.API, params)).openStream();
			String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			JSONArray names = new JSONArray(new JSONObject(reply).getString("content"));
			for (int i = 0; i < names.length(); i++) {
				members.add(names.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return members;
	}

	synchronized boolean isBlocked(String user, String groupId) {
		return blocks.contains(user + "/" + groupId);
	}

	/**
	 * Only the local group and this process's block set change, unlike the Easemob SDK, which
	 * records the block on the chat server.
	 */
	public void blockGroupMessage(String groupId) throws EaseMobException {
		getJoinedGroup(groupId).msgBlocked = true;
		synchronized (this) {
			blocks.add(EMChatManager.getInstance().currentUser + "/" + groupId);
		}
	}

	public void unblockGroupMessage(String groupId) throws EaseMobException {
		getJoinedGroup(groupId).msgBlocked = false;
		synchronized (this) {
			blocks.remove(EMChatManager.getInstance().currentUser + "/" + groupId);
		}
	}

	/**
	 * Group events come from a chat server; the stand-in has none, so the listener is never called.
	 */
	public void addGroupChangeListener(GroupChangeListener listener) {
	}

	private synchronized EMGroup getJoinedGroup(String groupId) throws EaseMobException {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			throw new EaseMobException("group " + groupId + " not joined");
		}
		return group;
	}

	synchronized void clear() {
		groups.clear();
	}
}
