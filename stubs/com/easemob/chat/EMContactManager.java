// Stand-in for the Easemob chat SDK's EMContactManager: the user's chat roster and blacklist, held in memory.
// Friends live on the app's own server, so the chat roster stays empty.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

	private static EMContactManager instance = new EMContactManager();

	private List<String> blackList = new ArrayList<String>();

	public static EMContactManager getInstance() {
		return instance;
	}

	/**
	 * Roster events come from a chat server; the stand-in has none, so the listener is never called.
	 */
	public void setContactListener(EMContactListener listener) {
	}

	public List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>();
	}

	/**
	 * The both flag is ignored, and listed users' messages are still delivered, unlike the Easemob
	 * SDK, which stops them.
	 */
	public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
		if (!blackList.contains(username)) {
			blackList.add(username);
		}
	}

	public synchronized List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		return new ArrayList<String>(blackList);
	}

	public synchronized void saveBlackList(List<String> usernames) {
		blackList = new ArrayList<String>(usernames);
	}

	synchronized void clear() {
		blackList.clear();
	}
}
