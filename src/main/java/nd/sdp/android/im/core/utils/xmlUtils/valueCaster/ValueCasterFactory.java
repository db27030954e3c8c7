/*
 * Enum singleton that converts a value to the Java type named by typeName, using a caster looked
 * up by simple type name. The table is built once in the constructor, and primitive and boxed
 * names get the same kind of caster; for example, both int and Integer map to an IntegerCaster.
 * Names with no entry leave the value unchanged.
 */
package nd.sdp.android.im.core.utils.xmlUtils.valueCaster;

import java.util.HashMap;

import nd.sdp.android.im.core.utils.xmlUtils.valueCaster.impl.BooleanCaster;
import nd.sdp.android.im.core.utils.xmlUtils.valueCaster.impl.IntegerCaster;
import nd.sdp.android.im.core.utils.xmlUtils.valueCaster.impl.LongCaster;
import nd.sdp.android.im.core.utils.xmlUtils.valueCaster.impl.StringCaster;

/**
 * Caster 构造工厂
 */
public enum ValueCasterFactory
{
    INSTANCE;

    /**
     * Keys are Class.getSimpleName() results such as "int", "Integer", "long", "Long", "boolean",
     * "Boolean" and "String", so callers must pass simple names, not fully qualified ones.
     */
    private HashMap<String, ValueCaster> mValueCasterMap;

    ValueCasterFactory()
    {
        mValueCasterMap = new HashMap<>();
        mValueCasterMap.put(int.class.getSimpleName(), new IntegerCaster());
        mValueCasterMap.put(Integer.class.getSimpleName(), new IntegerCaster());
        mValueCasterMap.put(String.class.getSimpleName(), new StringCaster());
        mValueCasterMap.put(Long.class.getSimpleName(), new LongCaster());
        mValueCasterMap.put(long.class.getSimpleName(), new LongCaster());
        mValueCasterMap.put(boolean.class.getSimpleName(), new BooleanCaster());
        mValueCasterMap.put(Boolean.class.getSimpleName(), new BooleanCaster());
    }

    public Object castValue(String typeName, Object value)
    {
        ValueCaster caster = mValueCasterMap.get(typeName);
        // Example: castValue("int", "42") returns Integer 42, while castValue("double", "4.2")
        // finds no caster and returns the string "4.2" as given.
        return caster != null ? caster.cast(value) : value;
    }
}
