/*
 * Enum singleton that maps a list Type to an instantiator and returns a fresh List from it; the
 * map is filled once in the constructor and no method writes to it afterwards.
 */
package nd.sdp.android.im.core.utils.xmlUtils.typeInstantiation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nd.sdp.android.im.core.utils.xmlUtils.typeInstantiation.impl.ArrayListInstantiator;

/**
 * List 实例化工厂
 */
public enum ListInstantiationFactory
{
    INSTANCE;

    private HashMap<Type, ListInstantiator> mTypeInstantiationMap;

    ListInstantiationFactory()
    {
        mTypeInstantiationMap = new HashMap<>();
        mTypeInstantiationMap.put(ArrayList.class, new ArrayListInstantiator());
    }

    public List getTypeInstantiation(Type type)
    {
        // Only ArrayList.class is registered, so any other Type, including a parameterized
        // ArrayList type, gets null from the map and this call throws NullPointerException.
        return mTypeInstantiationMap.get(type).create();
    }

}
