// Stands in for the maker's data-access library (com.nd.smartcan.frame.dao.RestDao): a REST resource of entities of type
// T at getResourceUri() (the object's URI adds "/" + the object id), read and written as JSON through ClientResource.
// The parameter maps fill the ${key} arguments of the URI.
package com.nd.smartcan.frame.dao;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public abstract class RestDao<T> {

    private String objId;

    public RestDao() {
    }

    public RestDao(String objId) {
        this.objId = objId;
    }

    protected abstract String getResourceUri();

    protected String getObjId() {
        return objId;
    }

    /** The T of the subclass's RestDao<T>. */
    @SuppressWarnings("unchecked")
    protected Class<T> getEntityClass() {
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == RestDao.class)) {
            type = ((Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type))
                    .getGenericSuperclass();
        }
        Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
        return (Class<T>) (arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg);
    }

    /** The resource URI, with "/" + the object id before its query when an id is set. */
    protected String getObjUri() {
        String uri = getResourceUri();
        if (objId == null || objId.isEmpty()) {
            return uri;
        }
        int query = uri.indexOf('?');
        String path = query < 0 ? uri : uri.substring(0, query);
        return path + (path.endsWith("/") ? "" : "/") + objId + (query < 0 ? "" : uri.substring(query));
    }

    public T get(Map<String, Object> parameters) throws DaoException {
        return get(getObjUri(), parameters, getEntityClass());
    }

    public <R> R get(String uri, Map<String, Object> parameters, Class<R> responseClass) throws DaoException {
        try {
            return resource(uri, parameters).get(responseClass);
        } catch (ResourceException e) {
            throw toDaoException(e);
        }
    }

    public <R> R post(Object data, Map<String, Object> parameters, Class<R> responseClass) throws DaoException {
        try {
            return resource(getObjUri(), parameters).post(data, responseClass);
        } catch (ResourceException e) {
            throw toDaoException(e);
        }
    }

    public T patch(Map<String, Object> data, Map<String, Object> parameters) throws DaoException {
        return patch(data, parameters, getEntityClass());
    }

    public <R> R patch(Map<String, Object> data, Map<String, Object> parameters, Class<R> responseClass)
            throws DaoException {
        return patch(getObjUri(), data, parameters, responseClass);
    }

    public <R> R patch(String uri, Map<String, Object> data, Map<String, Object> parameters, Class<R> responseClass)
            throws DaoException {
        try {
            return resource(uri, parameters).patch(data, responseClass);
        } catch (ResourceException e) {
            throw toDaoException(e);
        }
    }

    public T delete(Map<String, Object> parameters) throws DaoException {
        try {
            return resource(getObjUri(), parameters).delete(getEntityClass());
        } catch (ResourceException e) {
            throw toDaoException(e);
        }
    }

    private static ClientResource resource(String uri, Map<String, Object> parameters) {
        ClientResource resource = new ClientResource(uri);
        if (parameters != null) {
            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                resource.bindArgument(parameter.getKey(), parameter.getValue());
            }
        }
        return resource;
    }

    private static DaoException toDaoException(ResourceException e) {
        return new DaoException(e.getStatus(), e.getMessage(), e);
    }
}
