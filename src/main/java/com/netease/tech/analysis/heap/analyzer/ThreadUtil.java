/*
 * Recognizes thread objects in a heap dump and reads their names. A class counts as a thread when
 * its superclass chain reaches java.lang.Thread. A thread's name is read by following its name
 * field to a String instance and decoding that string's backing array. Both field reads go through
 * one shared lookup over the instance's field list.
 */
package com.netease.tech.analysis.heap.analyzer;

import com.netease.tech.analysis.heap.hprof.model.HeapArray;
import com.netease.tech.analysis.heap.hprof.model.HeapClass;
import com.netease.tech.analysis.heap.hprof.model.HeapInstance;
import com.netease.tech.analysis.heap.hprof.model.HeapObject;
import com.squareup.haha.perflib.ArrayInstance;
import com.squareup.haha.perflib.Type;

/**
 * Reads threads in a heap dump.
 */
public class ThreadUtil {

    public static boolean isThreadClass(HeapClass heapClass) {
        // Starts at the class itself, so Thread and every subclass match; the walk ends when
        // getSuperClass yields null.
        for (HeapClass c = heapClass; c != null; c = c.getSuperClass()) {
            if (Thread.class.getName().equals(c.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The thread's name field as text, or null when the dump keeps the characters where HAHA
     * can't read them.
     */
    public static String getThreadName(HeapObject thread) {
        Object name = fieldValue(thread, "name");
        return name instanceof HeapInstance ? asString((HeapInstance) name) : null;
    }

    /**
     * Classes, arrays and roots give null, and so does an instance with no field of that name, so
     * a missing field and a null reference look the same to callers.
     */
    private static Object fieldValue(HeapObject object, String fieldName) {
        if (!(object instanceof HeapInstance)) {
            return null;
        }
        Object value = null;
        // a field hidden by a subclass field of the same name: the last one listed is the
        // declaring class's own
        for (HeapInstance.InstanceField field : ((HeapInstance) object).getFields()) {
            if (fieldName.equals(field.getField().getName())) {
                value = field.getValue();
            }
        }
        return value;
    }

    private static String asString(HeapInstance string) {
        Object value = fieldValue(string, "value");
        if (!(value instanceof HeapArray)) {
            return null;
        }
        ArrayInstance chars = (ArrayInstance) ((HeapArray) value).getInstance();
        // Strings that keep count and offset fields use them; when they are absent, the text is
        // the whole backing array from index 0.
        Object count = fieldValue(string, "count");
        Object offset = fieldValue(string, "offset");
        int length = count instanceof Integer ? (Integer) count : ((HeapArray) value).getLength();
        int start = offset instanceof Integer ? (Integer) offset : 0;
        if (chars.getArrayType() == Type.CHAR) {
            return new String(chars.asCharArray(start, length));
        }
        // With one byte per character, each byte is widened as unsigned, so -23 becomes 233; the
        // loop also stops at the array end if count claims more.
        if (chars.getArrayType() == Type.BYTE) {
            Object[] bytes = chars.getValues();
            StringBuilder text = new StringBuilder();
            for (int i = start; i < start + length && i < bytes.length; i++) {
                text.append((char) ((Byte) bytes[i] & 0xff));
            }
            return text.toString();
        }
        return null;
    }
}
