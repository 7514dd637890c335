package com.netease.tech.analysis.heap;

import com.netease.tech.analysis.heap.hprof.model.GcRoot;
import com.netease.tech.analysis.heap.hprof.model.HeapArray;
import com.netease.tech.analysis.heap.hprof.model.HeapClass;
import com.netease.tech.analysis.heap.hprof.model.HeapInstance;
import com.netease.tech.analysis.heap.hprof.model.HeapObject;
import com.squareup.haha.perflib.ArrayInstance;
import com.squareup.haha.perflib.ClassObj;
import com.squareup.haha.perflib.Field;
import com.squareup.haha.perflib.Instance;
import com.squareup.haha.perflib.Type;

import java.util.Map;

/**
 * Names, ids and dominator relations of heap objects.
 */
public class HeapUtils {

    public static long getId(HeapObject object) {
        return object.getInstance().getId();
    }

    /**
     * Of two big retainers, the one inside the other's retained set: candidate when listed
     * dominates it, listed when candidate dominates it, null when neither holds the other.
     */
    public static HeapObject findDominator(HeapObject candidate, HeapObject listed) {
        if (dominates(listed, candidate)) {
            return candidate;
        }
        if (dominates(candidate, listed)) {
            return listed;
        }
        return null;
    }

    private static boolean dominates(HeapObject dominator, HeapObject object) {
        for (HeapObject o = object.getImmediateDominator(); o != null && !(o instanceof GcRoot);
                o = o.getImmediateDominator()) {
            if (o == dominator) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIntArray(HeapObject object) {
        return object instanceof HeapArray
                && ((HeapArray) object).getArrayType().getType() == Type.INT;
    }

    /**
     * The class name of an instance or array ("byte[]"), the name of a class itself, or "GC root".
     */
    public static String getClassName(HeapObject object) {
        if (object instanceof HeapClass) {
            return ((HeapClass) object).getClassName();
        }
        if (object instanceof GcRoot) {
            return "GC root";
        }
        HeapClass heapClass = object.getHeapClass();
        if (heapClass != null) {
            return heapClass.getClassName();
        }
        if (object instanceof HeapArray) {
            return ((HeapArray) object).getArrayType().getType().name().toLowerCase(java.util.Locale.US) + "[]";
        }
        return "unknown";
    }

    /**
     * The field (or "[index]" of an array, or static field of a class) of holder that refers to
     * referent; null when none does.
     */
    public static String getFieldName(HeapObject holder, HeapObject referent) {
        Instance target = referent.getInstance();
        if (holder instanceof HeapInstance) {
            String name = null;
            for (HeapInstance.InstanceField field : ((HeapInstance) holder).getFields()) {
                if (field.getValue() == referent) {
                    name = field.getField().getName();
                }
            }
            return name;
        }
        if (holder instanceof HeapArray) {
            ArrayInstance array = (ArrayInstance) holder.getInstance();
            if (array.getArrayType() == Type.OBJECT) {
                Object[] values = array.getValues();
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == target) {
                        return "[" + i + "]";
                    }
                }
            }
            return null;
        }
        if (holder instanceof HeapClass) {
            for (Map.Entry<Field, Object> entry : ((ClassObj) holder.getInstance()).getStaticFieldValues().entrySet()) {
                if (entry.getValue() == target) {
                    return entry.getKey().getName();
                }
            }
        }
        return null;
    }
}
