/*
 * Stand-in for the JPush SDK's TagAliasCallback (cn.jpush.android.api), part of a push-service AAR
 * that no registry serves. JPushInterface calls it, when one is given, with the alias and tags it
 * now keeps.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** responseCode 0 means the alias and tags were taken. */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
