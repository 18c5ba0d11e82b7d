// Stand-in for the Easemob chat SDK's EMGroupManager: the user's chat groups, held in memory. With no chat
// server the app's own server decides who is in a group, so a group asked for is a group the user is in.
// A user who gets a group through the app (createOrUpdateLocalGroup) is kept as its member for the life
// of the process, and EMChatManager delivers the group's messages to its members.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMGroupManager {

	private static EMGroupManager instance = new EMGroupManager();

	private Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	/** The users who joined each group through the app, kept across logins. */
	private Map<String, Set<String>> members = new HashMap<String, Set<String>>();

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

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		return getAllGroups();
	}

	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		EMGroup group = groups.get(groupId);
		return group != null ? group : new EMGroup(groupId);
	}

	/**
	 * Keeps the group among the user's groups and the logged-in user among its members.
	 */
	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		groups.put(group.getGroupId(), group);
		String user = EMChatManager.getInstance().currentUser;
		if (user != null) {
			Set<String> joined = members.get(group.getGroupId());
			if (joined == null) {
				joined = new LinkedHashSet<String>();
				members.put(group.getGroupId(), joined);
			}
			joined.add(user);
		}
	}

	synchronized List<String> getMembers(String groupId) {
		Set<String> joined = members.get(groupId);
		return joined != null ? new ArrayList<String>(joined) : new ArrayList<String>();
	}

	public void blockGroupMessage(String groupId) throws EaseMobException {
		getJoinedGroup(groupId).msgBlocked = true;
	}

	public void unblockGroupMessage(String groupId) throws EaseMobException {
		getJoinedGroup(groupId).msgBlocked = false;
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
