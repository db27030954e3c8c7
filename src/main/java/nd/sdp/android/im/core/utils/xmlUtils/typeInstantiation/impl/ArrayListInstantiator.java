/*
 * Instantiator registered for ArrayList.class; each create call goes through createArrayList and
 * returns a new empty raw ArrayList, so callers never share a list.
 */
package nd.sdp.android.im.core.utils.xmlUtils.typeInstantiation.impl;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.utils.xmlUtils.typeInstantiation.ListInstantiator;

/**
 * ArrayList 实例化器
 */
public class ArrayListInstantiator implements ListInstantiator
{
    @Override
    public List create()
    {
        return createArrayList();
    }

    public ArrayList createArrayList()
    {
        ArrayList.class.getEnclosingConstructor();

        return new ArrayList();
    }
}
