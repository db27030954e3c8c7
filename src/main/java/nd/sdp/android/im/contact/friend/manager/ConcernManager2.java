/*
 * Combines the remote concern calls in ConcernApi with a local ConcernDao store. The remote
 * methods only talk to the server and never update the store. A caller that adds or removes a
 * concern remotely must therefore also call saveConcern, updateConcern or removeConcern to keep
 * local data in step. The store is created from the app context on first use and reused
 * afterwards.
 */
package nd.sdp.android.im.contact.friend.manager;

import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;

import nd.sdp.android.im.contact.friend.api.ConcernApi;
import nd.sdp.android.im.contact.friend.dao2.ConcernDao;
import nd.sdp.android.im.contact.friend.model.Concern;
import nd.sdp.android.im.contact.friend.model.ConcernListResult;
import nd.sdp.android.im.core.SdkContext;

/**
 * 关注
 * 
 * 
 */
public class ConcernManager2 {

	private ConcernDao dbOperator;

	private ConcernDao getDbOperator() {
		if(dbOperator == null){
			dbOperator  = new ConcernDao(SdkContext.getAppContext());
		}
		return dbOperator;
	}

	/********************
	 * 通过API添加关注
	 * 
	 *  return 返回关注实体
	 *************************/
	public Concern addConcernRemote(String uri) throws DaoException {
		// Returns the server's Concern as parsed; nothing is saved locally here.
		Concern concern = ConcernApi.addConcern(uri);
		return concern;
	}


	public void saveConcern(Concern concern) {
		this.getDbOperator().saveConcern(concern);
	}
	
	public void updateConcern(Concern concern) {
		this.getDbOperator().updateConcern(concern);
	}


	/********************
	 * 取消某对象关注
	 * 
	 *  @return 返回是否删除成功
	 *************************/
	public boolean removeConcernRemote(String uri) throws DaoException {

		// The result comes straight from ConcernApi, which reports true whenever the delete does
		// not throw.
		boolean isSuc = ConcernApi.removeConcern(uri);

		return isSuc;
	}


	/*******************
	 * 删除本地保存的关注
	 * @param uri
	 */
	public void removeConcern(String uri) {
		this.getDbOperator().deleteConcern(uri);
	}


	/********************
	 * 获取本地保存的所有关注
	 * @return List<Concern>
	 *************************/
	public List<Concern> getConcerns() {
		return this.getDbOperator().getAllConcerns();
	}

	/**********************
	 * 获取本地保存某uri的关注
	 * @param uri
	 * @return Concern
	 *********************/
	public Concern getConcernLocal(String uri) {
		return this.getDbOperator().getConcern(uri);
	}

	/**************
	 * 获取远程关注列表中的第一个关注
	 * @param uri
	 * @return Concern
	 * @throws DaoException 
	 **********************/
	public Concern fetchConcern(String uri) throws DaoException {
		ConcernListResult concernListUri = ConcernApi.getConcernList(uri);
		
		// A null result, a null list or an empty list all give null; otherwise only the first
		// entry is returned and the rest are dropped.
		if (concernListUri != null && concernListUri.concernList != null) {
			int size = concernListUri.concernList.size();
			if(size > 0){
				Concern concernRemote = concernListUri.concernList.get(0);
				return concernRemote;
			}
		}

		return null;
	}



	
}
