// Stands in for the maker's content-service library (com.nd.smartcan.content.dao.DentryDao): listing, querying and
// deleting dentries of the content service under a session.
package com.nd.smartcan.content.dao;

import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.content.model.Dentry;
import com.nd.smartcan.content.model.DentryList;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DentryDao {

    /** The dentries in the folder of dentry.getPath() passing the filter ("updateAt lt 123"), in the order, at most size. */
    public DentryList list(Dentry dentry, String filter, int size, String sort, UUID session) throws DaoException {
        String url = CsManager.getBaseUrl() + "/dentries?session=" + Dentry.encode(session) + "&path="
                + Dentry.encode(dentry.getPath()) + "&$filter=" + Dentry.encode(filter) + "&$orderby="
                + Dentry.encode(sort) + "&$limit=" + size;
        try {
            return new ClientResource(url).get(DentryList.class);
        } catch (ResourceException e) {
            throw new DaoException(e.getStatus(), e.getMessage(), e);
        }
    }

    /** The dentries with one of the ids or one of the full paths, in the order. */
    public DentryList multiGet(List<UUID> dentryIds, List<String> paths, String sort, UUID session)
            throws DaoException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("dentry_ids", dentryIds);
        body.put("paths", paths);
        body.put("$orderby", sort);
        try {
            return new ClientResource(CsManager.getBaseUrl() + "/dentries/actions/query?session="
                    + Dentry.encode(session)).post(body, DentryList.class);
        } catch (ResourceException e) {
            throw new DaoException(e.getStatus(), e.getMessage(), e);
        }
    }

    public void delete(Dentry dentry, UUID session) throws DaoException {
        try {
            new ClientResource(CsManager.getBaseUrl() + "/dentries/" + dentry.getDentryId() + "?session="
                    + Dentry.encode(session)).delete(Void.class);
        } catch (ResourceException e) {
            throw new DaoException(e.getStatus(), e.getMessage(), e);
        }
    }
}
