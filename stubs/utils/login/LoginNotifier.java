// Stands in for the maker's utils library (utils.login.LoginNotifier): observers of sign-in by key; notifyLogin and
// notifyLoginCancel tell the observers of a key.
package utils.login;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LoginNotifier {

    private static final LoginNotifier INSTANCE = new LoginNotifier();

    private final Map<String, List<SkinHelper>> mObservers = new ConcurrentHashMap<>();

    private LoginNotifier() {
    }

    public static LoginNotifier getInstance() {
        return INSTANCE;
    }

    public void registerObserver(String key, SkinHelper observer) {
        List<SkinHelper> observers = mObservers.get(key);
        if (observers == null) {
            observers = new CopyOnWriteArrayList<>();
            mObservers.put(key, observers);
        }
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(String key, SkinHelper observer) {
        List<SkinHelper> observers = mObservers.get(key);
        if (observers != null) {
            observers.remove(observer);
        }
    }

    public void notifyLogin(String key) {
        List<SkinHelper> observers = mObservers.get(key);
        if (observers != null) {
            for (SkinHelper observer : observers) {
                observer.onLogin();
            }
        }
    }
}
