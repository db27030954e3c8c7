/*
 * Copies annotated fields from one object into a fresh instance of the same runtime class using
 * reflection. deepClone builds the copy with the no-arg constructor and copies only fields
 * declared on the runtime class, while deepCloneAll walks up the superclass chain to Object and
 * copies each level's declared fields. copyFields assigns @Clonable fields directly and sends each
 * non-null @ClonableObject field back through deepClone. Fields with neither annotation keep
 * whatever the constructor set.
 */
package nd.sdp.android.im.core.utils.cloneUtils;

import java.lang.reflect.Field;

import nd.sdp.android.im.core.utils.cloneUtils.annotation.Clonable;
import nd.sdp.android.im.core.utils.cloneUtils.annotation.ClonableObject;

/**
 * DeepCloner<br>
 * 深拷贝
 */

public class DeepCloner
{
    /**
     * Returns null when src is null or its class cannot be instantiated; an access failure while
     * copying is printed and the partly filled copy is still returned.
     */
    public static <T> T deepClone(T src)
    {
        if (src == null)
        {
            return null;
        }

        T dst = null;
        try
        {
            // Requires an accessible no-arg constructor; without one dst stays null and the method
            // returns null.
            dst = (T) src.getClass().newInstance();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        if (dst == null)
        {
            return null;
        }

        try
        {
            // Only fields declared on the runtime class are copied, so inherited fields keep their
            // constructor values; deepCloneAll covers superclasses.
            copyFields(src, dst, src.getClass());
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        return dst;
    }

    /**
     * 深拷贝所有(包括父类)
     *
     * @param src 原对象
     * @param <T> Type
     * @return 复制结果
     */
    public static <T> T deepCloneAll(T src)
    {
        if (src == null)
        {
            return null;
        }

        T dst = null;
        try
        {
            dst = (T) src.getClass().newInstance();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        if (dst == null)
        {
            return null;
        }

        Class<?> clazz = src.getClass();
        // For C extends B extends A this copies the fields of C, then B, then A, and stops at
        // Object; a failure at one level is printed and the walk still moves up.
        while (clazz != Object.class)
        {
            try
            {
                copyFields(src, dst, clazz);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            clazz = clazz.getSuperclass();
        }

        return dst;
    }

    protected static <T> void copyFields(T src, T dst, Class<?> clazz) throws IllegalAccessException
    {
        Field fields[] = clazz.getDeclaredFields();
        for (Field field : fields)
        {
            //Primitive data
            Clonable clonable = field.getAnnotation(Clonable.class);
            if (clonable != null)
            {
                field.setAccessible(true);
                // The value is assigned as it is, so a reference-typed @Clonable field ends up
                // shared by both objects.
                field.set(dst, field.get(src));
            }
            else
            {
                //Obj not null
                ClonableObject clonableObject = field.getAnnotation(ClonableObject.class);
                if (clonableObject != null)
                {
                    field.setAccessible(true);
                    Object srcObject = field.get(src);
                    if (srcObject != null)
                    {
                        // The nested copy goes through deepClone, so only the nested class's own
                        // fields are copied; if it cannot be instantiated, null is stored.
                        Object clonedObject = deepClone(srcObject);
                        field.set(dst, clonedObject);
                    }
                }
            }
        }
    }
}
