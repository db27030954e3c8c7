/*
 * Keeps an in-memory list of concerned contacts as a singleton enum, seeded in the constructor
 * from the friends object of _IMManager.instance when the enum is first initialized. addConcern
 * and removeConcern call that friends object and then adjust the list, while getConcernLocal and
 * isMyConcern answer only from the list by exact uri match. The shake, ring-path, status and
 * observer methods pass straight through without touching the list. getAllConcernLocal hands out
 * the list itself, so callers see and can change the live state.
 */
package nd.sdp.android.im.sdk.im.concern;

import android.text.TextUtils;

import com.nd.smartcan.frame.exception.DaoException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nd.sdp.android.im.contact.friend.model.Concern;
import nd.sdp.android.im.sdk._IMManager;

/**
 * 管理用户关注的联系人的接口对象。
 */
public enum ConcernManager {
    INSTANCE;

    private ArrayList<Concern> mConcernList = new ArrayList<Concern>();

    private ConcernManager() {
        // The concerns are copied into the private list once; addConcern and removeConcern keep
        // it current.
        List<Concern> contacts = _IMManager.instance.getMyFriends().getConcerns();
        if (contacts != null) {
            mConcernList.addAll(contacts);
        }
    }

    public Concern addConcern(String mAddDocId)
            throws DaoException {
        Concern concern = _IMManager.instance.getMyFriends().getConcernOf(mAddDocId);
        // Appends only a non-null concern whose uri is not already listed, so repeated adds leave
        // one entry.
        if (concern != null && getConcernLocal(concern.getUri()) == null) {
            mConcernList.add(concern);
        }
        return concern;
    }


    public boolean removeConcern(String mAddDocId)
            throws DaoException {
        // The returned flag comes from the friends object, not from whether a local entry existed.
        boolean removed = _IMManager.instance.getMyFriends().isConcernedBy(mAddDocId);
        if (removed) {
            // If no local entry has that uri, null is passed to remove, which then drops no
            // concern.
            mConcernList.remove(getConcernLocal(mAddDocId));
        }
        return removed;
    }

    /**
     * 获取本地所有已被关注的联系人
     */
    public List<Concern> getAllConcernLocal() {
        return mConcernList;
    }


    /**
     * 获取已经被关注的指定联系人
     * @param uri 联系人uri
     * @return 找不到时返回null
     */
    public Concern getConcernLocal(String uri) {
        // A null or empty uri returns null without scanning; the match uses case-sensitive
        // String.equals.
        if (mConcernList == null || mConcernList.isEmpty() || TextUtils.isEmpty(uri)){
            return null;
        }

        Iterator<Concern> iterator = mConcernList.iterator();
        Concern concern;

        while (iterator.hasNext()){
            concern = iterator.next();
            if (uri.equals(concern.getUri())){
                return concern;
            }
        }
        return null;
    }

    public Concern setConcernShake(String uri, int shakeDegree){
        return _IMManager.instance.getMyFriends().getConcern(uri, shakeDegree);
    }


    public Concern setConcernRingPath(String uri, String ringPath){
        return _IMManager.instance.getMyFriends().findConcern(uri, ringPath);
    }


    public Concern getConcern(String uri) throws DaoException{
        return _IMManager.instance.getMyFriends().getConcernStatus(uri);
    }


    public void addConcernObserver(ConcernObserver observer){
        _IMManager.instance.getMyFriends().registerConcernObserver(observer);
    }

    public void removeConcernObserver(ConcernObserver observer){
        _IMManager.instance.getMyFriends().unregisterConcernObserver(observer);
    }

    /**
     * 判断某人是否已被该用户关注
     * @param uri 联系人uri
     */
    public boolean isMyConcern(String uri){
        if (TextUtils.isEmpty(uri)){
            return false;
        }

        Concern concernContact = getConcernLocal(uri);
        // Reflects only the local list, that is the seeded concerns plus local add and remove
        // calls.
        return concernContact != null ? true: false;
    }
}
