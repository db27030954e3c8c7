/*
 * Resolves agent users through three tiers: a static in-memory map, then the local table via
 * AgentUserDao, then the server via AgentUserApi. Each server result is written to both the table
 * and the map. getAgentUser returns at once and leaves the server call to a background io thread,
 * while getOrFetchAgentUser blocks on it. fetchAgentUserAsync skips uris listed in a synchronized
 * list of uris being fetched. refreshLanguageCache wipes the table and the map when the last wipe
 * is missing or over a week old, or when the app language changed.
 */
package nd.sdp.android.im.core.agent;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.util.ImConfigPrefs;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AgentUserCache {
    private static ConcurrentHashMap<String, AgentUser> userCache = new ConcurrentHashMap<>();
    /**
     * Uris with a server request in progress; every access synchronizes on the list itself.
     */
    private static final ArrayList<String> fetchingUris = new ArrayList<>();

    // 本地不存在时，异步从服务器拉取
    public static AgentUser getAgentUser(String uri) {
        if(uri == null) {
            return null;
        }
        AgentUser info = getCachedAgentUser(uri);
        if(info == null) {
            info = AgentUserDao.findAgentUser(uri);
            if(info == null){
                // Returns null for now; once the background fetch finishes, a later call finds the
                // user in the map.
                fetchAgentUserAsync(uri);
            } else{
                userCache.put(uri, info);
            }
        }
        return info;
    }

    // 本地不存在时，会从服务器拉取
    public static AgentUser getOrFetchAgentUser(String uri) {
        if(uri == null) {
            return null;
        }
        AgentUser info = getCachedAgentUser(uri);
        if(info == null) {
            info = AgentUserDao.findAgentUser(uri);
            if(info == null){
                // Runs the network request on the calling thread and returns its result, or null
                // if it failed.
                info = fetchAgentUserFromServer(uri);
            } else{
                userCache.put(uri, info);
            }
        }
        return info;
    }

    private static AgentUser getCachedAgentUser(String uri){
        return userCache.get(uri);
    }
    private static void fetchAgentUserAsync(final String uri){
        // Starts no new request while one for this uri is still listed as running.
        if(isFetching(uri)) {
            return;
        }
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                fetchInBackground(subscriber);
            }

            public void fetchInBackground(Subscriber<? super Object> subscriber) {
                fetchAgentUserFromServer(uri);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private static void addFetching(String uri){
        synchronized (fetchingUris) {
            fetchingUris.add(uri);
        }
    }

    private static void removeFetching(String uri){
        synchronized (fetchingUris) {
            fetchingUris.remove(uri);
        }
    }

    private static boolean isFetching(String uri){
        synchronized (fetchingUris) {
            return fetchingUris.contains(uri);
        }
    }

    private static AgentUser fetchAgentUserFromServer(String uri) {
        AgentUser user = null;
        try {
            // The uri is listed for the duration of the request and removed in finally, so a
            // failed request does not block later fetches.
            addFetching(uri);
            user = AgentUserApi.fetchAgentUser(uri);
            if (user != null) {
                // save to db
                AgentUserDao.saveAgentUser(user);

                // save to cache
                userCache.put(uri, user);
            } else {
                Logger.e("chatLog", "getAgentUserFromServer error:null agent user " + uri);
            }
        } catch (ResourceException e) {
            e.printStackTrace();
            Logger.e("chatLog", "getAgentUserFromServer error:" + e.getMessage() + ",uri = " + uri);
        } finally {
            removeFetching(uri);
        }
        return user;
    }

    public static void refreshLanguageCache() {
        final long updateTime = ImConfigPrefs.getLongWithDefault("AGENT_CONFIG_KEY_AGENT_LANGUAGE_UPDATETIME", 0L);
        final String locale = ImConfigPrefs.getString("AGENT_CONFIG_KEY_AGENT_LANGUAGE");
        final String currLocale = getCurrentLanguage();

        // Counts as timed out when no time was stored (0) or more than 604,800,000 ms (one week)
        // separate now from the stored time; Math.abs also covers a clock set backwards.
        boolean isTimeout = updateTime == 0 ? true : Math.abs(System.currentTimeMillis() - updateTime) > 7 * 24 * 60 * 60 * 1000; //一周有效期
        boolean locationChanged = !currLocale.equals(locale);

        if (isTimeout || locationChanged) {
            // Clears the table and the in-memory map, and records the current language and time so
            // that the next check measures a new week.
            AgentUserDao.deleteAllAgentUsers();
            ImConfigPrefs.saveString("AGENT_CONFIG_KEY_AGENT_LANGUAGE", currLocale);
            ImConfigPrefs.saveLong("AGENT_CONFIG_KEY_AGENT_LANGUAGE_UPDATETIME", System.currentTimeMillis());

            userCache.clear();
        }
    }

    public static String getCurrentLanguage() {
        // Uses the app's configured locale when a context exists, else the JVM default; only the
        // language code, such as "en", is compared.
        return SdkContext.getAppContext() == null ? Locale.getDefault().getLanguage() : SdkContext.getAppContext().getResources().getConfiguration().locale.getLanguage();
    }

}
