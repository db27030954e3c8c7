// Stands in for the maker's utils library (utils.login.SkinHelper): an observer of LoginNotifier, told when the user
// signs in from the page that registered it, or cancels.
package utils.login;

public interface SkinHelper {

    void onLogin();

    void onLoginCancel();
}
